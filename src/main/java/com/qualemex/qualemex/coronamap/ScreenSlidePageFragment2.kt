/*
 * Shows a Naver map of stores for a chosen city or county, with one marker per store coloured by
 * its stock status. onViewCreated finds or adds the child MapFragment and asks for the map.
 * onMapReady then sets up the camera, location tracking, one shared InfoWindow and the marker
 * click listener, and builds the spinner last. Choosing a spinner entry calls jsonParser.execute
 * with the name, rebuilds the markers from jsonParser.cities and saves the position under the key
 * "city". That saved position is restored the next time the spinner is built.
 */
package com.qualemex.qualemex.coronamap

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.fragment.app.Fragment

import com.qualemex.qualemex.coronamap.model.CityDTO
import com.naver.maps.geometry.LatLng
import com.naver.maps.map.CameraPosition
import com.naver.maps.map.LocationTrackingMode
import com.naver.maps.map.MapFragment
import com.naver.maps.map.NaverMap
import com.naver.maps.map.OnMapReadyCallback
import com.naver.maps.map.overlay.InfoWindow
import com.naver.maps.map.overlay.Marker
import com.naver.maps.map.overlay.Overlay
import com.naver.maps.map.overlay.OverlayImage
import com.naver.maps.map.util.FusedLocationSource
import kotlinx.android.synthetic.main.page2.*

class ScreenSlidePageFragment2 : Fragment(), OnMapReadyCallback {
    private lateinit var mContext: Context
    // Assigned only in onMapReady, so addMarkers can only run after the map is ready.
    private lateinit var mMap: NaverMap

    // Tracks every marker now on the map, so the next rebuild can detach them all.
    private val markers = arrayListOf<Marker>()
    private val green = OverlayImage.fromResource(R.drawable.g)
    private val red = OverlayImage.fromResource(R.drawable.r)
    private val gray = OverlayImage.fromResource(R.drawable.gr)
    private val yellow = OverlayImage.fromResource(R.drawable.y)
    // The black icon is used both for "break" and for any status that is not recognised.
    private val black = OverlayImage.fromResource(R.drawable.b)

    // One parser instance is reused for every spinner selection.
    private val jsonParser = JsonParser()

