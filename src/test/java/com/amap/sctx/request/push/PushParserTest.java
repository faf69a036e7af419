/*
 * Feeds JSON built by PushServer.command straight into PushParser.parse with a fixed
 * OrderProperty, checking which typed payload each dataType fills and when parsing gives null. The
 * helper adds msgId "42" and parses as message type "0". Its last argument is the order type,
 * which changes what route commands keep.
 */
package com.amap.sctx.request.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.stubs.PushServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushParserTest {
    private final OrderProperty order = new OrderProperty(1, "order-1");

    private PushMessage parse(String dataType, JSONObject data, int orderType) throws Exception {
        JSONObject message = PushServer.command(dataType, data).put("msgId", "42");
        return PushParser.parse("0", message.toString(), order, orderType);
    }

    @Test
    public void commandsAreParsedByDataType() throws Exception {
        order.setUserInfo(new OrderProperty.UserInfo("passenger-1"));
        // Coordinates are "lng,lat" strings, so "116.4,39.9" becomes LatLng(39.9, 116.4). The
        // msgId fills firstWaypointId and the second id stays null.
        PushMessage waypoints = parse("0_0", new JSONObject().put("firstWaypoint", "116.4,39.9"), 1);
        assertEquals(new LatLng(39.9, 116.4), waypoints.getWaypoints().firstWaypoint);
        assertEquals("42", waypoints.getWaypoints().firstWaypointId);
        assertNull(waypoints.getWaypoints().secondWaypointId);

        // Semicolons separate points, giving two. userId comes from the order's user info set just
        // above.
        PushMessage track = parse("0_1", new JSONObject().put("points", "116.4,39.9;116.5,39.8"), 1);
        assertEquals(2, track.getTrack().points.size());
        assertEquals("passenger-1", track.getTrack().userId);

        JSONObject route = new JSONObject().put("selectRouteId", "r2").put("passengerLat", 39.9).put("passengerLng", 116.4);
        // The passenger position is kept for dt_selectpath with order type 0 but is null for 0_5
        // with order type 1.
        assertEquals(new LatLng(39.9, 116.4), parse("dt_selectpath", route, 0).getRoute().getPassengerLatLng());
        assertNull(parse("0_5", route, 1).getRoute().getPassengerLatLng());
        // route is changed in place, so selectRouteId "0" is the only difference from the map
        // above; it leaves the route without a timestamp.
        PushMessage unselected = parse("0_5", route.put("selectRouteId", "0"), 0);
        assertNull(unselected.getRoute().getTimestamp());

        assertEquals("偏航", parse("dt_alert", new JSONObject().put("errcode", 7).put("errdetail", "偏航"), 1).getAlert().getErrDetail());

        // The sub-order whose location is "bad" is dropped, leaving one of the two.
        JSONObject users = new JSONObject().put("location", "116.4,39.9").put("subOrders",
                new JSONArray().put(new JSONObject().put("subOrderId", "s1").put("location", "116.3,39.8"))
                        .put(new JSONObject().put("subOrderId", "s2").put("location", "bad")));
        PushMessage userInfo = parse("0_3", users, 1);
        assertEquals(new LatLng(39.9, 116.4), userInfo.getUserInfo().location);
        assertEquals(1, userInfo.getUserInfo().subOrders.size());

        // dt_applog maps netLimit, sTime and eTime onto the scope, start and end of getNetLimit.
        PushMessage appLog = parse("dt_applog", new JSONObject().put("netLimit", "WIFI").put("sTime", 5).put("eTime", 9), 1);
        assertEquals("WIFI", appLog.getNetLimit().getNetworkScope());
        assertEquals(5, appLog.getNetLimit().getStartTime());
        assertEquals(9, appLog.getNetLimit().getEndTime());

        assertEquals("m-1", parse("0_8", new JSONObject().put("messageId", "m-1"), 1).getRender().getMessageId());

        // A message that is not a command keeps only its header and the 0_2 type.
        JSONObject common = PushServer.command("0_2", new JSONObject());
        // Message type "1" keeps the header and data type but no command id.
        PushMessage other = PushParser.parse("1", common.toString(), order, 1);
        assertEquals("0_2", other.getDataType());
        assertNull(other.getCmdId());
    }

    @Test
    public void malformedMessagesGiveNoMessage() throws Exception {
        // Empty and non-JSON text give null.
        assertNull(PushParser.parse("0", "", order, 1));
        assertNull(PushParser.parse("0", "not json", order, 1));
        // Removing only "tm" is enough to make the whole message null.
        JSONObject noTime = PushServer.command("dt_alert", new JSONObject());
        noTime.remove("tm");
        assertNull(PushParser.parse("0", noTime.toString(), order, 1));
        // An arg that is not valid JSON also gives null.
        assertNull(PushParser.parse("0", PushServer.command("dt_alert", null).put("arg", "{oops").toString(), order, 1));
        // A command without data keeps its type and nothing else.
        PushMessage empty = PushParser.parse("0", PushServer.command("0_1", null).toString(), order, 1);
        assertEquals("0_1", empty.getDataType());
        assertNull(empty.getTrack());
        // "x" cannot be read as a point, so no track is built.
        assertNull(parse("0_1", new JSONObject().put("points", "x"), 1).getTrack());
    }
}
