// Stand-in for the Naver Maps SDK (not served here): keeps what the app sets on an overlay. Java, so
// that the listener is both a property and a setOnClickListener call, as in the SDK.
package com.naver.maps.map.overlay;

import com.naver.maps.map.NaverMap;

public abstract class Overlay {
    public interface OnClickListener {
        boolean onClick(Overlay overlay);
    }

    private NaverMap map;
    private Object tag;
    private int zIndex;
    private OnClickListener onClickListener;

    public NaverMap getMap() { return map; }

    /** Puts the overlay on the map, or takes it off with null. */
    public void setMap(NaverMap map) {
        if (this.map != null) this.map.getOverlays().remove(this);
        this.map = map;
        if (map != null) map.getOverlays().add(this);
    }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public int getZIndex() { return zIndex; }
    public void setZIndex(int zIndex) { this.zIndex = zIndex; }
    public OnClickListener getOnClickListener() { return onClickListener; }
    public void setOnClickListener(OnClickListener onClickListener) { this.onClickListener = onClickListener; }

    /** A tap on this overlay, dispatched as the SDK does: the listener's answer, false when none. */
    public boolean performClick() {
        return onClickListener != null && onClickListener.onClick(this);
    }
}
