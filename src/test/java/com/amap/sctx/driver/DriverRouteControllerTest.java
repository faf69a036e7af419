package com.amap.sctx.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXNaviView;
import com.amap.sctx.driver.net.NetManager;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.status.DriverStateMachine;
import com.amap.sctx.ui.SCTXInfoWindow;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route controller as a caller uses it: on a stand-in map or navigation view, with the
 * navigation stand-in and the HTTP, push and websocket host stand-ins. Pick-up is at 39.910, the
 * destination at 39.920, all on longitude 116.400; the driver starts at 39.905.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverRouteControllerTest extends RouteControllerFixture {
    private static final String ORDER = "order-1";

    // A caller's order: settings, callback, the order with pick-up and destination, a first fix.
    private void start(DriverRouteController c) throws Exception {
        // The controller goes into the fixture's field first, so the fixture's helpers see this
        // instance.
        controller = c;
        c.setDriverSettings(settings);
        c.setRouteCallback(callback);
        // This overload takes plain positions and names, not Poi objects.
        c.setOrderProperty(new OrderProperty(0, ORDER), PICK_UP, END, "上车点", "目的地");
        fix(39.905, true);
    }

    private void pickUp() throws Exception {
        controller.setOrderState(1);
        // Drawn and uploaded: a position upload queued meanwhile gives way to the route upload.
        await(() -> count("route") == 1 && routeDrawn() && !uploads("points").isEmpty());
    }

    private boolean routeDrawn() {
        // Exactly one polyline, so it also fails while a guide line or a second route is drawn.
        return map.getPolylines().size() == 1 && titles().contains("小车");
    }

    @Test
    public void orderRunsFromPickUpToFinishOnTheMap() throws Exception {
        start(new DriverRouteController(app, map, new RouteOverlayOptions()));
        pickUp();
        assertTrue(titles().containsAll(List.of("起点", "终点", "小车")));
        // 39.910 − 39.905 = 0.005 degrees of latitude, about 556 m.
        assertEquals(556, controller.getRouteInfo().getRemainDistance(), 2);
        // Route uploads are written as the state, then longitude,latitude pairs joined by ";".
        await(() -> uploads("points").contains("1 116.4,39.905;116.4,39.91"));

        fix(39.9099, true);
        await(() -> events.contains("pick-up"));
        controller.setOrderState(2);
        // No trip route on the host yet: the restore fails and the route is calculated.
        controller.setOrderState(3);
        await(() -> count("route") == 2 && !titles().contains("起点"));
        assertEquals(1, host.received("v1/sctx/route/restore").size());
        assertEquals(39.9099, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-6);

        fix(39.9199, true);
        await(() -> events.contains("destination"));
        controller.setOrderState(4);
        // State 4 stops navigation (type -1), removes the car marker and uploads a last position
        // under state 4.
        assertEquals(-1, navi.getNaviType());
        await(() -> !titles().contains("小车") && uploads("position").contains("4 116.4,39.9199"));
        assertEquals(0, DriverStateMachine.getInstance().getStateCode());
        assertEquals(List.of("route", "pick-up", "route", "destination"), events);

        controller.destroy();
        controller = null;
        // Destroying the controller ends every thread whose name starts with DriverController.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("DriverController") && t.isAlive()));
    }

    @Test
    public void anOrderNeedsAnIdAndAValidPickUp() throws Exception {
        controller = new DriverRouteController(app, map, new RouteOverlayOptions());
        controller.setDriverSettings(settings);
        OrderProperty order = new OrderProperty(0, ORDER);
        assertThrows(AMapException.class, () -> controller.setOrderProperty(null));
        assertThrows(AMapException.class, () -> controller.setOrderProperty(new OrderProperty(0, "")));
        assertThrows(AMapException.class, () -> controller.setOrderProperty(order, null, END, "", ""));
        // A latitude of 91 lies outside −90 to 90, so this pick-up is rejected.
        assertThrows(AMapException.class, () -> controller.setOrderProperty(order,
                new Poi("上车点", new LatLng(91, 116.4), null), null, null));
        // After the failed calls no start point has been stored.
        assertNull(controller.getStartPoi());

        Poi pickUp = new Poi("上车点", PICK_UP, "p1");
        controller.setOrderProperty(order, pickUp, new Poi("目的地", END, "p2"), Collections.emptyList());
        assertEquals(pickUp, controller.getStartPoi());
        assertEquals(List.of("起点", "终点"), titles());

        // Another order on the same controller keeps its settings and role.
        controller.setDriverRole(1);
        settings.setIntervalUploadDriverPosition(7000);
        controller.setDriverSettings(settings);
        // The second order on the same controller keeps role 1 and picks up the 7000 ms interval
        // from the settings set again just before.
        controller.setOrderProperty(new OrderProperty(0, "order-2"), pickUp, new Poi("目的地", END, "p2"), Collections.emptyList());
        DriverParams params = controller.getOrderParamsInstance();
        assertEquals("order-2", params.orderId);
        assertEquals(7000, params.positionUploadInterval);
        assertEquals(1, params.driverRole);

        // Destroyed before state 4, as a cancelled order is: the state machine is idle again.
        assertEquals(20, DriverStateMachine.getInstance().getStateCode());
        controller.destroy();
        controller = null;
        assertEquals(0, DriverStateMachine.getInstance().getStateCode());
    }

    @Test
    public void fixesMoveTheCarAndReachTheHost() throws Exception {
        settings.setUploadPositionByVDC(true);
        start(new DriverRouteController(app, map, new RouteOverlayOptions()));
        pickUp();
        fix(39.907, true);
        await(() -> marker("小车").getPosition().latitude == 39.907);
        await(() -> uploads("position").contains("1 116.4,39.907")
                && !host.received("v1/sctx/driver/vdc").isEmpty());
        // With VDC upload on, a device position also goes to the vdc endpoint, longitude first.
        assertEquals("116.4,39.907", host.received("v1/sctx/driver/vdc").get(0).get("position"));

        // The host has the current route, so the share info asks for no route upload.
        int routes = uploads("points").size();
        controller.requestAutoRefresh();
        await(() -> controller.getOrderParamsInstance().shareInfoQueried);
        controller.resumeNetUpload();
        // requestAutoRefresh and resumeNetUpload each query the share info, giving two shareinfo
        // calls.
        await(() -> host.received("v1/sctx/shareinfo").size() == 2);
        assertEquals(routes, uploads("points").size());
    }

    @Test
    public void naviViewSwitchesModesAndStartsNavigation() throws Exception {
        SCTXNaviView view = new SCTXNaviView(app);
        map = view.getMap();
        start(new DriverRouteController(app, new RouteOverlayOptions(), view));
        // Before a route is drawn the controller cannot change to navi mode.
        assertFalse(controller.canChangeToNaviMode());
        pickUp();
        assertTrue(controller.canChangeToNaviMode());

        // On a navigation view the view draws the car in navi mode.
        controller.switchToNaviMode();
        // In navi mode the car marker is hidden, since the view draws the car itself; back in sctx
        // mode it shows again.
        assertFalse(marker("小车").isVisible());
        controller.switchToSctxMode();
        assertTrue(marker("小车").isVisible());

        controller.setNaviView(null);
        // Detaching the view removes every marker and polyline; attaching it again redraws the
        // same single route.
        assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
        controller.setNaviView(view);
        assertTrue(routeDrawn());

        navi.stopNavi();
        controller.startNavi(app, null, new DriverRouteManager.NaviParams());
        assertEquals(1, navi.getNaviType());
        // After stopNavi, startNavi navigates again on the route it has, so no new calculation is
        // counted.
        assertEquals(1, count("route"));
    }

    @Test
    public void customDataReachesTheHostTheViewAndTheMap() throws Exception {
        settings.setAutoZoomToSpanEnable(false);
        SCTXNaviView view = new SCTXNaviView(app);
        map = view.getMap();
        start(new DriverRouteController(app, new RouteOverlayOptions(), view));
        pickUp();
        // Messages only go out over the socket once NetManager reports the connection.
        await(() -> NetManager.getInstance().isConnected());

        controller.sendCustomMessage("{\"note\":\"到了\"}");
        // The push message goes out over the socket with its msgId and also reaches the caller as
        // an error event with the same code.
        controller.sendPushMessage(3025, ORDER, false, 1, "m-1", false);
        await(() -> socket.messages().size() == 2);
        assertEquals("{\"note\":\"到了\"}", socket.messages().get(0));
        assertTrue(socket.messages().get(1).contains("\"msgId\":\"m-1\""));
        assertTrue(socket.messages().get(1).contains("errcode\\\":3025"));
        assertTrue(events.contains("error 3025"));

        // The return value 1 matches the one item sent, which appears as a marker titled with its
        // name.
        assertEquals(1, controller.setCommonOverlayData(
                "{\"type\":7,\"items\":[{\"latitude\":39.911,\"longitude\":116.401,\"name\":\"加油站\"}]}"));
        assertTrue(titles().contains("加油站"));

        // Without an adapter of its own the car shows the controller's info window.
        assertTrue(marker("小车").getInfoWindow() instanceof SCTXInfoWindow);
        AMap.InfoWindowAdapter adapter = new AMap.InfoWindowAdapter() {
            public View getInfoWindow(Marker marker) {
                return null;
            }

            public View getInfoContents(Marker marker) {
                return null;
            }
        };
        controller.setInfoWindowAdapter(adapter);
        assertEquals(adapter, map.getInfoWindowAdapter());

        // Automatic zoom is off in the settings, so no camera bounds are set until zoomToSpan asks
        // for them.
        assertNull(map.getCameraBounds());
        controller.zoomToSpan();
        assertEquals(39.905, map.getCameraBounds().southwest.latitude, 1e-6);
        // The span covers the car at 39.905 through the destination at 39.920.
        assertEquals(39.920, map.getCameraBounds().northeast.latitude, 1e-6);

        controller.reCalculateRoute();
        await(() -> count("route") == 2);
    }

    @Test
    public void waitModeTwoStopsNavigationAndHidesTheRouteAndStateChangesClearCustomData() throws Exception {
        settings.setWaitPassengerMode(2);
        SCTXNaviView view = new SCTXNaviView(app);
        map = view.getMap();
        start(new DriverRouteController(app, new RouteOverlayOptions(), view));
        pickUp();
        controller.setCommonOverlayData("{\"type\":7,\"items\":[{\"latitude\":39.911,\"longitude\":116.401}]}");
        assertEquals(1, navi.getNaviType());

        controller.setOrderState(2);
        // In wait mode 2, state 2 stops navigation, removes the route polyline and leaves only the
        // three order markers, without the custom overlay marker.
        assertEquals(-1, navi.getNaviType());
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(List.of("起点", "终点", "小车"), titles());
        // Positions keep going up in state 2.
        await(() -> uploads("position").stream().anyMatch(u -> u.startsWith("2 ")));
    }

    @Test
    public void tripRouteIsRestoredFromTheHostOnceUploaded() throws Exception {
        settings.setAllowPassengerSelectRoute(true);
        start(new DriverRouteController(app, map, new RouteOverlayOptions()));
        // The passenger hears of route events over the websocket link only once it is up.
        await(() -> NetManager.getInstance().isConnected());
        controller.setOrderState(3);
        await(() -> count("route") == 1 && uploads("points").contains("3 116.4,39.905;116.4,39.92"));
        await(() -> socket.messages().size() == 1);
        // The first calculation in state 3 sends 3006; the later restore sends 3005.
        assertTrue(socket.messages().get(0).contains("errcode\\\":3006"));

        // Route choice on in state 3: a new calculation restores the host's route (type 200).
        fix(39.906, false);
        controller.reCalculateRoute();
        await(() -> count("route") == 2 && socket.messages().size() == 2);
        assertTrue(socket.messages().get(1).contains("errcode\\\":3005"));
        assertEquals(2, host.received("v1/sctx/route/restore").size());
        // The restored route starts at 39.905, where the uploaded route began, not at the car's
        // new fix at 39.906.
        assertEquals(39.905, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-6);

        // A result of the pick-up state's calculation, arriving late, is dropped.
        navi.stopNavi();
        // The label of the order's state-1 calculation: its result, arriving in state 3, neither
        // counts as a route nor starts navigation.
        navi.setLabelId(ORDER + "_1");
        navi.calculateDriveRoute(new NaviLatLng(39.905, 116.4), new NaviLatLng(39.910, 116.4), null, 0, AMapNavi.CALC_ROUTE);
        assertEquals(2, count("route"));
        assertEquals(-1, navi.getNaviType());
    }

    @Test
    public void startNaviCalculatesWhenTheEnginesPathIsNotTheOrders() throws Exception {
        start(new DriverRouteController(app, map, new RouteOverlayOptions()));
        pickUp();
        // Another caller of the engine calculates a path with its own label.
        navi.setLabelId("other");
        navi.calculateDriveRoute(new NaviLatLng(39.9, 116.4), new NaviLatLng(39.95, 116.4), null, 0,
                AMapNavi.CALC_ROUTE);
        // A path calculated under another label still counts as a route event.
        assertEquals(2, count("route"));

        controller.startNavi(app, null, new DriverRouteManager.NaviParams());
        // startNavi sees the engine's path is not the order's and calculates again under the label
        // ORDER_1.
        assertEquals(3, count("route"));
        assertEquals(ORDER + "_1", navi.getNaviPath().getLabelId());
    }

    // Whether a navigation fix is sent up as the driver's position.
    private boolean uploadsPosition(double lat) {
        // lastRequestTime changes only when an upload is made, so comparing it before and after
        // the fix tells whether this fix went up.
        long last = controller.getOrderParamsInstance().lastRequestTime;
        fix(lat, true);
        return controller.getOrderParamsInstance().lastRequestTime != last;
    }

    @Test
    public void positionsGoUpEveryThreeSecondsInTheFirstMinuteThenOnTheSettingsInterval() throws Exception {
        settings.setUploadPositionByVDC(true);
        start(new DriverRouteController(app, map, new RouteOverlayOptions()));
        pickUp();
        DriverParams params = controller.getOrderParamsInstance();
        assertTrue(uploadsPosition(39.906));
        // A second fix right after the first is not sent: within the first minute the interval is
        // 3 s.
        assertFalse(uploadsPosition(39.9062));
        params.lastRequestTime = System.currentTimeMillis() - 3100;
        assertTrue(uploadsPosition(39.9064));
        // Pushing the start time back 61 s leaves the first minute, so a 3.1 s gap no longer
        // suffices and 10.1 s does.
        params.startTime = System.currentTimeMillis() - 61000;
        params.lastRequestTime = System.currentTimeMillis() - 3100;
        assertFalse(uploadsPosition(39.9066));
        params.lastRequestTime = System.currentTimeMillis() - 10100;
        assertTrue(uploadsPosition(39.9068));

        // Device fixes go up by VDC every 5 s.
        assertNotEquals(0, params.lastVdcUploadTime);
        // Backdating the last VDC upload by 5.1 s lets the next device fix go up, the second vdc
        // call.
        params.lastVdcUploadTime = System.currentTimeMillis() - 5100;
        fix(39.907, false);
        await(() -> host.received("v1/sctx/driver/vdc").size() == 2);
    }

    @Test
    public void drivingPastTheDestinationAfterArrivalAsksForOneNewRoute() throws Exception {
        start(new DriverRouteController(app, map, new RouteOverlayOptions()));
        pickUp();
        fix(39.9099, true);
        await(() -> events.contains("pick-up"));
        // 190 m past the pick-up point is still within the settings' 200 m.
        fix(39.9117, false);
        fix(39.9125, false);
        await(() -> count("route") == 2 && map.getPolylines().get(0).getPoints().get(0).latitude == 39.9125);
        fix(39.913, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the route starting past the pick-up point, a further fix at 39.913 asks for no
        // third route.
        assertEquals(2, count("route"));
    }
}
