package com.qualemex.qualemex.coronamap

import android.graphics.Color
import android.widget.Spinner
import com.naver.maps.map.overlay.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaskMapTest {
    private fun map(activity: ScreenSlidePagerActivity) = map(page2(activity))

    /**
     * Markers are keyed by caption, so two stores with the same name would count as one.
     */
    private fun markers(activity: ScreenSlidePagerActivity) = map(activity).overlays.map { it as Marker }.associateBy { it.captionText }

    private fun spinner(activity: ScreenSlidePagerActivity) = page2(activity).requireView().findViewById<Spinner>(R.id.spinner_city)

    @Test
    fun aCityGetsOneMarkerPerStoreByItsStock() {
        val activity = launch()
        assertEquals(19, spinner(activity).adapter.count)
        spinner(activity).select("창원시")
        val markers = markers(activity)
        assertEquals(6, markers.size)
        val stock = listOf("창원온누리약국" to R.drawable.g, "상남약국" to R.drawable.y, "마산합포약국" to R.drawable.r,
                "진해중앙약국" to R.drawable.gr, "봉곡약국" to R.drawable.b, "팔용약국" to R.drawable.b)
        assertEquals(stock.map { it.second }, stock.map { markers[it.first]!!.icon!!.resourceId })
        // zIndex falls from 5 to 0 down the listed order. The two stores with drawable b still get
        // different zIndex values.
        assertEquals(listOf(5, 4, 3, 2, 1, 0), stock.map { markers[it.first]!!.zIndex })

        val plenty = markers["창원온누리약국"]!!
        assertEquals("창원온누리약국\n창원시 의창구 중앙대로 151 (용호동)\n재고 100개 이상\n03/12 08:00 입고", plenty.tag)
        assertEquals("03/12 18:15 기준", plenty.subCaptionText)
        assertEquals(Color.BLUE, plenty.subCaptionColor)
        // "경남 …" loses 3 characters, the unknown status reads 확인중 with no stock time.
        assertEquals("팔용약국\n창원시 의창구 팔용로 300\n확인중\n확인중", markers["팔용약국"]!!.tag)
        // created_at is null for this store.
        assertEquals("", markers["진해중앙약국"]!!.subCaptionText)
        assertTrue(plenty.performClick())
        assertEquals(plenty.tag, plenty.infoWindow!!.text)

        // Going back to the placeholder entry must take every marker off the map.
        spinner(activity).select("시·군 선택")
        assertTrue(map(activity).overlays.isEmpty())
    }

    @Test
    fun theChosenCityIsChosenAgainWhenThePageIsMadeAgain() {
        spinner(launch()).select("김해시")
        // A new activity, with no saved view state: the choice comes from the preferences.
        val again = launch()
        assertEquals("김해시", spinner(again).selectedItem)
        assertEquals(setOf("김해건강약국", "장유약국"), markers(again).keys)
    }

    @Test
    fun aFailedRequestLeavesTheMapEmpty() {
        val activity = launch()
        System.setProperty("mask.api", maskApi + "missing/")
        spinner(activity).select("창원시")
        assertTrue(map(activity).overlays.isEmpty())
    }
}
