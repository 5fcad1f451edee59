package com.qualemex.qualemex.coronamap

import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.naver.maps.map.overlay.Marker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start, left out of the test run (see README): runs ScreenSlidePagerActivity in Robolectric with
 * the stubs' Firestore data and the mask API stand-in, and prints what each page shows. With -Dcity=NAME it
 * then chooses that city on 마스크맵.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launch()
        println("tabs: " + tabTitles(activity).joinToString())
        System.getProperty("city")?.let { page2(activity).requireView().findViewById<Spinner>(R.id.spinner_city).select(it) }
        for (page in listOf(page1(activity), page2(activity))) show(page)
    }

    private fun show(page: Fragment) {
        println("== ${page.javaClass.simpleName}")
        texts(page.requireView())
        val map = map(page)
        println("map: camera ${map.cameraPosition}, min zoom ${map.minZoom}, ${map.locationTrackingMode}")
        for (marker in map.overlays.filterIsInstance<Marker>()) {
            println("marker '${marker.captionText}' ${marker.subCaptionText}: ${marker.tag.toString().replace("\n", " / ")}")
        }
    }

    private fun texts(view: View) {
        when (view) {
            is Spinner -> println("spinner: " + (0 until view.adapter.count).joinToString { "${view.adapter.getItem(it)}" } +
                    " (chosen: ${view.selectedItem})")
            is TextView -> println("text: ${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) texts(view.getChildAt(i))
        }
    }
}
