// Stand-in for the Naver Maps SDK (not served here): keeps what the app sets, draws nothing.
package com.naver.maps.geometry

data class LatLng(val latitude: Double, val longitude: Double)

data class LatLngBounds(val southWest: LatLng, val northEast: LatLng) {
    val center: LatLng
        get() = LatLng((southWest.latitude + northEast.latitude) / 2, (southWest.longitude + northEast.longitude) / 2)
}
