/*
 * Static helpers around the AMapNavi engine, holding no state of their own. Route calculation goes
 * through calculate, which labels each request with the order id and state. startNavi and
 * whenPathCalculated then use isLabelIdMatch to accept only a path with that label, the latter by
 * polling on a caller's Handler. parseRoute turns a path's coordinates into points plus one
 * section and one traffic entry per leg, and feeds fillRouteInfo and getSectionIndex.
 * updateRemains finds each waypoint's coordinate in the path and adds up leg lengths to give its
 * distance left; time is scaled by the path's average seconds per meter.
 */
package com.amap.sctx.driver.navi;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.core.proxy.ProxyConfig;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.RoutePathInfo;
import com.amap.sctx.core.routeinfo.RouteSection;
import com.amap.sctx.core.routeinfo.TrafficStatus;
import com.amap.sctx.core.waypoint.Waypoint;
import com.amap.sctx.driver.DriverLog;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waypoint.WayPointManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 导航工具：按订单状态发起算路、解析导航路线（点串、分段、路况）、备选路线与选路、途经点剩余距离时间
 */
public class NaviUtils {
    private static final String TAG = "NaviUtils";
    // 路况未知：替身导航没有路况数据
    private static final int TRAFFIC_UNKNOWN = 0;

    /**
     * Only writes an info log line; it sets nothing up.
     */
    public static void init(Context context, String orderId, int orderState) {
        DriverLog.log(1, true, false, TAG, orderId, orderState, "init", "导航工具初始化");
    }

    /**
     * Options the engine needs before each calculation: multiple-route mode and the order element.
     */
    public static void applyNaviOptions(AMapNavi navi, DriverParams params, boolean nearbyMode) {
        if (navi == null || params == null) {
            return;
        }
        // Set on every call, so a later params object with the mode off turns it off again.
        navi.setMultipleRouteNaviMode(params.multipleRouteMode);
        if (params.tsapiElement != null) {
            navi.setOnlineCarHailingXML(params.tsapiElement.toString());
        }
        DriverLog.log(1, true, false, TAG, params.orderId, params.orderState, "applyNaviOptions",
                "设置导航参数, 多路线：" + params.multipleRouteMode + ", 就近模式：" + nearbyMode);
    }

    /**
     * Calculates the route of the order state from the driver's position (the engine's last fix
     * when none is known yet): to the pick-up point in states 1 and 2, to the destination in state
     * 3, through the waypoints not yet arrived at. forward false is the calculation back to a
     * waypoint that was passed without being served, which the caller has marked not arrived.
     * The asking controller hears of the result from the engine, like of every other.
     */
    public static void calculateRoute(AMapNavi navi, DriverParams params, WayPointManager wayPointManager,
                                      DriverRouteController controller, boolean forward, boolean nearbyMode) {
        // Keeps the manager's order and skips waypoints that are arrived or have no position: A
        // arrived, then B and C, gives [B, C]. A null manager means no waypoints.
        List<NaviLatLng> wayPoints = new ArrayList<>();
        if (wayPointManager != null) {
            for (Waypoint wayPoint : wayPointManager.getWayPoints()) {
                if (!wayPoint.isArrived() && wayPoint.getPosition() != null) {
                    wayPoints.add(toNavi(wayPoint.getPosition()));
                }
            }
        }
        calculate(navi, params, wayPoints, "calculateRoute",
                "forward: " + forward + ", 就近模式：" + nearbyMode);
    }

    /**
     * The route of the driver role (set by setDriverRole): straight to the target of the order
     * state, without waypoints.
     */
    public static void calculateDriverRoleRoute(AMapNavi navi, DriverParams params, DriverRouteController controller,
                                                boolean frontEnd) {
        // An empty list, so no waypoint reaches the engine even if the order has some.
        calculate(navi, params, new ArrayList<NaviLatLng>(), "calculateDriverRoleRoute",
                "frontEnd: " + frontEnd);
    }

