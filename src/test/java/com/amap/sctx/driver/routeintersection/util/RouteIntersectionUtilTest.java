/*
 * Checks how RouteIntersectionUtil parses a route intersection JSON object and how it tests
 * whether a location lies on the current link. Every JSON input starts from the LINK prefix, which
 * is left open so each test appends the actions part and the closing brace. Parsing must yield
 * null for null or malformed input, and a location can only be on route when there is both link
 * data and a next action.
 */
package com.amap.sctx.driver.routeintersection.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.amap.sctx.driver.routeintersection.RouteIntersectionInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteIntersectionUtilTest {
    /**
     * Points are longitude,latitude pairs separated by semicolons, so the second pair gives
     * latitude 39.904. The object is left unclosed on purpose.
     */
    private static final String LINK = "{\"currLoc\":{\"payload\":\"link-1\",\"points\":\"116.400,39.900;116.400,39.904\"},";

    @Test
    public void parsedIntersection_placesLocationOnOrOffTheLink() throws Exception {
        RouteIntersectionInfo info = RouteIntersectionUtil.parseRouteIntersectionInfo(new JSONObject(LINK
                + "\"nextActions\":[{\"type\":\"left\",\"payload\":\"a\",\"title\":\"Left\"},{\"payload\":\"b\"}],"
                + "\"defActionIdx\":1}"));
        assertEquals("link-1", info.getCurrLoc().getPayload());
        assertEquals(39.904, info.getCurrLoc().getPointList().get(1).latitude, 1e-9);
        assertEquals("left", info.getNextActions().get(0).getType());
        // A missing type parses to null, while a missing title parses to an empty string.
        assertNull(info.getNextActions().get(1).getType());
        assertEquals("", info.getNextActions().get(1).getTitle());
        assertEquals(1, info.getDefActionIdx());

        // About 9 m and 85 m east of the link; the limit is CoreConfig.routeIntersectionMaxDistance (30 m).
        assertTrue(RouteIntersectionUtil.isLocationOnRoute(info, location(39.902, 116.4001)));
        assertFalse(RouteIntersectionUtil.isLocationOnRoute(info, location(39.902, 116.401)));
        // With route data, a missing location counts as on route.
        assertTrue(RouteIntersectionUtil.isLocationOnRoute(info, null));
    }

    @Test
    public void nullOrMalformedInput_andMissingNextActions_areNotOnRoute() throws Exception {
        assertNull(RouteIntersectionUtil.parseRouteIntersectionInfo(null));
        // Each of these yields null: an action that is not an object, a missing nextActions key,
        // and a currLoc that is not an object.
        assertNull(RouteIntersectionUtil.parseRouteIntersectionInfo(new JSONObject(LINK + "\"nextActions\":[1]}")));
        assertNull(RouteIntersectionUtil.parseRouteIntersectionInfo(new JSONObject(LINK + "\"defActionIdx\":1}")));
        assertNull(RouteIntersectionUtil.parseRouteIntersectionInfo(new JSONObject("{\"currLoc\":1,\"nextActions\":[]}")));

        RouteIntersectionInfo noActions = RouteIntersectionUtil.parseRouteIntersectionInfo(
                new JSONObject(LINK + "\"nextActions\":[]}"));
        // An empty actions list still parses, with defActionIdx defaulting to -1.
        assertEquals(-1, noActions.getDefActionIdx());
        assertFalse(RouteIntersectionUtil.isLocationOnRoute(noActions, location(39.902, 116.400)));
        assertFalse(RouteIntersectionUtil.isLocationOnRoute(null, location(39.902, 116.400)));
        // An empty info with a null location is off route, unlike the parsed link above, where a
        // null location counts as on route.
        assertFalse(RouteIntersectionUtil.isLocationOnRoute(new RouteIntersectionInfo(), null));
    }

    private static AMapLocation location(double lat, double lon) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }
}
