// Stand-in for the Naver Maps SDK (not served here): there is no device, so no location is given.
package com.naver.maps.map.util

import androidx.fragment.app.Fragment
import com.naver.maps.map.LocationSource

class FusedLocationSource(val fragment: Fragment, private val requestCode: Int) : LocationSource {
    /** True when the result answers this source's own permission request. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        requestCode == this.requestCode
}
