// Stand-in for the Naver Maps SDK (not served here): a map that keeps the state the app sets (camera,
// settings, overlays on it) so a run can read what it would show. Nothing is drawn.
package com.naver.maps.map

import android.graphics.PointF
import com.naver.maps.geometry.LatLng
import com.naver.maps.geometry.LatLngBounds
import com.naver.maps.map.overlay.Overlay

class NaverMap {
    var locationSource: LocationSource? = null
    var locationTrackingMode = LocationTrackingMode.None
    val uiSettings = UiSettings()
    var minZoom = 0.0
    var cameraPosition = CameraPosition(LatLng(37.5666, 126.9784), 14.0)
    /** The overlays whose map is this one. */
    val overlays = LinkedHashSet<Overlay>()
    private var onMapClickListener: OnMapClickListener? = null

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, cameraPosition.zoom)
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        onMapClickListener = listener
    }

    /** A tap on the map, outside any overlay, dispatched as the SDK does. */
    fun performClick(point: PointF, coord: LatLng) {
        onMapClickListener?.onMapClick(point, coord)
    }

    fun interface OnMapClickListener {
        fun onMapClick(point: PointF?, coord: LatLng?)
    }
}

class UiSettings {
    var isLocationButtonEnabled = false
    var isZoomControlEnabled = true
}

data class CameraPosition(val target: LatLng, val zoom: Double)

class CameraUpdate private constructor(val target: LatLng) {
    companion object {
        @JvmStatic fun scrollTo(target: LatLng) = CameraUpdate(target)

        /** Centres the camera on the bounds; the stand-in keeps the zoom. */
        @JvmStatic fun fitBounds(bounds: LatLngBounds) = CameraUpdate(bounds.center)
    }
}

enum class LocationTrackingMode { None, Follow }

interface LocationSource

fun interface OnMapReadyCallback {
    fun onMapReady(naverMap: NaverMap)
}
