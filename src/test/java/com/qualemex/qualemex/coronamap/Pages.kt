package com.qualemex.qualemex.coronamap

import android.os.Looper
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.naver.maps.map.MapFragment
import maskapi.MaskApiServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The mask API stand-in, started once a run on a free loopback port. */
val maskApi: String by lazy { MaskApiServer.start() }

/** Runs everything the main thread has due, frames and posted callbacks alike. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

/** Starts the activity through its lifecycle, with the mask API pointed at the stand-in. */
fun launchController(): ActivityController<ScreenSlidePagerActivity> {
    System.setProperty("mask.api", maskApi)
    return Robolectric.buildActivity(ScreenSlidePagerActivity::class.java).setup().also { idle() }
}

fun launch() = launchController().get()

fun page1(activity: ScreenSlidePagerActivity) = activity.supportFragmentManager.fragments.filterIsInstance<ScreenSlidePageFragment1>().single()

fun page2(activity: ScreenSlidePagerActivity) = activity.supportFragmentManager.fragments.filterIsInstance<ScreenSlidePageFragment2>().single()

/** The tab titles, as the TabLayout shows them. */
fun tabTitles(activity: ScreenSlidePagerActivity) =
    activity.findViewById<TabLayout>(R.id.tab_layout).let { tabs -> (0 until tabs.tabCount).map { "${tabs.getTabAt(it)!!.text}" } }

/** The map on a page, as the page's MapFragment holds it. */
fun map(page: Fragment) = (page.childFragmentManager.fragments.single() as MapFragment).map

/** Chooses the entry as a user would, and lets the page answer. */
fun Spinner.select(entry: String) {
    setSelection((0 until adapter.count).first { adapter.getItem(it) == entry })
    idle()
}
