/*
 * Checks that the activity shows the 코로나맵 and 마스크맵 tabs, and that back moves from the second page
 * to the first before it finishes the activity. It also checks that each page's map starts at its
 * own point with min zoom 8, the location button on, zoom controls off, Follow tracking and a
 * location source.
 */
package com.qualemex.qualemex.coronamap

import androidx.viewpager.widget.ViewPager
import com.naver.maps.geometry.LatLng
import com.naver.maps.map.LocationTrackingMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenSlidePagerActivityTest {
    @Test
    fun showsTwoTabbedPagesAndBackStepsToTheFirst() {
        val activity = launch()
        assertEquals(listOf("코로나맵", "마스크맵"), tabTitles(activity))
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        pager.currentItem = 1
        // From the second page, back only turns the pager to the first page. A second back
        // finishes the activity.
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachMapTakesItsStartSettingsAndLocationSource() {
        val activity = launch()
        for ((page, start) in listOf(page1(activity) to LatLng(35.238343, 128.692473), page2(activity) to LatLng(35.153896, 128.261784))) {
            val map = map(page)
            assertEquals(start, map.cameraPosition.target)
            assertEquals(8.0, map.minZoom, 0.0)
            assertTrue(map.uiSettings.isLocationButtonEnabled)
            assertFalse(map.uiSettings.isZoomControlEnabled)
            assertEquals(LocationTrackingMode.Follow, map.locationTrackingMode)
            assertNotNull(map.locationSource)
            // One result has code 1000 and a granted entry (0 is PERMISSION_GRANTED), and one has
            // code 7 with empty arrays. Nothing is asserted about them, so the test only requires
            // that neither call throws.
            page.onRequestPermissionsResult(1000, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
            page.onRequestPermissionsResult(7, arrayOf(), intArrayOf())
        }
    }
}
