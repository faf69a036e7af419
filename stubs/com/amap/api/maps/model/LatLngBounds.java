// Stand-in for the map SDK's bounds: the smallest latitude/longitude box around some points.
package com.amap.api.maps.model;

import java.util.List;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** The box around the given points, or null when there are none. */
    public static LatLngBounds of(List<LatLng> points) {
        LatLng sw = null;
        LatLng ne = null;
        for (LatLng p : points) {
            if (p == null) {
                continue;
            }
            sw = sw == null ? p : new LatLng(Math.min(sw.latitude, p.latitude), Math.min(sw.longitude, p.longitude));
            ne = ne == null ? p : new LatLng(Math.max(ne.latitude, p.latitude), Math.max(ne.longitude, p.longitude));
        }
        return sw == null ? null : new LatLngBounds(sw, ne);
    }

    @Override
    public String toString() {
        return "bounds " + southwest + " - " + northeast;
    }
}
