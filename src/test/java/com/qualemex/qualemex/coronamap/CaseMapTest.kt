package com.qualemex.qualemex.coronamap

import android.graphics.PointF
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.naver.maps.geometry.LatLng
import com.naver.maps.map.NaverMap
import com.naver.maps.map.overlay.Marker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CaseMapTest {
    private fun map(activity: ScreenSlidePagerActivity) = map(page1(activity))

    /**
     * Every overlay is cast, so any overlay on this map that is not a Marker fails the test with a
     * ClassCastException.
     */
    private fun markers(map: NaverMap) = map.overlays.map { it as Marker }

    private fun spinner(activity: ScreenSlidePagerActivity) = page1(activity).requireView().findViewById<Spinner>(R.id.spinner_people)

    private fun text(activity: ScreenSlidePagerActivity, id: Int) = "${page1(activity).requireView().findViewById<TextView>(id).text}"

    /** The stubs' data, edited, as this test's own store. */
    private fun useData(edit: (JsonObject) -> Unit = {}) {
        // also(edit) changes the parsed tree in place before it is written; with the default no-op
        // edit, the copy holds the same data as the stub file.
        val data = JsonParser.parseString(File("stubs/firestore.json").readText()).asJsonObject.also(edit)
        val file = File.createTempFile("firestore", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        // This must run before launch, because getInstance picks its store by this path when it is
        // first asked for one.
        System.setProperty("firestore.data", file.path)
    }

    /** Changes a document as the server would, and lets the page answer. */
    private fun update(collection: String, id: String, fields: String) {
        FirebaseFirestore.getInstance().collection(collection).document(id).set(JsonParser.parseString(fields))
        idle()
    }

    /**
     * With 진주시 chosen, the tests expect the third local_patients entry, 3, giving "진주시 3명". With
     * no region chosen they expect patients, 6, giving "전체 6명".
     */
    private val notice = """{"patients": 6, "cure": 1, "negative": 1024, "onCheck": 36, "on": "2월 25일 09:00", "local_patients": [2, 1, 3]}"""

    /** Every text that the page's view is given from now on. */
    private fun writes(activity: ScreenSlidePagerActivity, id: Int) = ArrayList<String>().also { texts ->
        page1(activity).requireView().findViewById<TextView>(id).addTextChangedListener(object : TextWatcher {
            // The listener is added after the page is set up, so only texts written from now on
            // are recorded, one for each setText.
            override fun afterTextChanged(s: Editable?) { texts.add("$s") }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    @After
    fun defaultData() {
        // Without this, a temp path set by useData would stay in force for the next test's launch.
        System.clearProperty("firestore.data")
    }

    @Test
    fun noticeOpensWithThePageAndAgainFromItsButton() {
        // The dialog must open on launch and must not close on an outside touch. button_cancel
        // closes it, and the page's notice button opens it again.
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is NoticeDialog && dialog.isShowing)
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelableOnTouchOutside)
        dialog.findViewById<Button>(R.id.button_cancel).performClick()
        assertFalse(dialog.isShowing)
        page1(activity).requireView().findViewById<Button>(R.id.notice).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun marksEachPlaceWithAnActiveVisitorAndTogglesItsInfoWindow() {
        val map = map(launch())
        val markers = markers(map)
        // 진주역's only visitor is inactive.
        assertEquals(listOf("창원시청", "상남시장", "김해중앙병원", "진주중앙시장"), markers.map { it.captionText })
        // overlays is a LinkedHashSet, so this index follows the order in which the page put
        // markers on the map.
        val market = markers[1]
        assertEquals("경남1번(창원시1번)\n2월 21일 12:00\n경남2번(창원시2번)\n2월 22일 15:00~16:00\n도보 이동", market.tag)
        assertEquals(LatLng(35.2213, 128.6889), market.position)
        // A true result shows that the page's listener handled the tap. The second click closes
        // the window, and the third reopens it so the map tap can close it.
        assertTrue(market.performClick())
        assertEquals(market.tag, market.infoWindow!!.text)
        market.performClick()
        assertNull(market.infoWindow)
        market.performClick()
        map.performClick(PointF(1f, 1f), LatLng(35.0, 128.0))
        assertNull(market.infoWindow)
    }

    @Test
    fun aRegionKeepsOnlyItsMarkersAndItsCount() {
        val activity = launch()
        val map = map(activity)
        assertEquals(listOf("시·군", "창원시", "김해시", "진주시"), (0 until spinner(activity).adapter.count).map { spinner(activity).adapter.getItem(it) })
        // The text is checked as written, including its leading space.
        assertEquals(" 5명", text(activity, R.id.numOfPatients))
        assertEquals("(2월 24일 17:00)", text(activity, R.id.on))
        assertEquals("검사중 37명", text(activity, R.id.onCheck))
        assertEquals("음성 1024명", text(activity, R.id.negative))
        assertEquals("완치 1명", text(activity, R.id.cure))
        assertEquals("전체 5명", text(activity, R.id.local_patients))

        spinner(activity).select("창원시")
        assertEquals(listOf("창원시청", "상남시장"), markers(map).map { it.captionText })
        val target = map.cameraPosition.target
        assertTrue(target.latitude in 35.2213..35.2279 && target.longitude in 128.6818..128.6889)
        assertEquals("창원시 2명", text(activity, R.id.local_patients))

        spinner(activity).select("진주시")
        assertEquals(listOf("진주중앙시장"), markers(map).map { it.captionText })
        assertEquals("진주시 2명", text(activity, R.id.local_patients))

        spinner(activity).select("시·군")
        assertEquals(4, markers(map).size)
        assertEquals("전체 5명", text(activity, R.id.local_patients))
    }

    @Test
    fun aPointThatDoesNotFitIsSkippedAndTheRestStay() {
        useData { it.getAsJsonObject("Point").add("bad", JsonParser.parseString("""{"parentidx": 1, "title": "x", "locate": "nowhere"}""")) }
        assertEquals(4, markers(map(launch())).size)
    }

    @Test
    fun unreadableDataLeavesThePageEmpty() {
        // No file exists at this path, so every listener gets a null value with the error. The
        // spinner keeps only its first entry, and the label stays empty.
        System.setProperty("firestore.data", "stubs/missing.json")
        val activity = launch()
        assertTrue(markers(map(activity)).isEmpty())
        assertEquals(1, spinner(activity).adapter.count)
        assertEquals("", text(activity, R.id.local_patients))
    }

    @Test
    fun dataThatArrivesAfterTheMapRedrawsItsMarkers() {
        // Removing depth1 makes places and people arrive with no region titles, so the first tag
        // leaves its title empty.
        useData { it.remove("depth1") }
        val map = map(launch())
        // Places and people before the region titles: the title is left empty for now.
        assertEquals("경남1번(1번)\n2월 21일 09:00~10:00\n민원실 방문", markers(map)[0].tag)
        update("depth1", "changwon", """{"idx": 1, "title": "창원시"}""")
        assertEquals("경남1번(창원시1번)\n2월 21일 09:00~10:00\n민원실 방문", markers(map)[0].tag)
        // Activating person 4 posts a people change, and the page must add a marker for 진주역.
        update("people", "4", """{"idx": 4, "parentidx": 3, "subidx": 1, "activate": true}""")
        assertTrue("진주역" in markers(map).map { it.captionText })
    }

    @Test
    fun anUpdatedCountShowsOnlyForTheChosenRegion() {
        // Called with no edit, useData still gives this test its own store, so the update does not
        // change the store that other tests read.
        useData()
        val activity = launch()
        spinner(activity).select("창원시")
        spinner(activity).select("진주시")
        // Recording starts after both selections, so the one entry checked comes from the update
        // alone.
        val label = writes(activity, R.id.local_patients)
        update("Notice", "notice", notice)
        assertEquals(listOf("진주시 3명"), label)
    }

    @Test
    fun thePageListensOnlyWhileResumed() {
        useData()
        val controller = launchController()
        val activity = controller.get()
        spinner(activity).select("진주시")
        // Two pause and resume cycles followed by a single recorded write show that the listeners
        // do not pile up across resumes.
        repeat(2) { controller.pause().resume(); idle() }
        val label = writes(activity, R.id.local_patients)
        update("Notice", "notice", notice)
        assertEquals(listOf("전체 6명"), label)

        controller.pause()
        update("people", "4", """{"idx": 4, "parentidx": 3, "subidx": 1, "activate": true}""")
        // While the page is paused, the change does not reach the map.
        assertEquals(1, markers(map(activity)).size)
        // On resume, listen sends a snapshot at once, and idle delivers it, so the activation made
        // during the pause shows up.
        controller.resume()
        idle()
        assertEquals(listOf("진주역", "진주중앙시장"), markers(map(activity)).map { it.captionText })

        // Once the page is gone, an update reaches no listener of it.
        controller.pause().stop().destroy()
        update("Notice", "notice", notice)
    }
}
