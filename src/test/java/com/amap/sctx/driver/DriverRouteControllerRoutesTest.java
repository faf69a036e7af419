package com.amap.sctx.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.sctx.OnceOverSpeedInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.WaitPassengerGuideRenderOptions;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.driver.net.NetManager;
import com.amap.sctx.stubs.PushServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Over-speed events, waypoints and pick-up, route choice and restores, relay orders: the route
 * controller as a caller uses it, with the navigation, map and host stand-ins (as in
 * DriverRouteControllerTest). Pick-up at 39.910, destination at 39.920, waypoint at 39.907, all on
 * longitude 116.400; the driver starts at 39.905. The engine's speed limit is 60 km/h.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRouteControllerRoutesTest extends RouteControllerFixture {
    private static final String ORDER = "order-1";
    /**
     * The waypoint lies between the start at 39.905 and pick-up at 39.910, so a route through it
     * runs in one direction: 39.905, 39.907, 39.91.
     */
    private static final LatLng WAY = new LatLng(39.907, 116.400);

    /**
     * Settings and callback are set before the order, and the first fix comes last, so the route
     * computed on a later state change starts at 39.905.
     */
    private void start(int orderType, RouteOverlayOptions options, List<Poi> wayPoints) throws Exception {
        controller = new DriverRouteController(app, map, options);
        controller.setDriverSettings(settings);
        controller.setRouteCallback(callback);
        controller.setOrderProperty(new OrderProperty(orderType, ORDER), new Poi("上车点", PICK_UP, null),
                new Poi("目的地", END, null), wayPoints);
        fix(39.905);
    }

    /**
     * State 1 makes the controller calculate, draw and upload the pick-up route; the wait ends
     * only when all three have happened.
     */
    private void pickUp() throws Exception {
        controller.setOrderState(1);
        // Drawn and uploaded: a position upload queued meanwhile gives way to the route upload.
        await(() -> count("route") == 1 && !map.getPolylines().isEmpty() && !uploads("points").isEmpty());
    }

    /**
     * Moves the device clock 1100 ms before each fix, so consecutive fixes are more than a second
     * apart, and reports a speed of zero.
     */
    private void fix(double lat) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        fix(lat, 0);
    }

    // A device fix at the clock's time, to the location service and the navigation engine.
    private void fix(double lat, float metersPerSecond) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(116.400);
        fix.setAccuracy(5);
        fix.setSpeed(metersPerSecond);
        // The fix time comes from the shadowed device clock, the same clock tick advances, so fix
        // times and ticks line up.
        fix.setTime(ShadowSystem.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        navi.updateLocation(new AMapLocation(fix));
    }

    // One over-speed tick (one second) after a fix at this speed (km/h); lat 0 gives no new fix.
    private void tick(double lat, float kmh) {
        if (lat != 0) {
            // km/h to m/s: 90 / 3.6 gives 25 m/s.
            fix(lat, kmh / 3.6F);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Idling the task thread's looper after the clock moves runs whatever the controller had
        // timed to fall within that second.
        shadowOf(taskLooper()).idle();
    }

    private void ticks(int n, double lat, float kmh) {
        for (int i = 0; i < n; i++) {
            // Each fix lies 0.0001 degrees (about 11 m) north of the one before, so the car keeps
            // moving; ticks(4, 39.9052, 90) sends fixes at 39.9052 to 39.9055.
            tick(lat + i * 0.0001, kmh);
        }
    }

    // The looper of the controller's task thread (the newest one alive).
    private static Looper taskLooper() {
        HandlerThread task = null;
        // Threads from earlier tests may still be alive under the same name, so the highest thread
        // id, the most recently created, is taken to be this controller's.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("DriverControllerTaskThread") && t.isAlive()
                    && (task == null || t.getId() > task.getId())) {
                task = (HandlerThread) t;
            }
        }
        return task.getLooper();
    }

    // Lets the controller's threads run for half a second of device time.
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 50 ms give 500 ms of main-looper time; the real 10 ms sleeps give the
            // controller's own threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    // The points of the drawn route (the first polyline) as "lat lng".
    private List<String> route() {
        List<String> points = new ArrayList<>();
        List<Polyline> lines = map.getPolylines();
        for (LatLng p : lines.isEmpty() ? new ArrayList<LatLng>() : lines.get(0).getPoints()) {
            // Rounding to five decimals makes the printed values compact, so 39.910 prints as
            // "39.91" and 116.400 as "116.4", which is how the expected lists are written.
            points.add(Math.round(p.latitude * 1e5) / 1e5 + " " + Math.round(p.longitude * 1e5) / 1e5);
        }
        return points;
    }

    // Whether the passenger was sent a route result with this code.
    private boolean told(int code) {
        // The result is JSON nested as an escaped string inside the socket message, so its quote
        // shows up as backslash-quote before the code.
        return socket.messages().stream().anyMatch(m -> m.contains("errcode\\\":" + code));
    }

    private void awaitLinks() throws InterruptedException {
        // Push commands are only sent after both the push link and the connection NetManager
        // reports are up, or the commands could be lost.
        await(() -> NetManager.getInstance().pushConnected && NetManager.getInstance().isConnected());
    }

    @Test
    public void fiveTicksOverTheLimitAndFiveBackUnderMakeOneOverSpeedEvent() throws Exception {
        start(0, new RouteOverlayOptions(), null);
        pickUp();
        controller.setForeground(true);
        // Running the task looper once lets the foreground switch take effect before the first
        // tick.
        shadowOf(taskLooper()).idle();
        // Above 60 * 1.2 = 72 km/h. Samples are timed by the wall clock, ticks by the device clock.
        long t0 = System.currentTimeMillis();
        // The event starts with this first fix, so its start time falls between t0 and t1, and its
        // start position is 39.9051.
        tick(39.9051, 90);
        long t1 = System.currentTimeMillis();
        ticks(4, 39.9052, 90);
        // Five samples at 90 and five at 45 average to (5 × 90 + 5 × 45) / 10 = 67.5, so samples
        // under the limit that close the event also count toward the average.
        ticks(4, 39.9056, 45);
        long t9 = System.currentTimeMillis();
        tick(39.9060, 45);
        long t10 = System.currentTimeMillis();
        assertTrue(overSpeeds.isEmpty());
        // The event is reported one tick after the fifth sample under the limit, not on that
        // sample itself.
        tick(0, 0);
        await(() -> overSpeeds.size() == 1);
        OnceOverSpeedInfo info = overSpeeds.get(0);
        assertEquals(39.9051, info.startLatlng.latitude, 1e-7);
        assertEquals(39.9060, info.endLatlng.latitude, 1e-7);
        assertTrue(t0 <= info.startOverSpeedTime && info.startOverSpeedTime <= t1);
        // The duration runs from the first sample to the last, plus one tick of 1000 ms, so its
        // bounds use the sample times just inside and just outside the run.
        assertTrue(info.overSpeedDuration >= t9 - t1 + 1000 && info.overSpeedDuration <= t10 - t0 + 1000);
        assertEquals(67.5, info.averageSpeed, 0.01);
    }

    @Test
    public void shortRunsStaleFixesAndTheBackgroundEndNoEventAndTheToleranceMovesTheThreshold() throws Exception {
        start(0, new RouteOverlayOptions(), null);
        pickUp();
        controller.setOverSpeedTolerance(0.5F);
        assertEquals(0.5F, controller.getSpeedTolerance(), 0);
        controller.setForeground(true);
        shadowOf(taskLooper()).idle();
        // 90 km/h is not above 60 * 1.5. Going to the background drops an event begun.
        ticks(5, 39.9051, 95);
        controller.setForeground(false);
        shadowOf(taskLooper()).idle();
        controller.setForeground(true);
        shadowOf(taskLooper()).idle();
        // A tick without a new fix counts as under the limit; four ticks over are too few.
        ticks(4, 39.9056, 95);
        // A tick without a fix splits the run into four ticks and four ticks, and neither is long
        // enough to count.
        tick(0, 0);
        ticks(4, 39.9060, 95);
        // Exactly 90 is not above the threshold, so these six ticks count as under the limit and
        // close nothing begun.
        ticks(6, 39.9064, 90);
        assertTrue(overSpeeds.isEmpty());

        ticks(5, 39.9070, 95);
        ticks(5, 39.9075, 90);
        tick(0, 0);
        await(() -> overSpeeds.size() == 1);
        // (5 × 95 + 5 × 90) / 10 = 92.5: the five closing ticks at 90 are averaged in.
        assertEquals(92.5, overSpeeds.get(0).averageSpeed, 0.01);
    }

    @Test
    public void carSharingWayPointsAreDrivenThroughAndRemoved() throws Exception {
        // Order type 1 is the type under which passenger waypoints are accepted; the type-0 test
        // below shows them ignored.
        start(1, new RouteOverlayOptions(), null);
        pickUp();
        controller.setWayPoints(List.of(new WayPointInfo(0, "u2", WAY)));
        await(() -> route().equals(List.of("39.905 116.4", "39.907 116.4", "39.91 116.4")));
        assertEquals(List.of("u2"), controller.getPassengerIds());
        assertTrue(titles().contains("途经点 u2"));
        // The host hears of the waypoint as an orderinfo change with reason "1", and the point is
        // written longitude first.
        await(() -> host.received("v1/sctx/driver/orderinfo").stream()
                .anyMatch(c -> "1".equals(c.get("reason")) && "116.4,39.907".equals(c.get("wayPoints"))));

        // Reaching the waypoint's exact position fires the waypoint event, carrying the passenger
        // id.
        fix(39.907);
        assertTrue(events.contains("waypoint u2"));
        // Driving on without serving it leads back to the waypoint; removed, it is left out.
        fix(39.9085);
        // The car is past the waypoint, but the new route still turns back to it until the
        // waypoint is removed.
        await(() -> route().equals(List.of("39.9085 116.4", "39.907 116.4", "39.91 116.4")));
        controller.removeWayPoint(WAY);
        await(() -> route().equals(List.of("39.9085 116.4", "39.91 116.4")));
        assertFalse(titles().contains("途经点 u2"));
    }

    @Test
    public void anOrderWayPointIsMarkedArrivedAndOnlyCarSharingOrdersTakePassengerWayPoints() throws Exception {
        // The order's own waypoint has no passenger id, so its event reads "waypoint null".
        start(0, new RouteOverlayOptions(), List.of(new Poi("加油站", WAY, null)));
        pickUp();
        assertTrue(titles().contains("加油站"));
        controller.setWayPoints(List.of(new WayPointInfo(0, "u3", new LatLng(39.908, 116.4))));
        // Under order type 0 the passenger waypoint is not taken, so no passenger ids are listed.
        assertNull(controller.getPassengerIds());

        fix(39.907);
        assertTrue(events.contains("waypoint null"));
        assertTrue(controller.getWayPointManager().getWayPoints().get(0).isArrived());
        assertFalse(titles().contains("加油站"));
        settle();
        // After settling, the count is still 1: marking the waypoint arrived and removing its
        // marker caused no recalculation.
        assertEquals(1, count("route"));
    }

    @Test
    public void theWaitGuideLeadsFromTheCarToThePickUpPointAfterArrival() throws Exception {
        WaitPassengerGuideRenderOptions guide = new WaitPassengerGuideRenderOptions();
        guide.setEnable(true);
        start(0, new RouteOverlayOptions().waitPassengerGuideRenderOptions(guide), null);
        pickUp();
        // A new pick-up point type goes to navigation and recalculates the pick-up route.
        controller.setPickupPointType(2);
        // Changing the pick-up point type gives a second calculation and a second route upload.
        await(() -> count("route") == 2 && uploads("points").size() == 2);
        assertTrue(controller.getOrderParamsInstance().tsapiElement.toString().contains("pickupPointType=\"2\""));

        fix(39.9099);
        // Near pick-up, a second polyline (the guide) joins the car to the pick-up point; it is
        // found as the one starting north of 39.909.
        assertEquals(2, map.getPolylines().size());
        Polyline line = map.getPolylines().stream().filter(p -> p.getPoints().get(0).latitude > 39.909).findFirst().get();
        assertEquals(39.9099, line.getPoints().get(0).latitude, 1e-7);
        assertEquals(PICK_UP, line.getPoints().get(1));
        LatLng moved = new LatLng(39.9101, 116.4001);
        controller.setPickUpPoi(new Poi("新上车点", moved, null));
        // Moving the pick-up point updates the end of the same guide polyline object rather than
        // replacing it.
        assertEquals(moved, line.getPoints().get(1));
        controller.setOrderState(3);
        // Entering state 3 removes the guide polyline.
        assertFalse(map.getPolylines().contains(line));
    }

    @Test
    public void theDriverChoosesAmongTheRoutesOfMultipleRouteMode() throws Exception {
        settings.setMultipleRouteNaviMode(true);
        // driverChooses is a fixture flag; with it set, navigation waits for an explicit
        // selectRoute call instead of starting on its own.
        driverChooses = true;
        start(0, new RouteOverlayOptions(), null);
        controller.setEhStrategy("2");
        assertTrue(controller.getOrderParamsInstance().tsapiElement.toString().contains("ehStrategy=\"2\""));
        controller.setOrderState(3);
        await(() -> paths.size() == 3);
        // Three paths are offered, and navigation type -1 shows nothing has started before a
        // choice.
        assertEquals(-1, navi.getNaviType());

        // Nothing is drawn or uploaded until the driver has chosen: the first upload is the choice.
        long detour = paths.get(1).getPathId();
        assertTrue(controller.selectRoute(detour));
        assertEquals(1, navi.getNaviType());
        await(() -> !uploads("points").isEmpty() && !host.received("v1/sctx/driver/selectroute").isEmpty());
        assertEquals(List.of("39.905 116.4", "39.9125 116.40375", "39.92 116.4"), route());
        // The uploaded route passes through longitude 116.4037, the detour's middle point, so the
        // upload follows the chosen path.
        assertTrue(uploads("points").get(0), uploads("points").get(0).contains(";116.4037"));
        Map<String, String> action = host.received("v1/sctx/driver/selectroute").get(0);
        assertEquals(String.valueOf(detour), action.get("routeId"));
        // selectorType "1" marks a choice made by the driver; the host-restored choice below is
        // sent with "0".
        assertEquals("1", action.get("selectorType"));
        // The route in use is no choice; nor is an id the engine does not have.
        assertFalse(controller.selectRoute(String.valueOf(detour)));
        assertFalse(controller.selectRoute("x"));
    }

    @Test
    public void routePushesAreRestoredOnlyWhereTheirStateAllows() throws Exception {
        settings.setAllowPassengerSelectRoute(true);
        start(0, new RouteOverlayOptions(), null);
        pickUp();
        awaitLinks();
        // Outside the trip a passenger's choice is refused, and a host's route to an unshared order.
        push.send(PushServer.command("0_5", new JSONObject().put("selectRouteId", "7")));
        push.send(PushServer.command("dt_selectpath", new JSONObject().put("selectRouteId", "8")));
        // In state 1 both commands are refused: each gives an error event and a result sent to the
        // passenger.
        await(() -> events.containsAll(List.of("error 3020", "error 3017")) && told(3020) && told(3017));

        controller.setOrderState(3);
        await(() -> uploads("points").stream().anyMatch(u -> u.startsWith("3 ")));
        host.setRoute(ORDER, 3, "116.4,39.905;116.401,39.915;116.4,39.92");
        push.send(PushServer.command("0_5", new JSONObject().put("selectRouteId", "7")));
        await(() -> told(3018));
        await(() -> route().contains("39.915 116.401"));
        List<Map<String, String>> actions = host.received("v1/sctx/driver/selectroute");
        assertEquals("7", actions.get(actions.size() - 1).get("routeId"));
        assertEquals("0", actions.get(actions.size() - 1).get("selectorType"));
    }

    @Test
    public void routeDataBecomesThePickUpRouteOnlyWhilePickingUp() throws Exception {
        start(0, new RouteOverlayOptions(), null);
        pickUp();
        awaitLinks();
        // An empty route string is rejected with an exception before anything is sent.
        assertThrows(AMapException.class, () -> controller.sendSelectRouteData(""));
        fix(39.906);
        // Waiting for this upload makes sure the car is known to be at 39.906 before the route
        // data arrives.
        await(() -> uploads("position").contains("1 116.4,39.906"));
        controller.sendSelectRouteData("116.401,39.908");
        await(() -> told(3026) && route().contains("39.908 116.401"));
        // The drawn route becomes car, the sent point, then pick-up: the data replaces the middle
        // of the pick-up route only.
        assertEquals(List.of("39.906 116.4", "39.908 116.401", "39.91 116.4"), route());

        controller.setOrderState(2);
        // In state 2 the same data is refused with an error event.
        controller.sendSelectRouteData("116.401,39.908");
        await(() -> events.contains("error 3025"));
    }

    @Test
    public void aRelayOrderGoesToTheHostAndIsCleared() throws Exception {
        start(0, new RouteOverlayOptions(), null);
        List<String> cleared = new ArrayList<>();
        controller.setRelayOrderInfoCallback((code, detail) -> cleared.add(code + " " + detail));
        // A null relay order is accepted without an exception, while an empty order id throws;
        // neither sets relayOrderSet.
        controller.setRelayOrderInfo(null);
        assertThrows(AMapException.class, () -> controller.setRelayOrderInfo(new SCTXRelayOrderInfo("", END)));
        assertFalse(controller.getOrderParamsInstance().relayOrderSet);

        controller.setRelayOrderInfo(new SCTXRelayOrderInfo("order-2", new LatLng(39.921, 116.401)));
        // The host gets an orderinfo change with reason "4" that names the relay order and its
        // start, longitude first.
        await(() -> host.received("v1/sctx/driver/orderinfo").stream().anyMatch(c -> "4".equals(c.get("reason"))
                && "order-2".equals(c.get("relayOrderId")) && "116.401,39.921".equals(c.get("relayStart"))));
        controller.clearRelayOrderInfo();
        assertNull(controller.getRouteInfo().getRelayOrderInfo());
        // Clearing a second time finds nothing to clear and reports code 2101 through the callback
        // instead of 0.
        controller.clearRelayOrderInfo();
        assertEquals(List.of("0 成功", "2101 没有接力单信息，无需清除"), cleared);
    }
}
