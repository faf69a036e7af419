// Stand-in for the navigation engine: drive routes of straight legs through the given points, and guidance along them from the fixes it is fed.
package com.amap.api.navi;

import android.content.Context;
import android.util.Pair;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One engine per process. A calculation joins the points with straight legs (each leg is one step
 * of one link); its length is the sum of great-circle distances and its time that length at
 * SPEED. Results and all guidance reach the registered listeners synchronously, on the caller's
 * thread; a calculated or restored path is then reported as the new path. Fixes come in through
 * updateLocation: they are matched onto the current path, and while navigating give guidance info, waypoint and destination arrival, and a new calculation from the
 * fix (type CALC_YAW) when the fix lies more than MATCH_DISTANCE off the path.
 */
public class AMapNavi {
    /** Calculation types reported in AMapCalcRouteResult. */
    public static final int CALC_ROUTE = 0;
    public static final int CALC_YAW = 1;
    /** Error code of a calculation with a missing or invalid point. */
    public static final int ERROR_INVALID_POINT = 2;
    /** Navigation type 2 is emulated navigation, which also ends with onEndEmulatorNavi. */
    public static final int NAVI_TYPE_EMULATOR = 2;
    /** Metres per second at which route times are reckoned (36 km/h). */
    public static final double SPEED = 10.0;
    /** Metres within which a fix counts as on the path. */
    public static final double MATCH_DISTANCE = 50.0;
    /** Metres within which a waypoint or the destination counts as reached. */
    public static final double ARRIVE_DISTANCE = 30.0;
    /** km/h: every leg of a stand-in route has this speed limit, reported when navigation starts. */
    public static final int SPEED_LIMIT = 60;
    /**
     * In multiple-route mode a calculation without waypoints also gives two detours, bending
     * through a point beside the middle of the route set off by this share of its extent.
     */
    public static final double DETOUR = 0.25;

    private static AMapNavi instance;

    private final List<AMapNaviDriveListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, AMapNaviPath> paths = new LinkedHashMap<>();
    private AMapNaviPath naviPath;
    private String labelId;
    private int nextRouteId = 1;
    private int naviType = -1;
    private boolean multipleRoutes;
    private AMapLocation lastLocation;
    // Progress on the current path: waypoints reached so far, and whether the end was reached.
    private int arrivedWayPoints;
    private boolean arrived;