    /**
     * Returns the engine's answer from calculateDriveRoute, or false when navi or params is
     * missing.
     */
    private static boolean calculate(AMapNavi navi, DriverParams params, List<NaviLatLng> wayPoints, String method, String detail) {
        if (navi == null || params == null) {
            return false;
        }
        // Without a target the engine reports the failure to its listeners like any other.
        Poi target = params.orderState == 3 ? params.endPoi : params.startPoi;
        // The missing target is only logged at warn level; the request still goes out with a null
        // end.
        if (target == null || target.getCoordinate() == null) {
            DriverLog.log(2, true, false, TAG, params.orderId, params.orderState, method,
                    "算路终点为空！！");
        }
        NaviLatLng end = target != null && target.getCoordinate() != null ? toNavi(target.getCoordinate()) : null;
        NaviLatLng start = params.lastPosition != null ? toNavi(params.lastPosition) : null;
        // The label ties the result to the state that asked for it (see isLabelIdMatch).
        navi.setLabelId(params.orderId + "_" + params.orderState);
        // The action chosen at an intersection (selectRouteIntersection) goes with the order
        // element while the intersection info is valid.
        if (params.tsapiElement != null) {
            params.tsapiElement.setIntersection(ProxyConfig.getInstance().getSelectedIntersection());
            navi.setOnlineCarHailingXML(params.tsapiElement.toString());
        }
        DriverLog.log(1, true, false, TAG, params.orderId, params.orderState, method,
                "发起算路, 起点：" + start + ", 终点：" + end + ", 途经点：" + wayPoints.size()
                        + ", 策略：" + params.strategyLevel + ", " + detail);
        return navi.calculateDriveRoute(start, end, wayPoints, params.strategyLevel,
                AMapNavi.CALC_ROUTE);
    }

    /**
     * Starts navigation on the calculated route of the current state. Without one, the route is
     * calculated first, and the controller starts navigation when the result arrives.
     */
    public static void startNavi(Context ctx, INaviInfoCallback callback, DriverRouteManager.NaviParams naviParams,
                                 AMapNavi navi, DriverParams params, WayPointManager wayPointManager,
                                 boolean nearbyMode, AMapCarInfo carInfo, boolean routeCalculated, String labelId) {
        if (navi == null || params == null) {
            return;
        }
        // Set before either branch, so a recalculation also uses this vehicle.
        if (carInfo != null) {
            navi.setCarInfo(carInfo);
        }
        // Navigation starts only on a path labelled for this state. If the state moved from 1 to 3
        // and the engine still holds the path labelled orderId_1 while labelId is orderId_3, the
        // route is recalculated instead.
        if (routeCalculated && isLabelIdMatch(navi.getNaviPath(), labelId)) {
            navi.startNavi(params.naviType);
        } else {
            // No controller and forward true: a plain calculation toward the current target.
            calculateRoute(navi, params, wayPointManager, null, true, nearbyMode);
        }
    }

    /**
     * Path id, route points, sections and traffic of the path. The remaining distance and time are
     * left to the caller, which keeps them for some paths.
     */
    public static void fillRouteInfo(AMapNaviPath path, RouteInfo routeInfo) {
        if (path == null || routeInfo == null) {
            return;
        }
        // Fresh lists replace whatever the route info held, so earlier sections or traffic do not
        // linger.
        List<LatLng> points = new ArrayList<>();
        List<TrafficStatus> trafficStatuses = new ArrayList<>();
        List<RouteSection> sections = new ArrayList<>();
        parseRoute(path, points, trafficStatuses, sections);
        routeInfo.setNaviPathId(path.getPathid());
        routeInfo.setRoutePoints(points);
        routeInfo.setSections(sections);
        routeInfo.setTrafficStatuses(trafficStatuses);
    }

