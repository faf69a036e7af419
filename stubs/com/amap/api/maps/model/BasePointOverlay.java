// Stand-in for the map SDK's point overlay: a point kept on a stand-in map, with its info window state.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public abstract class BasePointOverlay {
    protected final AMap map;
    private LatLng position;
    private float rotateAngle;
    private boolean visible = true;
    private View infoWindow;

    protected BasePointOverlay(AMap map, LatLng position, float rotateAngle, boolean visible) {
        this.map = map;
        this.position = position;
        this.rotateAngle = rotateAngle;
        this.visible = visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Asks the map's info window adapter for the window (its contents when it gives no window)
     * and keeps the view as shown. Without an adapter nothing is shown.
     */
    public void showInfoWindow() {
        infoWindow = map.createInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    public abstract void remove();
}
