/*
 * Keeps an order's waypoints in route order, with an optional display name for each, filled from
 * one of three setters that each clear everything first. add turns each input into a new Waypoint,
 * appends it and records its name under that exact object. Readers get the positions or names in
 * list order, the first waypoint not yet arrived, and whether a waypoint is still pending. Arrival
 * is read from the Waypoint objects and is never set here.
 */
package com.amap.sctx.driver.waypoint;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.core.waypoint.Waypoint;
import com.amap.sctx.core.waypoint.WaypointItem;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.overlay.SCTXRouteOverlay;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 途经点管理：订单的途经点（按路线顺序）、显示名称与到达状态
 */
public class WayPointManager {
    // Live list: getWayPoints hands it out, so a waypoint the controller removes from it is gone here too.
    private final List<Waypoint> wayPoints = new CopyOnWriteArrayList<>();
    /**
     * Keyed by object identity rather than equality, so two waypoints at the same position keep
     * separate names, and removeWayPoint drops only the name of the one it removes.
     */
    private final Map<Waypoint, String> names = new IdentityHashMap<>();

    public WayPointManager(List<WayPointInfo> infos) {
        if (infos != null) {
            for (WayPointInfo info : infos) {
                // Entries are not skipped on this path, so each must be non-null, since add reads
                // it directly.
                add(info, null);
            }
        }
    }

    /**
     * Car-sharing waypoints. The order's passenger items are rebuilt from them: one per user, on
     * board (status 1) when the user has no pick-up waypoint (type 0) left, else waiting (0).
     */
    public synchronized void setWayPointInfos(List<WayPointInfo> infos, DriverParams params,
                                              SCTXRouteOverlay overlay) {
        clear();
        if (infos == null) {
            return;
        }
        // Insertion order follows the first appearance of each user id, which fixes the order of
        // the rebuilt passenger items.
        Map<String, Integer> users = new LinkedHashMap<>();
        for (WayPointInfo info : infos) {
            if (info == null || info.getPosition() == null) {
                continue;
            }
            add(info, null);
            String userId = info.getUserId();
            if (userId != null && !userId.isEmpty()) {
                Integer status = users.get(userId);
                // For example, a user's entries of type 1 then type 0 give 1 then 0. Types 0 then
                // 1 give 0 and stay 0, since an earlier 0 is kept. Only a user with no type-0
                // entry ends as 1.
                users.put(userId, info.getType() == 0 || (status != null && status == 0) ? 0 : 1);
            }
        }
        if (params != null) {
            List<WaypointItem> items = new ArrayList<>();
            for (Map.Entry<String, Integer> user : users.entrySet()) {
                WaypointItem item = new WaypointItem(user.getKey());
                item.setStatus(user.getValue());
                items.add(item);
            }
            // The whole item list is replaced, so users missing from infos lose their items. With
            // null infos the method returns before this point, and params keeps its old list.
            params.waypoints = items;
        }
    }

    // 普通途经点：POI 的名称作为显示信息
    public synchronized void setWayPointPois(List<Poi> pois) {
        clear();
        if (pois != null) {
            for (Poi poi : pois) {
                if (poi != null && poi.getCoordinate() != null) {
                    add(new WayPointInfo(0, null, poi.getCoordinate()), poi.getName());
                }
            }
        }
    }

    public synchronized void setWayPointLatLngs(List<LatLng> latLngs) {
        clear();
        if (latLngs != null) {
            for (LatLng latLng : latLngs) {
                if (latLng != null) {
                    add(new WayPointInfo(0, null, latLng), null);
                }
            }
        }
    }

    private void add(WayPointInfo info, String name) {
        Waypoint wayPoint = new Waypoint(info.getType(), info.getUserId(), info.getPosition());
        wayPoints.add(wayPoint);
        names.put(wayPoint, name);
    }

    public synchronized void clear() {
        wayPoints.clear();
        names.clear();
    }

    /**
     * The first waypoint at this position is removed; false when there is none.
     */
    public synchronized boolean removeWayPoint(LatLng position) {
        // The copy-on-write list is iterated as a snapshot, so removing inside the loop is
        // allowed. position must be non-null, and matching uses LatLng.equals, so only an exact
        // coordinate counts.
        for (Waypoint wayPoint : wayPoints) {
            if (position.equals(wayPoint.getPosition())) {
                wayPoints.remove(wayPoint);
                names.remove(wayPoint);
                return true;
            }
        }
        return false;
    }

    public List<Waypoint> getWayPoints() {
        return wayPoints;
    }

    public int getWayPointCount() {
        return wayPoints.size();
    }

    public List<LatLng> getWayPointLatLngs() {
        List<LatLng> latLngs = new ArrayList<>();
        for (Waypoint wayPoint : wayPoints) {
            latLngs.add(wayPoint.getPosition());
        }
        return latLngs;
    }

    /**
     * The display name of each waypoint, in the order of getWayPoints (null where none was given).
     */
    public synchronized List<String> getWayPointDisplayInfo() {
        List<String> infos = new ArrayList<>();
        for (Waypoint wayPoint : wayPoints) {
            infos.add(names.get(wayPoint));
        }
        return infos;
    }

    /**
     * The waypoint being reached: the first one, in route order, not yet marked arrived.
     */
    public Waypoint getArrivedWayPoint() {
        for (Waypoint wayPoint : wayPoints) {
            if (!wayPoint.isArrived()) {
                return wayPoint;
            }
        }
        return null;
    }

    /**
     * Still to be served: in the list and not marked arrived.
     */
    public boolean isWayPointPending(Waypoint wayPoint) {
        // A waypoint that removeWayPoint or a setter's clear has dropped from the list is not
        // pending, even when it was never marked arrived.
        return wayPoint != null && !wayPoint.isArrived() && wayPoints.contains(wayPoint);
    }
}
