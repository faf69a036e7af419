/*
 * Robolectric tests of DriverRouteController's data features: car-sharing passengers by polling
 * and by push, forbidden-parking areas and history accidents, route intersections, history points,
 * driver role, start time, and log uploads the host asks for by push. Each test builds its
 * controller with start, then moves the order with setState, which waits for a given running total
 * of route requests and for the car marker. Host data is staged under the test's own order id
 * before the state change that fetches it. Results are awaited because they arrive asynchronously.
 */
package com.amap.sctx.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.sctx.CarSharingUserInfo;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingAreaOptions;
import com.amap.sctx.driver.net.NetManager;
import com.amap.sctx.driver.routeintersection.RouteIntersectionInfo;
import com.amap.sctx.stubs.PushServer;
import com.amap.sctx.stubs.TsApiServer;
import com.amap.sctx.trace.SCTXTraceLocation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route controller's data jobs: car-sharing passengers, forbidden-parking areas and history
 * accidents, route intersections, history and role, the host's remote log upload. Same stand-ins
 * and places as DriverRouteControllerTest: the driver starts at 39.905, pick-up at 39.910, the
 * destination at 39.920, all on longitude 116.400.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRouteControllerDataTest extends RouteControllerFixture {
    // The engine is one per process: an order id of its own keeps another test's path out.
    private final String order = "order-" + System.nanoTime();

    // What the passenger callback heard: "position lat" and "sharing id@lat,id@lat".
    private final DriverRouteManager.PassengerInfoCallback passengers = new DriverRouteManager.PassengerInfoCallback() {
        public void onPassengerPositionChange(LatLng position) {
            events.add("position " + position.latitude);
        }

        public void onCarSharingPassengerPositionChange(List<CarSharingUserInfo> list) {
            StringBuilder b = new StringBuilder("sharing");
            for (CarSharingUserInfo info : list) {
                b.append(' ').append(info.getSubOrderId()).append('@').append(info.getLocation().latitude);
            }
            events.add(b.toString());
        }
    };

    /**
     * Each call makes a new controller with the fixture's settings and callback. A checked
     * exception from setOrderProperty becomes an AssertionError, and the driver's first fix is
     * reported at latitude 39.905.
     */
    private void start(int orderType, RouteOverlayOptions options) {
        controller = new DriverRouteController(app, map, options);
        controller.setDriverSettings(settings);
        controller.setRouteCallback(callback);
        try {
            controller.setOrderProperty(new OrderProperty(orderType, order), PICK_UP, END, "上车点", "目的地");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fix(39.905, true);
    }

    /**
     * routes is the running total of route requests, so the first state passes 1 and each later
     * state that routes passes one more.
     */
    private void setState(int state, int routes) throws Exception {
        controller.setOrderState(state);
        await(() -> count("route") == routes && marker("小车") != null);
    }

    // Forbidden-parking outlines, drawn in the colour the tests give.
    private List<Polyline> areaLines() {
        List<Polyline> lines = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            // Matches the stroke colour the area tests pass to ForbidParkingAreaOptions, which
            // leaves route lines out.
            if (line.getColor() == 0xFF00FF00) {
                lines.add(line);
            }
        }
        return lines;
    }

    private int naviWayPoints() {
        // Counts the waypoints of navi's current path.
        return navi.getNaviPath().getWayPoint().size();
    }

    @Test
    public void carSharingPassengersReachTheCallbackAndTheMapAndAPickedUpPassengerLeavesTheRoute() throws Exception {
        // Positions are polled on the upload interval: a short one brings the next poll within the wait.
        settings.setIntervalUploadDriverPosition(2000);
        // Order type 1 takes the car-sharing paths, and view mode 1 is set for the check below
        // that u1's polled position appears as a map marker.
        start(1, new RouteOverlayOptions().carSharingPassengerPositionViewMode(1));
        // Two type 0 waypoints, for u1 and u2, both lying between the driver and the pick-up.
        controller.setWayPoints(List.of(new WayPointInfo(0, "u1", new LatLng(39.907, 116.401)),
                new WayPointInfo(0, "u2", new LatLng(39.908, 116.401))));
        setState(1, 1);
        assertEquals(2, naviWayPoints());

        // Positions are staged under this order before polling is switched on with
        // setCarSharingCallback(true, ...).
        host.setPassengerPosition(order, 39.9101, 116.401);
        host.setSubOrderPosition(order, "u1", 39.9071, 116.401);
        controller.setCarSharingCallback(true, passengers);
        await(() -> events.contains("sharing null@39.9101 u1@39.9071"));
        assertTrue(events.contains("position 39.9101"));
        assertEquals(39.9071, marker("乘客 u1").getPosition().latitude, 1e-9);

        // Status 0 for u1 starts a new route that drops u1's waypoint and keeps u2's, and it gives
        // u1's item status 1.
        controller.changeUserStatus("u1", 0);
        await(() -> count("route") == 2);
        assertEquals(1, naviWayPoints());
        assertEquals(1, controller.getWaypointItems().get(0).getStatus());
    }

    @Test
    public void passengersByPushNeedCarSharingOnAndOnlyCarSharingOrdersChangeUserStatus() throws Exception {
        // A car-sharing order again, this time with a type 0 and a type 1 waypoint for the same
        // user, u1.
        start(1, new RouteOverlayOptions());
        controller.setWayPoints(List.of(new WayPointInfo(0, "u1", new LatLng(39.907, 116.401)),
                new WayPointInfo(1, "u1", new LatLng(39.915, 116.401))));
        setState(1, 1);
        // false leaves polling off, so the callback hears nothing, even though the push below
        // still places u1's marker.
        controller.setCarSharingCallback(false, passengers);
        // The command is sent only after the push link reports connected.
        await(() -> NetManager.getInstance().pushConnected);
        // Push command 0_3 carries one sub-order, whose location text puts longitude first:
        // 116.401,39.9072.
        push.send(PushServer.command("0_3", new JSONObject().put("subOrders", new org.json.JSONArray()
                .put(new JSONObject().put("subOrderId", "u1").put("location", "116.401,39.9072")))));
        await(() -> marker("乘客 u1") != null);
        assertTrue(events.stream().noneMatch(e -> e.startsWith("sharing") || e.startsWith("position")));

        // A drop-off (type 1) removes the passenger's item with the waypoint.
        controller.changeUserStatus("u1", 1);
        await(() -> count("route") == 2);
        assertEquals(1, naviWayPoints());
        assertTrue(controller.getWaypointItems().isEmpty());
        // An unknown user changes nothing but still asks for a route.
        controller.changeUserStatus("u9", 0);
        await(() -> count("route") == 3);
        assertEquals(1, naviWayPoints());
    }

    @Test
    public void customerOrdersIgnoreChangeUserStatus() throws Exception {
        // Order type 0: changeUserStatus must not start a route.
        start(0, new RouteOverlayOptions());
        setState(1, 1);
        controller.changeUserStatus("u1", 0);
        // Idling the main looper for a second and then sleeping 200 ms gives any route request the
        // call started time to be counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(200);
        assertEquals(1, count("route"));
    }

    @Test
    public void forbiddenParkingAreasAndHistoryAccidentsOfTheRouteComeFromTheHost() throws Exception {
        List<List<LatLng>> areas = new CopyOnWriteArrayList<>();
        List<List<LatLng>> accidents = new CopyOnWriteArrayList<>();
        start(0, new RouteOverlayOptions());
        // The switch is on before the first route, so that route's areas are fetched.
        controller.setForbidParkingAreaEnable(true);
        controller.setForbidParkingAreaOptions(new ForbidParkingAreaOptions().strokeColor(0xFF00FF00));
        controller.setForbidParkingAreaListener(list -> areas.addAll(list));
        controller.setHistoryAccidentListener(list -> accidents.add(list));
        setState(1, 1);
        await(() -> areas.size() == 1 && accidents.size() == 1);
        // The request sends the route from driver to pick-up as longitude,latitude pairs joined by
        // semicolons, each number in its shortest form, so 116.400 prints as 116.4.
        assertEquals("116.4,39.905;116.4,39.91", host.received("v1/sctx/forbidparkingarea").get(0).get("points"));
        // One area around the route's end, drawn closed in the options' colour; an accident midway.
        assertEquals(PICK_UP.latitude - TsApiServer.AREA_HALF_SIDE, areas.get(0).get(0).latitude, 1e-9);
        // 39.9075 is halfway between the driver at 39.905 and the pick-up at 39.910.
        assertEquals(39.9075, accidents.get(0).get(0).latitude, 1e-9);
        assertEquals(1, areaLines().size());
        // Five points: the four corners plus the first repeated to close the outline.
        assertEquals(5, areaLines().get(0).getPoints().size());

        controller.clearForbidParkingArea();
        controller.clearHistoryAccidentResult();
        assertTrue(areaLines().isEmpty());
    }

    @Test
    public void areasAndAccidentsFollowTheStateRouteAndAreasNeedTheSwitch() throws Exception {
        List<List<LatLng>> areas = new CopyOnWriteArrayList<>();
        List<List<LatLng>> accidents = new CopyOnWriteArrayList<>();
        start(0, new RouteOverlayOptions());
        controller.setForbidParkingAreaOptions(new ForbidParkingAreaOptions().strokeColor(0xFF00FF00));
        controller.setForbidParkingAreaListener(list -> areas.addAll(list));
        controller.setHistoryAccidentListener(list -> accidents.add(list));
        // The area switch stays off here, so the first route fetches accidents only.
        setState(1, 1);
        await(() -> accidents.size() == 1);
        assertTrue(host.received("v1/sctx/forbidparkingarea").isEmpty());

        // Turning the switch on after the route is in fetches areas for that route.
        controller.setForbidParkingAreaEnable(true);
        await(() -> areas.size() == 1);
        // Waiting asks for nothing and clears what was drawn; the trip asks again once its route is in.
        controller.setOrderState(2);
        assertTrue(areaLines().isEmpty());
        // State 3 plans the second route, to the destination, and both kinds of data are fetched
        // again for it.
        setState(3, 2);
        await(() -> areas.size() == 2 && accidents.size() == 2);
        // This area surrounds END: its third corner lies AREA_HALF_SIDE north of the destination.
        assertEquals(END.latitude + TsApiServer.AREA_HALF_SIDE, areas.get(1).get(2).latitude, 1e-9);
        assertEquals(2, host.received("v1/sctx/historyaccident").size());

        assertEquals(1, areaLines().size());
        // Turning the switch off removes the drawn outline at once, with no wait.
        controller.setForbidParkingAreaEnable(false);
        assertTrue(areaLines().isEmpty());
    }

    @Test
    public void aChosenIntersectionGoesWithTheNextRouteUntilTheDriverLeavesIt() throws Exception {
        List<RouteIntersectionInfo> infos = new CopyOnWriteArrayList<>();
        // Staged before the first route: the current link runs from 39.905 to 39.906, and its one
        // next action, payload side-road, is the default.
        host.setRouteIntersection(order, new JSONObject("{\"currLoc\":{\"payload\":\"main\",\"points\":"
                + "\"116.4,39.905;116.4,39.906\"},\"nextActions\":[{\"type\":\"1\",\"payload\":\"side-road\","
                + "\"title\":\"辅路\"}],\"defActionIdx\":0}"));
        start(0, new RouteOverlayOptions());
        controller.setRouteIntersectionListener(infos::add);
        setState(1, 1);
        await(() -> infos.size() == 1);
        assertEquals("辅路", infos.get(0).getNextActions().get(0).getTitle());
        // Fetching the intersection alone does not put it in the route request.
        assertFalse(navi.getOnlineCarHailingXML().contains("intersection="));

        // Choosing by payload starts a second route whose request carries the choice.
        controller.selectRouteIntersection("side-road");
        await(() -> count("route") == 2);
        assertTrue(navi.getOnlineCarHailingXML().contains("intersection=\"side-road\""));

        // Within 100 m of the intersection's link it holds; beyond, it is gone.
        fix(39.9068, false);
        assertEquals(1, infos.size());
        // 0.0015 degrees is roughly 167 m, beyond 100 m, so an invalid info follows.
        fix(39.9075, false);
        await(() -> infos.size() == 2);
        assertFalse(infos.get(1).isValid);
        // The next route goes without the dropped intersection.
        controller.reCalculateRoute();
        await(() -> count("route") == 3);
        assertFalse(navi.getOnlineCarHailingXML().contains("intersection="));
    }

    @Test
    public void historyPointsRoleAndStartTimeShapeTheRoute() throws Exception {
        start(0, new RouteOverlayOptions());
        // This overload adds one waypoint, at 39.907, to the pick-up and destination.
        controller.setOrderProperty(new OrderProperty(0, order), new Poi("上车点", PICK_UP, "p1"),
                new Poi("目的地", END, "p2"), List.of(new Poi("途经点", new LatLng(39.907, 116.401), "w1")));
        // One history point at 39.904 with speed 8, which the route request carries as speed 8.0.
        controller.setHistoryPoints(List.of(new SCTXTraceLocation(39.904, 116.4, 8, 0, 1000L)));
        // With the inner record switch on, navi receives the key the assertion names.
        controller.setInnerOptRecordEnable(true);
        controller.setDriverRole(1);
        // A start time one minute back, which the trip route's info reports unchanged.
        long start = System.currentTimeMillis() - 60000L;
        controller.setRouteStartTime(start);
        setState(1, 1);
        // Role 1 drives straight to the pick-up, without the waypoints.
        assertEquals(0, naviWayPoints());
        assertTrue(navi.getOnlineCarHailingXML().contains("<point lat=\"39.904\" lng=\"116.4\" speed=\"8.0\""));
        assertEquals("GXTBTKQ", navi.getInnerOptRecordKey());
        setState(3, 2);
        assertEquals(start, controller.getRouteInfo().getStartTime());

        controller.setDriverRole(0);
        // Back in role 0, the third route includes the waypoint.
        setState(1, 3);
        assertEquals(1, naviWayPoints());
    }

    // The reports of the log uploads the host asked for, by push, for stored logs up to tm.
    private List<String> askForLogs(String netLimit, long startTime, int reports) throws Exception {
        // tm is set beside the command's data rather than inside it, and it comes back as eTime in
        // the report tag.
        push.send(PushServer.command("dt_applog", new JSONObject().put("netLimit", netLimit).put("sTime", startTime))
                .put("tm", 4102444800000L));
        // Reports accumulate over a test, so a second call waits for the total count and returns
        // every level so far.
        await(() -> host.received("v1/push/log").size() == reports);
        List<String> levels = new ArrayList<>();
        for (Map<String, String> report : host.received("v1/push/log")) {
            levels.add(report.get("level"));
        }
        return levels;
    }

    @Test
    public void theHostsLogRequestUploadsTheStoredLogsAndIsAnswered() throws Exception {
        start(0, new RouteOverlayOptions());
        await(() -> NetManager.getInstance().pushConnected);
        // An sTime of 1 takes in every stored log, so the files are uploaded in chunks and the
        // report's level is 1.
        assertEquals(List.of("1"), askForLogs("ALL", 1L, 1));
        assertTrue(host.hits("v1/log/chunk") > 0);
        Map<String, String> report = host.received("v1/push/log").get(0);
        // The tag echoes the request's netLimit and sTime, with tm as eTime, in that key order.
        assertEquals(new JSONObject().put("netLimit", "ALL").put("sTime", 1L).put("eTime", 4102444800000L).toString(),
                report.get("tag"));
    }

    @Test
    public void aLogRequestReportsNoFilesAndAWifiOnlyRequestOffWifi() throws Exception {
        start(0, new RouteOverlayOptions());
        await(() -> NetManager.getInstance().pushConnected);
        // A start time just below tm finds no stored file, which is reported as level 3.
        assertEquals(List.of("3"), askForLogs("ALL", 4102444700000L, 1));
        // A WIFI-only request made off wifi is reported as 4, after the earlier 3.
        assertEquals(List.of("3", "4"), askForLogs("WIFI", 1L, 2));
        // Neither request uploaded a chunk.
        assertEquals(0, host.hits("v1/log/chunk"));
    }
}
