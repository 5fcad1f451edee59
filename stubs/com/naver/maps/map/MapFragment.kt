// Stand-in for the Naver Maps SDK (not served here): a fragment with a plain view and one NaverMap.
package com.naver.maps.map

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class MapFragment : Fragment() {
    val map = NaverMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    /** Hands the map to the callback on the main thread, as the SDK calls back. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    companion object {
        @JvmStatic fun newInstance() = MapFragment()
    }
}