    // Created in onCreate because it needs the fragment, which it uses to ask for the location
    // permission.
    private lateinit var locationSource: FusedLocationSource
    private val LOCATION_PERMISSION_REQUEST_CODE = 1000
    // Built in onMapReady and shared by every marker, so each click goes to the single InfoWindow.
    private lateinit var listener: Overlay.OnClickListener
    private var cities : ArrayList<CityDTO>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // If the location source handles this request code, the result stops here; other codes go
        // on to the superclass.
        if (locationSource.onRequestPermissionsResult(
                requestCode, permissions, grantResults)) {
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationSource = FusedLocationSource(this, LOCATION_PERMISSION_REQUEST_CODE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.page2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fm = childFragmentManager
        // A map fragment restored by the child fragment manager is reused, so a second one is not
        // added.
        var mapFragment = fm.findFragmentById(R.id.mask_map) as MapFragment?
        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance()
            fm.beginTransaction().add(R.id.mask_map, mapFragment).commit()
        }
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(naverMap: NaverMap) {
        mMap = naverMap

        val uiSettings = naverMap.uiSettings
        // The camera starts at fixed coordinates at zoom 15, and Follow tracking moves it once a
        // device location arrives.
        naverMap.cameraPosition = CameraPosition(
            LatLng(35.153896, 128.261784), 15.0
        )
        mMap.locationSource = locationSource
        mMap.locationTrackingMode = LocationTrackingMode.Follow
        uiSettings.isLocationButtonEnabled = true
        uiSettings.isZoomControlEnabled = false
        mMap.minZoom = 8.0

        // A single window is shared, so opening it on one marker moves it off any other marker.
        val infoWindow = InfoWindow()
        infoWindow.adapter = object : InfoWindow.DefaultTextAdapter(mContext) {
            override fun getText(infoWindow: InfoWindow): CharSequence {
                // 정보 창이 열린 마커의 tag를 텍스트로 노출하도록 반환합니다.
                return infoWindow.marker?.tag as CharSequence? ?: ""
            }
        }

        listener = Overlay.OnClickListener{ overlay ->
            val marker = overlay as Marker

            // A non-null infoWindow means the window is open on this marker, so the click closes
            // it. Returning true consumes the click.
            if (marker.infoWindow == null) {
                // 현재 마커에 정보 창이 열려있지 않을 경우 엶
                infoWindow.open(marker)
            } else {
                // 이미 현재 마커에 정보 창이 열려있을 경우 닫음
                infoWindow.close()
            }
            true
        }

        // A tap on empty map closes whichever marker's window is open.
        mMap.setOnMapClickListener { coord, point ->    // 맵 클릭 시 정보창 닫아주는 클릭 리스너
            infoWindow.close()
        }
        // The spinner is built last because its selection handler uses mMap and listener.
        setSpinner()
    }
    
    private fun setSpinner() {
        // Position 0 is the placeholder prompt, and every other entry is a name passed to the
        // parser.
        val items = arrayListOf("시·군 선택", "창원시", "김해시", "진주시", "양산시", "거제시", "통영시", "사천시",
        "밀양시", "함안군", "거창군", "창녕군", "고성군", "하동군", "합천군", "남해군", "함양군", "산청군", "의령군")

        val adapter = ArrayAdapter<String>(mContext, R.layout.custom_spinner, items)
        adapter.setDropDownViewResource(R.layout.custom_spinner_list)
        spinner_city.adapter = adapter

        spinner_city.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                if(position!=0) {
                    // addMarkers reads jsonParser.cities right after this call, so it draws only
                    // what the parser holds at that moment.
                    jsonParser.execute(spinner_city.selectedItem.toString())
                    addMarkers()

                    mContext.setInt("city", spinner_city.selectedItemPosition)
                }
                else {
                    // The placeholder clears the map. Both branches save the position, so choosing
                    // the placeholder is remembered too.
                    removeAllMarker()
                    mContext.setInt("city", spinner_city.selectedItemPosition)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // A value of -1 is treated as no saved choice. setSelection fires onItemSelected, which
        // reloads the markers for the restored entry.
        val savedPosition = mContext.getInt("city")
        if(savedPosition != -1) {
            spinner_city.setSelection(savedPosition)    // 저장해둔 선택 복원
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun removeAllMarker() {
        for (marker in markers) {
            // Setting map to null takes the marker off the map, and clearing the list stops it
            // from being detached twice.
            marker.map = null
        }
        markers.clear()
    }

    private fun addMarkers() {
        // Old markers are removed first, so when cities is null the map is left empty.
        removeAllMarker()

        if(jsonParser.cities == null) return
        cities = jsonParser.cities ?: throw NullPointerException()

        for( city in cities!!) {
            for (store in city.stores) {
                val marker = Marker()
                marker.position = LatLng(store.lat!!, store.lng!!)
                marker.map = mMap

                var title: String = store.name + "\n"
                var time: String? = ""

                // When the address has '남' at index 1, its first 3 characters are dropped;
                // otherwise the first 5 are dropped. A null address appends the text "null".
                if (store.addr?.get(1) == '남') title += store.addr?.substring(3) + "\n"
                else title += store.addr?.substring(5) + "\n"

                // Each status sets the icon, a label line and zIndex, so better stock draws on
                // top: plenty 5, some 4, few 3, empty 2, break 1, anything else 0.
                when (store.remain_stat) {
                    "plenty" -> {
                        marker.icon = green
                        marker.width = 118
                        marker.height = 142
                        title += "재고 100개 이상\n"
                        // For a stock_at shaped like "2020/03/10 12:00:00", characters 5 to 15
                        // give "03/10 12:00". A null stock_at leaves time null, and the append
                        // then gives "null 입고".
                        time = store.stock_at?.substring(5, 16)
                        time += " 입고"
                        marker.zIndex = 5
                    }
                    "some" -> {
                        marker.icon = yellow
                        marker.width = 118
                        marker.height = 142
                        title += "재고 30개 이상 100개 미만\n"
                        time = store.stock_at?.substring(5, 16)
                        time += " 입고"
                        marker.zIndex = 4
                    }
                    "few" -> {
                        marker.icon = red
                        marker.width = 118
                        marker.height = 142
                        title += "재고 30개 미만\n"
                        time = store.stock_at?.substring(5, 16)
                        time += " 입고"
                        marker.zIndex = 3
                    }
                    "empty" -> {
                        marker.icon = gray
                        marker.width = 118
                        marker.height = 142
                        title += "재고없음\n"
                        time = store.stock_at?.substring(5, 16)
                        time += " 입고"
                        marker.zIndex = 2
                    }
                    "break" -> {
                        marker.icon = black
                        marker.width = 118
                        marker.height = 142
                        title += "판매중지\n"
                        time = store.stock_at?.substring(5, 16)
                        time += " 입고"
                        marker.zIndex = 1
                    }
                    else -> {   //확인 중
                        marker.icon = black
                        marker.width = 118
                        marker.height = 142
                        title += "확인중\n"
                        time = "확인중"
                        marker.zIndex = 0
                    }
                }

                marker.captionText = store.name.toString()
                // The check is against the text "null". Any other value shows characters 5 to 15
                // of created_at as a blue sub-caption.
                if(store.created_at != "null") {
                    marker.subCaptionText = "${store.created_at?.substring(5, 16)} 기준"
                    marker.subCaptionColor = Color.BLUE
                    marker.subCaptionHaloColor = Color.rgb(200, 255, 200)
                    marker.subCaptionTextSize = 10F
                }

                // The info window adapter shows this tag: name, trimmed address, stock label, then
                // time.
                marker.tag = "${title}$time"
                marker.setOnClickListener(listener)
                // Captions that collide with other markers are hidden.
                marker.isHideCollidedCaptions = true
                marker.alpha = 0.8f

                markers.add(marker)
            }
        }
    }
}
