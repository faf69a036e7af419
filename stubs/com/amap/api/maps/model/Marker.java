// Stand-in for the map SDK's marker: a titled point kept on a stand-in map until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker extends BasePointOverlay {
    private final String title;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        super(map, options.getPosition(), options.getRotateAngle(), options.isVisible());
        this.title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public void remove() {
        map.removeOverlay(this);
    }

    @Override
    public String toString() {
        return "marker '" + title + "' at " + getPosition() + (isVisible() ? "" : " (hidden)")
                + (isInfoWindowShown() ? " with info window" : "");
    }
}
