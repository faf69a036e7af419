/*
 * Owns every map object the ride-sharing view draws, and keeps the state needed to redraw them:
 * route points, traffic, and the car, start, end, passenger and waypoint markers. drawRoute stores
 * a route info, repaints the line, moves the car and refreshes the start and end markers. Traffic,
 * passed-trace and mode changes repaint or re-show from the stored state without a new route. All
 * public methods are synchronized on the overlay, and destroy takes every drawn object off the
 * map. The camera moves only in drawRoute, updateOrderState and zoomToSpan.
 */
package com.amap.sctx.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.TrafficStatus;
import com.amap.sctx.core.waypoint.Waypoint;
import com.amap.sctx.overlay.routepolyline.RoutePolylineListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 司乘同显路线覆盖物：在地图上绘制按路况着色的路线、起终点、小车、乘客与途经点
 */
public class SCTXRouteOverlay {
    // 路况颜色：0 未知，1 畅通，2 缓行，3 拥堵，4 严重拥堵
    private static final int[] TRAFFIC_COLORS = {0xFF1A87FF, 0xFF00BA1F, 0xFFFFBA00, 0xFFF31D20, 0xFFA8090A};
    private static final int PASSED_COLOR = 0xFFB4B4B4; // 已走过的路线
    /**
     * Converted to pixels in the constructor using the screen density; for example, density 2.0
     * gives a 16 px line.
     */
    private static final float ROUTE_WIDTH_DP = 8.0F;

    private final AMap map;
    private final float routeWidth;
    private final boolean drawStartEnd;
    private final boolean onNaviView;
    private final boolean active;

    private LatLng startPosition;
    private LatLng endPosition;
    private LatLng driverPosition;
    private Marker startMarker;
    private Marker endMarker;
    private Marker carMarker;
    private Marker userMarker;
    /**
     * Keyed by passenger user id, in first-shown order; only ids in passengerIds get entries.
     */
    private final Map<String, Marker> passengerMarkers = new LinkedHashMap<>();
    private List<String> passengerIds = new ArrayList<>();
    private final List<Marker> wayPointMarkers = new ArrayList<>();
    private final List<Polyline> routeLines = new ArrayList<>();

    private RouteInfo routeInfo;
    /**
     * Empty means no route has been drawn yet, which drawRoute treats as the first route for auto
     * zoom. It is always a fresh list, never the one held by the route info.
     */
    private List<LatLng> routePoints = new ArrayList<>();
    private List<TrafficStatus> trafficStatuses;
    /**
     * Set by drawRoute from the state, wait mode and arrival, and cleared by hideRoute; both
     * drawRouteLines and zoomToSpan check it.
     */
    private boolean routeShown;
    private int orderState;

    private boolean userLocationVisible;
    private boolean autoZoomToSpan = true;
    private boolean forceZoomToSpanWhenRouteUpdate;
    private boolean naviRouteVisible;
    private boolean drawPassedTrace;
    private boolean naviMode;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;

    /**
     * drawStartEnd draws the start and end markers. onNaviView marks a map of a navigation view,
     * which draws its own car while in navi mode. An inactive order has its end drawn among the
     * waypoints, so it gets no end marker here. The stand-in map has no touch, so no route gets
     * focused and the listener is not called.
     */
    public SCTXRouteOverlay(Context context, AMap map, RouteOverlayOptions options, LatLng start, LatLng end,
                            RoutePolylineListener listener, boolean drawStartEnd, boolean onNaviView, boolean active) {
        this.map = map;
        this.routeWidth = ROUTE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        this.drawStartEnd = drawStartEnd;
        this.onNaviView = onNaviView;
        this.active = active;
        this.startPosition = start;
        this.endPosition = end;
        if (options != null) {
            userLocationVisible = options.isUserLocationVisible();
            autoZoomToSpan = options.isAutoZoomToSpanEnable();
            forceZoomToSpanWhenRouteUpdate = options.isForceZoomToSpanWhenRouteUpdate();
            drawPassedTrace = options.isDrawPassedTrace();
            setMargin(options.getMarginLeft(), options.getMarginRight(), options.getMarginTop(),
                    options.getMarginBottom());
        }
        // orderState is still 0 here, so when drawStartEnd is set the start marker shows before
        // any route arrives.
        updateMarkers();
    }

