/*
 * Shows a map of case locations and regional case counts that stay in step with Firestore.
 * Snapshot listeners registered on resume fill in the region names, the location points and the
 * people keyed by number. Each update redraws the markers once the map is ready, and onPause
 * removes those listeners. The spinner's adapter shares the region-name list, where position 0 is
 * a header meaning all regions. A position above 0 selects the points whose parentidx equals it
 * and reads entry position-1 from the notice's local_patients array. Marker text is built from the
 * active people who visited each point and is shown in one shared info window.
 */
package com.qualemex.qualemex.coronamap

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.qualemex.qualemex.coronamap.model.Depth1DTO
import com.qualemex.qualemex.coronamap.model.NoticeDTO
import com.qualemex.qualemex.coronamap.model.PersonDTO
import com.qualemex.qualemex.coronamap.model.PointDTO
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.naver.maps.geometry.LatLng
import com.naver.maps.geometry.LatLngBounds
import com.naver.maps.map.CameraUpdate
import com.naver.maps.map.LocationTrackingMode
import com.naver.maps.map.MapFragment
import com.naver.maps.map.NaverMap
import com.naver.maps.map.OnMapReadyCallback
import com.naver.maps.map.overlay.InfoWindow
import com.naver.maps.map.overlay.Marker
import com.naver.maps.map.overlay.Overlay
import com.naver.maps.map.util.FusedLocationSource

class ScreenSlidePageFragment1 : Fragment(), OnMapReadyCallback {
    private lateinit var mContext: Context
    private lateinit var listener: Overlay.OnClickListener
    private lateinit var mMap: NaverMap
    /**
     * Kept in ascending parentidx order by the Point query; addMarkers relies on that order to
     * stop early.
     */
    private var points = ArrayList<PointDTO>()
    /**
     * Keyed by each person's idx so that a visit can look up its visitor.
     */
    private var people = HashMap<Int, PersonDTO>()
    private var firestore : FirebaseFirestore? = null
    /**
     * Markers now on the map, so removeAllMarker can detach them before a redraw.
     */
    private var markers = ArrayList<Marker>()
    /**
     * Handles of the three collection listeners added in loadFirestore, removed and cleared in
     * onPause.
     */
    private var registrations = ArrayList<ListenerRegistration>()
    /**
     * Single listener on the notice document, replaced each time setLocalPatients runs.
     */
    private var noticeRegistration: ListenerRegistration? = null

    private val LOCATION_PERMISSION_REQUEST_CODE = 1000