    public static synchronized AMapNavi getInstance(Context context) {
        // The context argument is never read here, whereas the SDK's engine is built with it.
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    private AMapNavi() {
    }

    public void addAMapNaviListener(AMapNaviDriveListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviDriveListener listener) {
        listeners.remove(listener);
    }

    /** Every later calculated path carries this label. */
    public synchronized void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    /**
     * Calculates a route from start (the last fed fix when null) through the waypoints to the
     * end, and reports it as type calcRouteType (in multiple-route mode with the detours). A
     * missing or invalid point is reported as a failure. Returns whether a route was calculated.
     */
    public synchronized boolean calculateDriveRoute(NaviLatLng start, NaviLatLng end, List<NaviLatLng> wayPoints,
                                                    int strategy, int calcRouteType) {
        // The strategy only travels into each path and back into a yaw recalculation. The SDK's
        // engine chooses its route by the strategy, while here every strategy gives the same
        // straight legs.
        if (start == null && lastLocation != null) {
            start = new NaviLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        List<NaviLatLng> coords = new ArrayList<>();
        coords.add(start);
        if (wayPoints != null) {
            coords.addAll(wayPoints);
        }
        coords.add(end);
        List<List<NaviLatLng>> routes = new ArrayList<>();
        routes.add(coords);
        if (multipleRoutes && coords.size() == 2 && isValid(start) && isValid(end)) {
            for (double side : new double[]{DETOUR, -DETOUR}) {
                NaviLatLng bend = new NaviLatLng((start.getLatitude() + end.getLatitude()) / 2
                        - side * (end.getLongitude() - start.getLongitude()),
                        (start.getLongitude() + end.getLongitude()) / 2 + side * (end.getLatitude() - start.getLatitude()));
                routes.add(List.of(start, bend, end));
            }
        }
        return report(routes, new ArrayList<>(coords.subList(1, coords.size() - 1)), strategy, calcRouteType);
    }

    /**
     * Takes a route kept elsewhere (a host's stored route) as the path, without waypoints, and
     * reports it as type calcRouteType. Fewer than two points or an invalid point is a failure.
     */
    public synchronized boolean restoreRoute(List<NaviLatLng> points, int calcRouteType) {
        List<NaviLatLng> coords = new ArrayList<>(points);
        if (coords.size() < 2) {
            coords.add(null);
        }
        return report(Collections.singletonList(coords), new ArrayList<>(), 0, calcRouteType);
    }

    // The path through the first route's coords becomes the one navigation follows, the others are
    // the calculation's further paths: the listeners hear of the result and then of the new path.
    private boolean report(List<List<NaviLatLng>> routes, List<NaviLatLng> wayPoints, int strategy, int calcRouteType) {
        List<NaviLatLng> coords = routes.get(0);
        for (int i = 0; i < coords.size(); i++) {
            NaviLatLng p = coords.get(i);
            if (!isValid(p)) {
                AMapCalcRouteResult result = new AMapCalcRouteResult(calcRouteType, ERROR_INVALID_POINT,
                        "invalid point", "point " + i + " of " + coords.size() + ": " + p, null);
                for (AMapNaviDriveListener l : listeners) {
                    l.onCalculateRouteFailure(result);
                }
                return false;
            }
        }
        paths.clear();
        int[] routeIds = new int[routes.size()];
        for (int r = 0; r < routes.size(); r++) {
            List<NaviLatLng> route = routes.get(r);
            double length = 0;
            for (int i = 1; i < route.size(); i++) {
                length += distance(route.get(i - 1), route.get(i));
            }
            routeIds[r] = nextRouteId++;
            paths.put(routeIds[r], new AMapNaviPath(routeIds[r], labelId, strategy, Collections.unmodifiableList(route),
                    Collections.unmodifiableList(wayPoints), (int) Math.round(length), (int) Math.round(length / SPEED)));
        }
        naviPath = paths.get(routeIds[0]);
        arrivedWayPoints = 0;
        arrived = false;
        AMapCalcRouteResult result = new AMapCalcRouteResult(calcRouteType, 0, null, null, routeIds);
        for (AMapNaviDriveListener l : listeners) {
            l.onCalculateRouteSuccess(result);
        }
        for (AMapNaviDriveListener l : listeners) {
            l.onUpdateNaviPath();
        }
        return true;
    }

    /** The path navigation follows: the last calculated one, or null. */
    public synchronized AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /** The paths of the last calculation by route id. */
    public synchronized Map<Integer, AMapNaviPath> getNaviPaths() {
        return new LinkedHashMap<>(paths);
    }

    /**
     * Makes the path with this id, of the last calculation, the one navigation follows and tells
     * the listeners of the new path; false when there is no such path.
     */
    public synchronized boolean selectRouteId(int routeId) {
        AMapNaviPath path = paths.get(routeId);
        if (path == null) {
            return false;
        }
        naviPath = path;
        arrivedWayPoints = 0;
        arrived = false;
        for (AMapNaviDriveListener l : listeners) {
            l.onUpdateNaviPath();
        }
        return true;
    }

    /** The type navigation was started with, -1 while not navigating. */
    public synchronized int getNaviType() {
        return naviType;
    }

    /** Starts (or restarts) navigation on the current path and reports its speed limit; false without a path. */
    public synchronized boolean startNavi(int naviType) {
        if (naviPath == null) {
            return false;
        }
        this.naviType = naviType;
        arrivedWayPoints = 0;
        arrived = false;
        for (AMapNaviDriveListener l : listeners) {
            l.onStartNavi(naviType);
            if (l instanceof MyNaviListener) {
                ((MyNaviListener) l).onUpdateNaviSpeedLimitSection(SPEED_LIMIT);
            }
        }
        return true;
    }

    /** Stops navigation; listeners hear of it only when navigation was running. */
    public synchronized void stopNavi() {
        if (naviType == -1) {
            return;
        }
        naviType = -1;
        for (AMapNaviDriveListener l : listeners) {
            l.onStopNavi();
        }
    }

    /**
     * A fix from the device. Failed fixes are ignored. Every fix is reported as a navigation
     * location (matched onto the path when it lies within MATCH_DISTANCE); while navigating it
     * also gives the remaining distance and time, waypoint and destination arrival, or, off the
     * path, a recalculation from the fix to the remaining points.
     */
    public synchronized void updateLocation(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        lastLocation = location;
        LatLng fix = new LatLng(location.getLatitude(), location.getLongitude());
        List<LatLng> line = new ArrayList<>();
        if (naviPath != null) {
            for (NaviLatLng p : naviPath.getCoordList()) {
                line.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }
        }
        Pair<Integer, LatLng> nearest = SpatialRelationUtil.calShortestDistancePoint(line, fix);
        boolean matched = nearest != null && AMapUtils.calculateLineDistance(fix, nearest.second) <= MATCH_DISTANCE;
        LatLng at = matched ? nearest.second : fix;
        AMapNaviLocation naviLocation = new AMapNaviLocation(new NaviLatLng(at.latitude, at.longitude),
                location.getBearing(), location.getSpeed() * 3.6F, location.getTime(), matched ? 0 : -1, matched);
        for (AMapNaviDriveListener l : listeners) {
            l.onLocationChange(naviLocation);
        }
        if (naviType == -1 || naviPath == null || arrived) {
            return;
        }
        if (!matched) {
            yaw(location);
            return;
        }
        guide(nearest.first, at);
    }

    private void guide(int step, LatLng at) {
        List<NaviLatLng> coords = naviPath.getCoordList();
        NaviLatLng stepEnd = coords.get(step + 1);
        double stepRemain = AMapUtils.calculateLineDistance(at, new LatLng(stepEnd.getLatitude(), stepEnd.getLongitude()));
        double pathRemain = stepRemain;
        for (int i = step + 2; i < coords.size(); i++) {
            pathRemain += distance(coords.get(i - 1), coords.get(i));
        }
        int stepDistance = (int) Math.round(stepRemain);
        int pathDistance = (int) Math.round(pathRemain);
        long pathId = naviPath.getPathid();
        NaviInfo info = new NaviInfo(naviType, pathId, step, 0, stepDistance, (int) Math.round(stepRemain / SPEED),
                pathDistance, (int) Math.round(pathRemain / SPEED), 0);
        InnerNaviInfo[] inner = {new InnerNaviInfo(naviType, pathId, step, 0, stepDistance,
                (int) Math.round(stepRemain / SPEED), pathDistance, (int) Math.round(pathRemain / SPEED), 0)};
        for (AMapNaviDriveListener l : listeners) {
            l.onNaviInfoUpdate(info);
            if (l instanceof MyNaviListener) {
                ((MyNaviListener) l).onInnerNaviInfoUpdate(inner);
            }
        }
        // Waypoint k is coordinate k + 1: reached once passed or within ARRIVE_DISTANCE, in order.
        List<NaviLatLng> wayPoints = naviPath.getWayPoint();
        while (arrivedWayPoints < wayPoints.size()
                && (step > arrivedWayPoints || distance(wayPoints.get(arrivedWayPoints), at) <= ARRIVE_DISTANCE)) {
            int index = arrivedWayPoints++;
            for (AMapNaviDriveListener l : listeners) {
                l.onArrivedWayPoint(index);
            }
        }
        if (pathRemain <= ARRIVE_DISTANCE) {
            arrived = true;
            for (AMapNaviDriveListener l : listeners) {
                l.onArriveDestination();
                if (naviType == NAVI_TYPE_EMULATOR) {
                    l.onEndEmulatorNavi();
                }
            }
        }
    }

    private void yaw(AMapLocation location) {
        for (AMapNaviDriveListener l : listeners) {
            l.onReCalculateRouteForYaw();
        }
        List<NaviLatLng> wayPoints = naviPath.getWayPoint();
        List<NaviLatLng> coords = naviPath.getCoordList();
        calculateDriveRoute(new NaviLatLng(location.getLatitude(), location.getLongitude()),
                coords.get(coords.size() - 1), new ArrayList<>(wayPoints.subList(arrivedWayPoints, wayPoints.size())),
                naviPath.getStrategy(), CALC_YAW);
    }

    private static boolean isValid(NaviLatLng p) {
        return p != null && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180
                && !(p.getLatitude() == 0 && p.getLongitude() == 0);
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    private static double distance(NaviLatLng a, LatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), b);
    }

    /** Multiple-route mode: calculations give the detours too (see DETOUR). */
    public synchronized void setMultipleRouteNaviMode(boolean multiple) {
        multipleRoutes = multiple;
    }

    /*
     * Settings for the real engine's server requests, vehicle rules and rendering. The stand-in
     * calculates and guides without them; the order element and the record key are kept.
     */

    public void setCarInfo(AMapCarInfo carInfo) {
    }

    private volatile String onlineCarHailingXML;
    private volatile String innerOptRecordKey;

    public void setOnlineCarHailingXML(String xml) {
        onlineCarHailingXML = xml;
    }

    /** The order element last given, kept so that a run can show it. */
    public String getOnlineCarHailingXML() {
        return onlineCarHailingXML;
    }

    public void setShareBizScene(boolean shared) {
    }

    public void setCPOrderId(String orderId) {
    }

    public void setCPProduct(String product) {
    }

    public void setInnerOptRecordEnable(String key) {
        innerOptRecordKey = key;
    }

    public String getInnerOptRecordKey() {
        return innerOptRecordKey;
    }

    public void setNaviResourceProxy(Object proxy) {
    }
}
