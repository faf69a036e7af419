// Stand-in for the map SDK's map: keeps the markers and polylines drawn on it, its info window adapter and the bounds its camera shows; renders nothing.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMap {

    /** Gives the view shown above a marker; getInfoContents is asked when getInfoWindow gives none. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** An info window adapter whose window is refreshed every getInfoWindowUpdateTime milliseconds (0: never). */
    public interface ImageInfoWindowAdapter extends InfoWindowAdapter {
        long getInfoWindowUpdateTime();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private LatLngBounds cameraBounds;
    private final int[] cameraPadding = new int[4];

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public synchronized Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** The markers on the map now, in the order they were added. */
    public synchronized List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The polylines on the map now, in the order they were added. */
    public synchronized List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public synchronized void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /** The view the adapter gives for a marker, or null without an adapter or for another kind of point. */
    public View createInfoWindow(BasePointOverlay overlay) {
        InfoWindowAdapter adapter = infoWindowAdapter;
        if (adapter == null || !(overlay instanceof Marker)) {
            return null;
        }
        View view = adapter.getInfoWindow((Marker) overlay);
        return view != null ? view : adapter.getInfoContents((Marker) overlay);
    }

    /** Moves the camera so that the bounds fill the view inside the given paddings (pixels). */
    public synchronized void moveCamera(LatLngBounds bounds, int left, int right, int top, int bottom) {
        cameraBounds = bounds;
        cameraPadding[0] = left;
        cameraPadding[1] = right;
        cameraPadding[2] = top;
        cameraPadding[3] = bottom;
    }

    /** The bounds the camera was last moved to, or null. */
    public synchronized LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    @Override
    public synchronized String toString() {
        StringBuilder b = new StringBuilder("map with " + markers.size() + " markers, " + polylines.size() + " polylines");
        if (cameraBounds != null) {
            b.append(", camera on ").append(cameraBounds).append(" padding ").append(Arrays.toString(cameraPadding));
        }
        for (Marker marker : markers) {
            b.append("\n  ").append(marker);
        }
        for (Polyline polyline : polylines) {
            b.append("\n  ").append(polyline);
        }
        return b.toString();
    }
}