    /**
     * Draws the route of the route info and places the car at its car position (else the last
     * driver position, else the route's first point). In state 2 the line shows only with wait
     * mode 1, and after arrival it is not shown. With zoom allowed the camera spans the route
     * when it is the first one drawn and auto zoom is on, or on every update when forced.
     */
    public synchronized void drawRoute(RouteInfo info, boolean zoom, int waitMode, boolean arrived) {
        if (info == null) {
            return;
        }
        // Read before routePoints is replaced, so firstRoute is true for the first route after
        // construction or after resetRoute.
        boolean firstRoute = routePoints.isEmpty();
        routeInfo = info;
        orderState = info.getOrderState();
        // A null route list becomes empty, which draws no line and makes the next drawRoute count
        // as the first route again.
        routePoints = info.getRouteLatLngs() != null ? new ArrayList<>(info.getRouteLatLngs()) : new ArrayList<>();
        trafficStatuses = info.getTrafficStatuses();
        // For example, state 2 with wait mode 0 hides the line, state 2 with mode 1 shows it, and
        // any state with arrived true hides it.
        routeShown = !arrived && (orderState != 2 || waitMode == 1);
        drawRouteLines();

        // The car position falls back in order: the info's own position, then the last driver
        // position, then the route's first point. If all are missing, the car stays where it is.
        LatLng car = info.getCarPosition() != null ? info.getCarPosition() : driverPosition;
        if (car == null && !routePoints.isEmpty()) {
            car = routePoints.get(0);
        }
        setDriverPosition(car);
        updateMarkers();
        // With auto zoom on and force off, only the first route zooms. With force on, every call
        // with zoom true zooms. With zoom false, no call zooms.
        if (zoom && !routePoints.isEmpty() && ((autoZoomToSpan && firstRoute) || forceZoomToSpanWhenRouteUpdate)) {
            zoomToSpan();
        }
    }

    /**
     * Recolours the route with new traffic.
     */
    public synchronized void updateTrafficStatus(List<TrafficStatus> statuses) {
        trafficStatuses = statuses;
        drawRouteLines();
    }

    // 按路况分段绘制路线；小车之前的部分画为已走过（或不画）
    private void drawRouteLines() {
        removeRouteLines();
        if (!routeShown || routePoints.size() < 2) {
            return;
        }
        // Segments before this index count as passed; -1, used when there is no route info, marks
        // none as passed.
        int carIndex = routeInfo != null ? routeInfo.getCarPointIndex() : -1;
        List<LatLng> line = new ArrayList<>();
        int lineColor = 0;
        // Running distance in metres from the route start, used to look up the traffic at the
        // midpoint of each segment.
        double travelled = 0;
        for (int i = 0; i + 1 < routePoints.size(); i++) {
            LatLng from = routePoints.get(i);
            LatLng to = routePoints.get(i + 1);
            double length = AMapUtils.calculateLineDistance(from, to);
            boolean passed = i < carIndex;
            // For example, a 100 m segment starting 250 m along the route takes the colour of the
            // status that covers 300 m.
            int color = passed ? PASSED_COLOR : trafficColor(travelled + length / 2);
            // Added before the skip, so passed segments still advance the distance and later
            // traffic lookups stay aligned.
            travelled += length;
            if (passed && !drawPassedTrace) {
                continue;
            }
            // A new polyline starts when the colour changes or the segment does not begin where
            // the current run ends; consecutive same-colour segments share one polyline.
            if (!line.isEmpty() && (color != lineColor || !line.get(line.size() - 1).equals(from))) {
                addRouteLine(line, lineColor);
                line = new ArrayList<>();
            }
            if (line.isEmpty()) {
                line.add(from);
            }
            line.add(to);
            lineColor = color;
        }
        if (!line.isEmpty()) {
            addRouteLine(line, lineColor);
        }
    }

    // 路线上某一距离处的路况颜色，超出路况覆盖的部分为未知
    private int trafficColor(double distance) {
        // Statuses are laid end to end from the route start by their lengths, and the first whose
        // running end exceeds the distance is used. For example, lengths 200 and 300 put 250 m in
        // the second status, while 500 m or more falls through to the unknown colour. An
        // out-of-range status code also gives the unknown colour.
        if (trafficStatuses != null) {
            double end = 0;
            for (TrafficStatus status : trafficStatuses) {
                end += status.getLength();
                if (distance < end) {
                    int s = status.getStatus();
                    return s >= 0 && s < TRAFFIC_COLORS.length ? TRAFFIC_COLORS[s] : TRAFFIC_COLORS[0];
                }
            }
        }
        return TRAFFIC_COLORS[0];
    }