    private lateinit var locationSource: FusedLocationSource
    /**
     * Shared with the spinner's adapter, so changing it and notifying the adapter updates the
     * dropdown without building a new adapter; index 0 is the header.
     */
    private var spinnerList = ArrayList<String>()

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // The location source takes the result only for the request code it was built with, 1000,
        // and then returns true; any other result goes to the default handling.
        if (locationSource.onRequestPermissionsResult(
                        requestCode, permissions, grantResults
                )
        ) {
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the adapters, info window and dialog built later, which all need a Context.
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firestore = FirebaseFirestore.getInstance()
        // Built in onCreate because it takes the fragment itself; onMapReady hands it to the map
        // for location tracking.
        locationSource = FusedLocationSource(
                this, LOCATION_PERMISSION_REQUEST_CODE
        )
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?{
        val rootView = inflater.inflate(R.layout.page1, container, false)
        // The notice dialog opens each time the view is created, as well as from the notice
        // button.
        showNoticeDialog()
        return rootView
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        val fm = childFragmentManager
        // Looking up the child map fragment first reuses the one the child fragment manager
        // restores after recreation, instead of adding a second one.
        var mapFragment = fm.findFragmentById(R.id.main_map) as MapFragment?
        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance()
            fm.beginTransaction().add(R.id.main_map, mapFragment).commit()
        }
        // onMapReady runs once the map is available; until then mMap is uninitialized and
        // redrawMarkers skips drawing.
        mapFragment.getMapAsync(this)
        rootView.findViewById<Button>(R.id.notice).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showNoticeDialog()
                    }
                })
    }

    override fun onMapReady(naverMap: NaverMap) {
        Log.d("MAPTEST", "onMapReady")
        mMap = naverMap
        mMap.locationSource = locationSource
        mMap.locationTrackingMode = LocationTrackingMode.Follow

        mMap.uiSettings.isLocationButtonEnabled = true
        mMap.uiSettings.isZoomControlEnabled = false

        mMap.minZoom = 8.0

        var cameraUpdate1 = CameraUpdate.scrollTo(LatLng(35.238343, 128.692473))
        mMap.moveCamera(cameraUpdate1)
        mMap.locationTrackingMode = LocationTrackingMode.Follow

        val infoWindow = InfoWindow()

        infoWindow.adapter = object : InfoWindow.DefaultTextAdapter(mContext) {
            override fun getText(infoWindow: InfoWindow): CharSequence {
                // The window shows the marker's tag, which is the visitor text built in addMarker,
                // or nothing when there is none.
                return infoWindow.marker?.tag as CharSequence? ?: ""
            }
        }
        listener = Overlay.OnClickListener { overlay ->
            val marker = overlay as Marker
            // A marker whose infoWindow is null does not hold the shared window, so clicking it
            // opens the window there; clicking the marker that holds it closes it.
            if (marker.infoWindow == null) {
                // 마커의 정보 창을 엽니다.
                infoWindow.open(marker)
            } else {
                // 이미 현재 마커에 정보 창이 열려있을 경우 닫습니다.
                infoWindow.close()
            }
            // Returning true marks the click as handled, so it does not also reach the map click
            // listener that closes the window.
            true
        }
        mMap.setOnMapClickListener { pointF: PointF?, latLng: LatLng? -> infoWindow.close() }
        // The spinner is set up and the markers are drawn only here, because addMarkers and
        // addMarker need mMap and listener; position 0 draws every point loaded so far.
        setSpinner()
        removeAllMarker()
        addMarkers(0)
    }

    override fun onResume(){
        Log.d("RESUMETEST", "onResume")
        super.onResume()
        // Each resume registers a fresh set of snapshot listeners; onPause removes them.
        loadFirestore()
        // The count text starts at the all-regions total, whatever the spinner shows.
        setLocalPatients(0)
    }

    override fun onPause() {
        super.onPause()
        Log.d("Life Cycle:", "onPause")
        for (registration in registrations) registration.remove()
        registrations.clear()
        noticeRegistration?.remove()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("Life Cycle:", "onDestroyView")
    }

    private fun loadFirestore(){
        spinnerList.add("시·군")
        firestore?.collection("depth1")?.orderBy("idx", Query.Direction.ASCENDING)?.addSnapshotListener(object : EventListener<QuerySnapshot> {
            override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                // On a null snapshot, such as after an error, the previous names stay.
                if (value == null) return
                // The list is rebuilt in query order, so position n is the nth region by idx, with
                // the header at 0.
                spinnerList.clear()
                spinnerList.add("시·군")
                for (doc in value) {
                    val depth1DTO = doc.toObject(Depth1DTO::class.java)
                    spinnerList.add("${depth1DTO.title}")
                }
                (view?.findViewById<Spinner>(R.id.spinner_people)?.adapter as ArrayAdapter<*>?)?.notifyDataSetChanged()
                redrawMarkers()
            }
        })?.let(registrations::add)

        firestore?.collection("Point")?.orderBy("parentidx", Query.Direction.ASCENDING)?.addSnapshotListener(object : EventListener<QuerySnapshot> {
            override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                // Points are cleared before the null check, so a failed snapshot leaves no points
                // to draw.
                points.clear()
                if (value == null) return
                for (doc in value){
                    try {
                        // Documents that fail to convert are skipped, so one bad document does not
                        // stop the rest.
                        val pointDTO = doc.toObject(PointDTO::class.java)
                        points.add(pointDTO)
                    } catch (e: Exception) { }
                }
                Log.d("points size:", points.size.toString())
                redrawMarkers()
            }
        })?.let(registrations::add)

        firestore?.collection("people")?.orderBy("idx", Query.Direction.ASCENDING)?.addSnapshotListener(object : EventListener<QuerySnapshot> {
            override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
                people.clear()
                if (value == null) return
                for (doc in value){
                    try {
                        val personDTO = doc.toObject(PersonDTO::class.java)
                        // A person without idx makes idx!! throw inside the try, so that document
                        // is left out.
                        people[personDTO.idx!!] = personDTO
                    } catch (e: Exception) {}
                }
                Log.d("people size:", people.size.toString())
                redrawMarkers()
            }
        })?.let(registrations::add)
    }

    /** Data that arrives after the map is ready redraws the markers of the chosen region. */
    private fun redrawMarkers() {
        val spinner = view?.findViewById<Spinner>(R.id.spinner_people)
        // mMap is lateinit and needs the map callback first, and the spinner is null when there is
        // no view, so early or late snapshots only update the data.
        if (::mMap.isInitialized && spinner != null) addMarkers(spinner.selectedItemPosition)
    }

    private fun setSpinner(){
        val adapter: ArrayAdapter<String> = ArrayAdapter(mContext, R.layout.custom_spinner, spinnerList)
        adapter.setDropDownViewResource(R.layout.custom_spinner_list)

        // Choosing a region updates both the case count text and the markers for that position.
        requireView().findViewById<Spinner>(R.id.spinner_people).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                setLocalPatients(position)
                addMarkers(position)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        adapter.notifyDataSetChanged()
        requireView().findViewById<Spinner>(R.id.spinner_people).adapter = adapter
    }

    private fun addMarkers(position: Int) {
        removeAllMarker()

        // Bounds of the chosen region's points; they keep their start values when position is 0,
        // so the camera is fitted only for a single region.
        var minLat = Double.MAX_VALUE
        var maxLat = Double.MIN_VALUE
        var minLon = Double.MAX_VALUE
        var maxLon = Double.MIN_VALUE

        if (position != 0) {
            for (point in points) {
                // Because points are sorted by parentidx, the loop stops at the first point of a
                // later region. A matching point widens the bounds even when addMarker draws
                // nothing for it.
                if (point.parentidx == position) {
                    addMarker(point)
                    minLat = minLat.coerceAtMost(point.locate!!.latitude)
                    minLon = minLon.coerceAtMost(point.locate!!.longitude)
                    maxLat = maxLat.coerceAtLeast(point.locate!!.latitude)
                    maxLon = maxLon.coerceAtLeast(point.locate!!.longitude)
                }
                else if (point.parentidx!! > position) break
            }
        }
        else {
            for (point in points) addMarker(point)
        }

        // A minLat still at Double.MAX_VALUE means no point entered the bounds, either for
        // position 0 or for a region without points, so the camera stays where it is.
        if (minLat == Double.MAX_VALUE) return
        // Scaling pads the box by 0.01% of each coordinate: minLat 35.0 and maxLat 35.5 become
        // 34.9965 and 35.50355, so a region with a single point still gets a box of nonzero size.
        val minBound = LatLng(minLat * 0.9999, minLon * 0.9999)
        val maxBound = LatLng(maxLat * 1.0001, maxLon * 1.0001)
        val latLngBounds = LatLngBounds(minBound, maxBound)
        val cameraUpdate = CameraUpdate.fitBounds(latLngBounds)

        mMap.moveCamera(cameraUpdate)
    }

    fun setLocalPatients(position: Int){
        val documentReference = firestore?.collection("Notice")?.document("notice")
        // The views are looked up once, when the listener is added, so each update writes into the
        // views present at that moment; with no view, all are null and nothing is written.
        val numOfPatients = view?.findViewById<TextView>(R.id.numOfPatients)
        val onCheck = view?.findViewById<TextView>(R.id.onCheck)
        val on = view?.findViewById<TextView>(R.id.on)
        val negative = view?.findViewById<TextView>(R.id.negative)
        val cure = view?.findViewById<TextView>(R.id.cure)
        val localPatients = view?.findViewById<TextView>(R.id.local_patients)
        val spinner = view?.findViewById<Spinner>(R.id.spinner_people)
        // Only the latest region's listener stays, so an update shows that region's count.
        noticeRegistration?.remove()
        noticeRegistration = documentReference?.addSnapshotListener(object : EventListener<DocumentSnapshot> {
            override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
                if(value == null) return
                var noticeDTO = value.toObject(NoticeDTO::class.java)
                numOfPatients?.text = " ${noticeDTO?.patients}명"
                on?.text = "(${noticeDTO?.on})"
                onCheck?.text = "검사중 ${noticeDTO?.onCheck}명"
                negative?.text = "음성 ${noticeDTO?.negative}명"
                cure?.text = "완치 ${noticeDTO?.cure}명"
                // local_patients holds one count per region in spinner order without the header,
                // hence position-1: position 3 reads array[2].
                var array = noticeDTO?.local_patients as ArrayList<Long>
                if (position != 0) {
                    if (localPatients != null) {
                        // The label takes the spinner's current selection as the region name.
                        localPatients.text = "${spinner?.selectedItem} ${array[position-1]}명"
                    }
                } else {
                    localPatients?.text = "전체 ${noticeDTO.patients}명"
                }
            }
        })
    }

    private fun removeAllMarker() {
        // Setting map to null takes a marker off the map; the list is then emptied so the next
        // draw starts fresh.
        for (m in markers) m.map = null
        markers.clear()
    }

    private fun addMarker(point: PointDTO) {
        val marker = Marker()
        val tag = StringBuilder()
        for (visit in point.visits) {
            // Visits whose person is missing from people or not activated add nothing.
            val person = people[visit.person]
            if (person != null && person.activate == true) {
                // Each visitor line reads "경남" + idx + "번(" + region title + subidx + "번)". For
                // example, idx 12, parentidx 3 and subidx 2 give "경남12번(<title at 3>2번)". Before the
                // region titles arrive, the title is left empty.
                tag.append("\n").append("경남").append(person.idx)
                        .append("번(").append(spinnerList.getOrElse(person.parentidx!!) { "" }).append(person.subidx).append("번)")
                // Each snippet of a visit goes on its own line under that visitor's line.
                for (snippet in visit.snippet) tag.append("\n").append(snippet)
            }
        }

        // A point with no active visitor gets no marker.
        if (tag.length == 0) return

        // Every line starts with a newline, so dropping the first character removes the leading
        // one: "\n경남12번(…)\nA" becomes "경남12번(…)\nA".
        marker.tag = tag.substring(1)
        marker.position = LatLng(
            point.locate!!.latitude, point.locate!!.longitude
        )
        marker.captionText = "${point.title}"
        marker.alpha = 0.8f
        marker.onClickListener = listener
        marker.isHideCollidedCaptions = true
        marker.map = mMap

        markers.add(marker)
    }

    fun showNoticeDialog(){
        val dialog = NoticeDialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touching outside does not close the dialog; only the cancel button's handler dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
        // The button is looked up on the dialog after show, in the dialog's own content rather
        // than in the fragment's view.
        val button = dialog.findViewById<Button>(R.id.button_cancel)
        button.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
    }
}
