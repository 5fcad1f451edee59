// Stand-in for the Naver Maps SDK (not served here): keeps what the app sets on a marker.
package com.naver.maps.map.overlay

import android.content.Context
import com.naver.maps.geometry.LatLng

class Marker : Overlay() {
    var position: LatLng? = null
    var icon: OverlayImage? = null
    var width = 0
    var height = 0
    var alpha = 1f
    var captionText = ""
    var subCaptionText = ""
    var subCaptionColor = 0
    var subCaptionHaloColor = 0
    var subCaptionTextSize = 0f
    var isHideCollidedCaptions = false
    /** The info window open on this marker, else null. */
    var infoWindow: InfoWindow? = null
        internal set
}

class OverlayImage private constructor(val resourceId: Int) {
    companion object {
        @JvmStatic fun fromResource(resourceId: Int) = OverlayImage(resourceId)
    }
}

class InfoWindow {
    var adapter: DefaultTextAdapter? = null
    var marker: Marker? = null
        private set
    /** What the window shows: the adapter's text when it was opened. */
    var text: CharSequence? = null
        private set

    fun open(marker: Marker) {
        close()
        this.marker = marker
        marker.infoWindow = this
        text = adapter?.getText(this)
    }

    fun close() {
        marker?.infoWindow = null
        marker = null
        text = null
    }

    abstract class DefaultTextAdapter(val context: Context) {
        abstract fun getText(infoWindow: InfoWindow): CharSequence
    }
}