    private void addRouteLine(List<LatLng> points, int color) {
        Polyline polyline = map.addPolyline(new PolylineOptions().addAll(points).width(routeWidth).color(color));
        // New lines take the current mode's visibility, so a line redrawn in navi mode stays
        // hidden unless naviRouteVisible is set.
        polyline.setVisible(!naviMode || naviRouteVisible);
        routeLines.add(polyline);
    }

    private void removeRouteLines() {
        for (Polyline polyline : routeLines) {
            polyline.remove();
        }
        routeLines.clear();
    }

    /**
     * Removes the route line until the next drawRoute; the route is kept.
     */
    public synchronized void hideRoute() {
        routeShown = false;
        removeRouteLines();
    }

    /**
     * Removes the route line and forgets the route, so the next one counts as the first.
     */
    public synchronized void resetRoute() {
        hideRoute();
        routePoints = new ArrayList<>();
        trafficStatuses = null;
    }

    /**
     * Adds or moves the car, turned by the route info's bearing; null leaves it as it is.
     */
    public synchronized void setDriverPosition(LatLng position) {
        if (position == null) {
            return;
        }
        driverPosition = position;
        // Without a route info the car is turned to 0. The bearing is reapplied on every position
        // update, not only when the route changes.
        float bearing = routeInfo != null ? routeInfo.getBearing() : 0.0F;
        if (carMarker == null) {
            carMarker = map.addMarker(new MarkerOptions().position(position).title("小车").rotateAngle(bearing));
        } else {
            carMarker.setPosition(position);
            carMarker.setRotateAngle(bearing);
        }
        carMarker.setVisible(!(naviMode && onNaviView));
    }

    /**
     * Removes the car and forgets the driver position.
     */
    public synchronized void clearDriverMarker() {
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
        driverPosition = null;
    }

    public synchronized BasePointOverlay getCarOverlay() {
        return carMarker;
    }

    public synchronized void setStartPosition(LatLng position) {
        startPosition = position;
        updateMarkers();
    }

    public synchronized void setEndPosition(LatLng position) {
        endPosition = position;
        updateMarkers();
    }

    public synchronized Marker getStartMarker() {
        return startMarker;
    }

    public synchronized Marker getEndMarker() {
        return endMarker;
    }

    /**
     * The start (pick-up) marker shows until the trip starts (state 3); the end marker shows for
     * an active order.
     */
    public synchronized void updateOrderState(int state) {
        orderState = state;
        updateMarkers();
        // When auto zoom is on, every state change zooms, covering whatever markers exist even
        // before a route is drawn.
        if (autoZoomToSpan) {
            zoomToSpan();
        }
    }

    private void updateMarkers() {
        // For example, with drawStartEnd set, state 2 keeps the start marker and state 3 removes
        // it. A null position removes the marker the same way.
        startMarker = placeMarker(startMarker, drawStartEnd && orderState < 3 ? startPosition : null, "起点");
        endMarker = placeMarker(endMarker, drawStartEnd && active ? endPosition : null, "终点");
    }

    // 无位置时移除标记，否则添加或移动
    private Marker placeMarker(Marker marker, LatLng position, String title) {
        if (position == null) {
            if (marker != null) {
                marker.remove();
            }
            return null;
        }
        if (marker == null) {
            // Returning the marker lets callers store the result in their field, which becomes
            // null exactly when the marker was removed.
            return map.addMarker(new MarkerOptions().position(position).title(title));
        }
        marker.setPosition(position);
        return marker;
    }