    /**
     * Fills the lists given (any may be null): the path's points, and for each step (one leg
     * between consecutive points) its section and its traffic with the leg's length.
     */
    public static void parseRoute(AMapNaviPath path, List<LatLng> points, List<TrafficStatus> trafficStatuses,
                                  List<RouteSection> sections) {
        if (path == null || path.getCoordList() == null) {
            return;
        }
        List<NaviLatLng> coords = path.getCoordList();
        // n coordinates give n points but only n - 1 sections and traffic entries, one per leg.
        // For example, A, B, C with legs of 120.4 m and 80.6 m give sections starting at 0 and 1
        // and traffic (0, 120) and (0, 81). One coordinate gives a point and nothing else.
        for (int i = 0; i < coords.size(); i++) {
            if (points != null) {
                points.add(toLatLng(coords.get(i)));
            }
            // The last point starts no leg, so the loop ends before legLength would read past the
            // list.
            if (i == coords.size() - 1) {
                break;
            }
            if (sections != null) {
                RouteSection section = new RouteSection();
                section.startIndex = i;
                sections.add(section);
            }
            if (trafficStatuses != null) {
                trafficStatuses.add(new TrafficStatus(TRAFFIC_UNKNOWN, (int) Math.round(legLength(coords, i))));
            }
        }
    }

    /**
     * The step of the path that a location matched onto the path lies on; -1 for an unmatched
     * location or without a path.
     */
    public static int getSectionIndex(AMapNaviLocation location, AMapNaviPath path) {
        if (location == null || path == null || !location.isMatchNaviPath() || location.getCoord() == null) {
            return -1;
        }
        List<LatLng> line = new ArrayList<>();
        parseRoute(path, line, null, null);
        // The path's points are rebuilt on every call, so the cost grows with the path length.
        Pair<Integer, LatLng> nearest = SpatialRelationUtil.calShortestDistancePoint(line, toLatLng(location.getCoord()));
        // With fewer than two points there is no step to return.
        if (nearest == null || line.size() < 2) {
            return -1;
        }
        // Clamped to the last step, size - 2: with 5 points the steps are 0 to 3, so an index of 4
        // becomes 3.
        return Math.min(nearest.first, line.size() - 2);
    }

    /**
     * Step and link where guidance is: {curStep, curLink}; null without a path.
     */
    public static int[] getLinkIndexes(AMapNaviPath path, int curStep, int curLink) {
        if (path == null) {
            return null;
        }
        return new int[]{curStep, curLink};
    }

    /**
     * A path that the caller calculated carries the label set for its order state; any other
     * label marks a stale result.
     */
    public static boolean isLabelIdMatch(AMapNaviPath path, String labelId) {
        // TextUtils.equals treats two null labels as equal, so a path without a label matches a
        // null labelId.
        return path != null && TextUtils.equals(path.getLabelId(), labelId);
    }

    // The route of a new state is calculated shortly after the state is set: it is looked for
    // every PATH_CHECK_INTERVAL ms, PATH_MAX_CHECKS times.
    private static final long PATH_CHECK_INTERVAL = 500L;
    /**
     * The first check runs at once, and each miss schedules the next until count reaches 20. That
     * makes 21 checks, the last 10000 ms after the start; after that the task never runs and
     * nothing is reported.
     */
    private static final int PATH_MAX_CHECKS = 20;

    /**
     * Hands the engine's path to the task on the handler's thread once it carries the label.
     */
    public static void whenPathCalculated(final Handler handler, final AMapNavi navi, final String labelId,
            final PathTask task) {
        // The task runs on the handler's thread. Removing the handler's callbacks stops the
        // polling, which is how callers drop the wait for an older state.
        checkPath(handler, navi, labelId, task, 0);
    }

