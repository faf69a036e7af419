// Stand-in for the map SDK's polyline: a line of points kept on a stand-in map until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final AMap map;
    private List<LatLng> points;
    private final float width;
    private final int color;
    private boolean visible = true;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    @Override
    public String toString() {
        return "polyline of " + points.size() + " points, color #" + Integer.toHexString(color)
                + (visible ? "" : " (hidden)") + ": " + points;
    }
}