    /**
     * Draws a marker for each waypoint not yet arrived, carrying the waypoint as its object and
     * titled with its display name (names in the order of the waypoints; null where none); the
     * previous waypoint markers are removed.
     */
    public synchronized void setWayPoints(List<Waypoint> waypoints, List<String> names) {
        for (Marker marker : wayPointMarkers) {
            marker.remove();
        }
        wayPointMarkers.clear();
        if (waypoints == null) {
            return;
        }
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint waypoint = waypoints.get(i);
            // Arrived waypoints and those without a position are skipped, so the number of markers
            // can be smaller than the list.
            if (waypoint != null && waypoint.getPosition() != null && !waypoint.isArrived()) {
                // Names are matched by list index, so they must be in the same order as the
                // waypoints; a shorter names list leaves later markers with the default title.
                String name = names != null && i < names.size() ? names.get(i) : null;
                Marker marker = map.addMarker(new MarkerOptions().position(waypoint.getPosition())
                        .title(name != null ? name : "途经点" + (waypoint.getUserId() != null ? " " + waypoint.getUserId() : "")));
                marker.setObject(waypoint.getMarkerObject());
                wayPointMarkers.add(marker);
            }
        }
    }

    /**
     * The car-sharing passengers whose positions are shown; markers of others are removed.
     */
    public synchronized void setPassengerIds(List<String> ids) {
        passengerIds = ids != null ? new ArrayList<>(ids) : new ArrayList<>();
        // Iterates over a copy of the keys so entries can be removed from the map inside the loop.
        for (String id : new ArrayList<>(passengerMarkers.keySet())) {
            // Markers stay for ids still listed; a newly listed id gets a marker only when
            // setPassengerPosition next reports it.
            if (!passengerIds.contains(id)) {
                passengerMarkers.remove(id).remove();
            }
        }
    }

    /**
     * Shows a passenger's position from the host: a null user id is the order's passenger (while
     * the user location is visible), any other one a car-sharing passenger set by
     * setPassengerIds.
     */
    public synchronized void setPassengerPosition(String userId, LatLng position) {
        if (position == null) {
            return;
        }
        // The order passenger is ignored while userLocationVisible is false, and a car-sharing id
        // not in passengerIds is ignored too, so no marker is created for either.
        if (userId == null) {
            if (userLocationVisible) {
                userMarker = placeMarker(userMarker, position, "乘客");
            }
        } else if (passengerIds.contains(userId)) {
            passengerMarkers.put(userId, placeMarker(passengerMarkers.get(userId), position, "乘客 " + userId));
        }
    }

    public synchronized void removePassengerMarkers() {
        for (Marker marker : passengerMarkers.values()) {
            marker.remove();
        }
        passengerMarkers.clear();
    }

    /**
     * Removes the order passenger's position and shows it no more.
     */
    public synchronized void hideUserLocation() {
        userLocationVisible = false;
        // userLocationVisible is set only in the constructor, so after this call the order
        // passenger stays hidden for the life of this overlay.
        userMarker = placeMarker(userMarker, null, null);
    }

    public synchronized void setMargin(int left, int right, int top, int bottom) {
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
    }

    public synchronized void setAutoZoomToSpanEnable(boolean enable) {
        autoZoomToSpan = enable;
    }

    public synchronized void setForceZoomToSpanWhenRouteUpdate(boolean force) {
        forceZoomToSpanWhenRouteUpdate = force;
    }

    /**
     * Whether the route line stays shown in navi mode.
     */
    public synchronized void setNaviRouteVisible(boolean visible) {
        naviRouteVisible = visible;
        applyMode();
    }

    public synchronized void setDrawPassedTrace(boolean draw) {
        drawPassedTrace = draw;
        // Redraws at once from the stored route, so passed segments appear or disappear without a
        // new route.
        drawRouteLines();
    }

    /**
     * Navi mode: the route line hides unless it is set visible in navi mode, and on a navigation
     * view the car hides too.
     */
    public synchronized void change2NaviMode() {
        naviMode = true;
        applyMode();
    }

    public synchronized void change2SctxMode() {
        naviMode = false;
        applyMode();
    }

    private void applyMode() {
        for (Polyline polyline : routeLines) {
            polyline.setVisible(!naviMode || naviRouteVisible);
        }
        if (carMarker != null) {
            carMarker.setVisible(!(naviMode && onNaviView));
        }
    }

    /**
     * Moves the camera over the shown route, the car, the start and end and the waypoints,
     * inside the margins.
     */
    public synchronized void zoomToSpan() {
        List<LatLng> points = new ArrayList<>();
        // A hidden route adds no points, so the camera then covers only the markers.
        if (routeShown) {
            points.addAll(routePoints);
        }
        for (Marker marker : new Marker[]{carMarker, startMarker, endMarker}) {
            if (marker != null) {
                points.add(marker.getPosition());
            }
        }
        for (Marker marker : wayPointMarkers) {
            points.add(marker.getPosition());
        }
        LatLngBounds bounds = LatLngBounds.of(points);
        if (bounds != null) {
            map.moveCamera(bounds, marginLeft, marginRight, marginTop, marginBottom);
        }
    }

    /**
     * Removes everything the overlay drew.
     */
    public synchronized void destroy() {
        // Nulling start and end before updateMarkers is what removes those two markers; the other
        // steps each remove their own objects.
        resetRoute();
        clearDriverMarker();
        removePassengerMarkers();
        hideUserLocation();
        setWayPoints(null, null);
        startPosition = null;
        endPosition = null;
        updateMarkers();
    }
}