    private static void checkPath(final Handler handler, final AMapNavi navi, final String labelId,
            final PathTask task, final int count) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The engine is asked afresh each time, so a path calculated between checks is
                // picked up at the next one.
                AMapNaviPath path = navi != null ? navi.getNaviPath() : null;
                if (isLabelIdMatch(path, labelId)) {
                    task.run(path);
                } else if (count < PATH_MAX_CHECKS) {
                    checkPath(handler, navi, labelId, task, count + 1);
                }
            }
        }, count == 0 ? 0L : PATH_CHECK_INTERVAL);
    }

    public interface PathTask {
        void run(AMapNaviPath path);
    }

    /**
     * The paths of the last calculation, for the driver to choose from; null when there are none.
     */
    public static List<NaviPathInfo> getNaviPathInfos(AMapNavi navi) {
        if (navi == null) {
            return null;
        }
        // One entry per engine path, in the map's iteration order; an empty map gives null, not an
        // empty list.
        Map<Integer, AMapNaviPath> paths = navi.getNaviPaths();
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        List<NaviPathInfo> infos = new ArrayList<>();
        for (AMapNaviPath path : paths.values()) {
            infos.add(new NaviPathInfo(path.getPathid(), path.getStrategy(), path.getAllLength(), path.getAllTime()));
        }
        return infos;
    }

    /**
     * The backup paths other than the current one, with their time and distance.
     */
    public static List<RoutePathInfo> buildBackupRoutes(AMapNaviPath current, NaviPath[] paths) {
        List<RoutePathInfo> routes = new ArrayList<>();
        // Unlike getNaviPathInfos, having no paths gives an empty list, never null.
        if (paths == null) {
            return routes;
        }
        for (NaviPath path : paths) {
            // Skips null entries and the path with the current id: with ids 12, 13 and 14 and
            // current 12, the result holds 13 and 14. A null current keeps every path.
            if (path == null || (current != null && path.getPathId() == current.getPathid())) {
                continue;
            }
            RoutePathInfo info = new RoutePathInfo();
            // Ids become decimal strings, the form selectRoute parses back.
            info.setRouteId(String.valueOf(path.getPathId()));
            info.setEstimatedTime(path.getAllTime());
            info.setDistance(path.getAllLength());
            routes.add(info);
        }
        return routes;
    }

    /**
     * Makes the path with this id the navigation path. False for an id that is not a number, not
     * among the engine's paths, or the path already in use.
     */
    public static boolean selectRoute(AMapNavi navi, String routeId) {
        if (navi == null || TextUtils.isEmpty(routeId)) {
            return false;
        }
        int id;
        try {
            // "13" becomes 13; "abc", or a number too large for an int, throws and gives false.
            id = Integer.parseInt(routeId);
        } catch (NumberFormatException e) {
            return false;
        }
        AMapNaviPath current = navi.getNaviPath();
        // Choosing the path already in use returns false without asking the engine.
        if (current != null && current.getPathid() == id) {
            return false;
        }
        return navi.selectRouteId(id);
    }

    /**
     * Remaining distance and time of each waypoint on the current path, from the guidance of the
     * current step; a waypoint behind the current step has 0 left.
     */
    public static void updateWayPointStatus(AMapNavi navi, int curStep, int curStepRetainTime,
                                            int curStepRetainDistance, WayPointManager wayPointManager,
                                            DriverParams params, RouteInfo routeInfo) {
        // updateRemains takes distance before time, the reverse of this method's parameter order.
        updateRemains(navi != null ? navi.getNaviPath() : null, wayPointManager, curStep, curStepRetainDistance,
                curStepRetainTime);
    }

    /**
     * Remaining distance and time of each waypoint from the start of a newly drawn path.
     */
    public static void updateWayPointSegments(AMapNavi navi, AMapNaviPath path, List<LatLng> routeLatLngs,
                                              DriverParams params, WayPointManager wayPointManager,
                                              RouteInfo routeInfo) {
        // The path needs at least one leg so its first leg can be measured.
        if (path == null || path.getCoordList() == null || path.getCoordList().size() < 2) {
            return;
        }
        double firstLeg = legLength(path.getCoordList(), 0);
        // A new path is treated as guidance at step 0 with the whole first leg left. For example,
        // a 150 m first leg on a 3000 m, 600 s path gives 150 m and 30 s for that step.
        updateRemains(path, wayPointManager, 0, (int) Math.round(firstLeg),
                (int) Math.round(firstLeg * secondsPerMeter(path)));
    }

    private static void updateRemains(AMapNaviPath path, WayPointManager wayPointManager, int curStep,
                                      int stepRetainDistance, int stepRetainTime) {
        if (path == null || path.getCoordList() == null || wayPointManager == null) {
            return;
        }
        List<NaviLatLng> coords = path.getCoordList();
        for (Waypoint wayPoint : wayPointManager.getWayPoints()) {
            // Waypoint k of the path is point k + 1, the end of step k.
            int step = indexOf(coords, wayPoint.getPosition()) - 1;
            // indexOf never returns 0, so a negative step means the waypoint is not on the path;
            // it then keeps the distance and time it had.
            if (step < 0) {
                continue;
            }
            // A waypoint that ends a step before the current one is already behind the driver.
            if (step < curStep) {
                wayPoint.setRemainDistance(0);
                wayPoint.setRemainTime(0);
                continue;
            }
            double beyond = 0;
            // Adds the legs after the current step up to the waypoint's step; when the two are
            // equal the loop is empty and only the step's remainder counts. For example, a
            // waypoint at point 2 (step 1), with the current step 0 having 40 m left and leg 1
            // measuring 100 m, gives 140 m.
            for (int i = curStep + 1; i <= step; i++) {
                beyond += legLength(coords, i);
            }
            wayPoint.setRemainDistance(stepRetainDistance + (int) Math.round(beyond));
            // The time left on the current step is taken from guidance as given, but the later
            // legs are timed at the path's average speed.
            wayPoint.setRemainTime(stepRetainTime + (int) Math.round(beyond * secondsPerMeter(path)));
        }
    }

    private static double secondsPerMeter(AMapNaviPath path) {
        // Average seconds per meter over the whole path, e.g. 600 s over 3000 m is 0.2; a zero
        // length gives 0 rather than dividing by zero.
        return path.getAllLength() > 0 ? (double) path.getAllTime() / path.getAllLength() : 0;
    }

    /**
     * Whether a fix lies farther than the given distance (meters) from the route end.
     */
    public static boolean isPassedDestination(LatLng position, int locationType, LatLng end, int distance) {
        if (position == null || end == null) {
            return false;
        }
        // Straight-line distance, strictly greater: with a distance of 200, a fix 250 m away is
        // past and one exactly 200 m away is not. A null position or end is never past.
        return AMapUtils.calculateLineDistance(position, end) > distance;
    }

    /**
     * The path's points as "lon,lat;lon,lat;...", the form host requests carry a route in.
     */
    public static String toPointsText(AMapNaviPath path) {
        StringBuilder text = new StringBuilder();
        if (path != null && path.getCoordList() != null) {
            for (NaviLatLng c : path.getCoordList()) {
                // A separator goes before every point but the first, so there is no trailing
                // semicolon; without a path or coordinates the text is empty.
                text.append(text.length() > 0 ? ";" : "").append(c.getLongitude()).append(',').append(c.getLatitude());
            }
        }
        return text.toString();
    }

    // 途经点在路线点串中的下标（首点与末点除外），-1 为不在路线上
    private static int indexOf(List<NaviLatLng> coords, LatLng position) {
        if (position == null) {
            return -1;
        }
        for (int i = 1; i < coords.size() - 1; i++) {
            NaviLatLng c = coords.get(i);
            // Both coordinates must be exactly equal, so a waypoint off the path point by any
            // amount is not found, and the first matching point wins.
            if (c.getLatitude() == position.latitude && c.getLongitude() == position.longitude) {
                return i;
            }
        }
        return -1;
    }

    private static double legLength(List<NaviLatLng> coords, int step) {
        // Step k is the leg from point k to point k + 1, so step must be at most size - 2.
        return AMapUtils.calculateLineDistance(toLatLng(coords.get(step)), toLatLng(coords.get(step + 1)));
    }

    private static NaviLatLng toNavi(LatLng latLng) {
        return new NaviLatLng(latLng.latitude, latLng.longitude);
    }

    private static LatLng toLatLng(NaviLatLng latLng) {
        return new LatLng(latLng.getLatitude(), latLng.getLongitude());
    }
}
