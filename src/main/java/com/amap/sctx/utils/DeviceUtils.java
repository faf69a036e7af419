/*
 * Static helpers shared across the SDK: a persistent device id, request ids and time values, the
 * log folder and per-role log config storage, and parsing of pushed JSON into query objects.
 * Pushed coordinates arrive as "lon,lat" text; parsePointList turns them into LatLng, and
 * toLatLng, toWaypointsQuery, toTrackQuery and toUserInfoQuery build on it, using isValidLatLng as
 * the filter. Stored values go through PrefsUtils into a single preferences file.
 */
package com.amap.sctx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.log.LogSettings;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.request.track.query.TrackQuery;
import com.amap.sctx.request.userinfo.query.SubOrderUserInfo;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.request.waypoints.query.WaypointsQuery;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device, time, text and geometry helpers shared by the SDK.
 */
public class DeviceUtils {
    /**
     * Every value this class keeps (the device id and both log configs) lives in this one
     * preferences file.
     */
    private static final String PREFS = "amap_sctx_config";
    /**
     * Mean Earth radius in meters, used by calcDistance.
     */
    private static final double EARTH_RADIUS = 6371000.0;
    /**
     * Cached after the first getDeviceId call and guarded by that synchronized method.
     */
    private static String deviceId;

    public static String getSdkName() {
        return "sctx";
    }

    /**
     * A random id kept in the app's preferences, so it stays the same across starts.
     */
    public static synchronized String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        // SCTXConfig's context wins; LogManager's is the fallback when the SDK context was never
        // set.
        Context context = SCTXConfig.getApplicationContext() != null ? SCTXConfig.getApplicationContext() : LogManager.getAppContext();
        String id = PrefsUtils.getString(context, PREFS, "deviceId");
        // With no context, PrefsUtils returns null and ignores the write, so a fresh id is made
        // and only this in-memory cache keeps it for the process.
        if (TextUtils.isEmpty(id)) {
            // 32 hex characters: a random UUID without its four dashes.
            id = UUID.randomUUID().toString().replace("-", "");
            PrefsUtils.putString(context, PREFS, "deviceId", id);
        }
        deviceId = id;
        return id;
    }

    /**
     * A fresh client session id for one request.
     */
    public static String generateCsid() {
        // Not stored or cached, so every call returns a different value.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Only null and "" count as empty; "  " does not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * A POI with a valid coordinate.
     */
    public static boolean isValidPoi(Poi poi) {
        // A null coordinate also fails isValidLatLng.
        return poi != null && isValidLatLng(poi.getCoordinate());
    }

    /**
     * Waypoints as a JSON array of {type, userId, lat, lng}, for logs.
     */
    public static String toJsonString(List<WayPointInfo> wayPoints) {
        JSONArray array = new JSONArray();
        try {
            // A null list throws inside the try and yields "[]"; entries written before a failure
            // stay in the array.
            for (WayPointInfo info : wayPoints) {
                LatLng position = info.getPosition();
                array.put(new JSONObject().put("type", info.getType()).put("userId", info.getUserId())
                        .put("lat", position != null ? position.latitude : null)
                        .put("lng", position != null ? position.longitude : null));
            }
        } catch (Throwable e) {
            // a waypoint that cannot be written ends the list
        }
        return array.toString();
    }

    public static boolean isEmptyString(String text) {
        return isEmpty(text);
    }

    public static String getTimeStamp() {
        // Wall-clock milliseconds as text, which jump when the device clock is changed.
        return String.valueOf(System.currentTimeMillis());
    }

    public static String formatTime(long time, String pattern) {
        // A new formatter on every call means no SimpleDateFormat is shared between threads;
        // Locale.US keeps ASCII digits. An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    public static long getElapsedTime() {
        // Milliseconds since boot, including sleep; unlike getTimeStamp it never goes backwards,
        // so it suits measuring intervals.
        return SystemClock.elapsedRealtime();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // Null when the service is missing; getActiveNetworkInfo itself returns null when no
        // network is active.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The folder of the debug copy of the logs, ending with a separator; null before logging is
     * initialised.
     */
    public static String getLogDirPath() {
        Context context = LogManager.getAppContext();
        if (context == null) {
            return null;
        }
        // E.g. "<files dir>/sctx_debug/"; the folder is not created here.
        return new File(context.getFilesDir(), getSdkName() + "_debug").getPath() + File.separator;
    }

    public static boolean isLogFileEnabled() {
        // True exactly when getLogDirPath returns a path.
        return LogManager.getAppContext() != null;
    }

    /**
     * The log config that the host last sent for this role (kept by TsApiRequest), or null.
     */
    public static LogSettings loadLogConfig(Context context, boolean isDriver) {
        // One key per role, so the driver and passenger configs never overwrite each other.
        String text = PrefsUtils.getString(context, PREFS, isDriver ? "logConfig_driver" : "logConfig_passenger");
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // Missing keys default to cloud and debug off, info, warn and error on, and params "".
            return new LogSettings(json.optBoolean("cloud"), json.optBoolean("debug"), json.optBoolean("info", true),
                    json.optBoolean("warn", true), json.optBoolean("error", true), json.optString("params"));
        } catch (Throwable e) {
            // Malformed stored text gives null, the same as nothing stored.
            return null;
        }
    }

    public static void saveLogConfig(Context context, boolean isDriver, String config) {
        // Stored as given, without validation; loadLogConfig checks it on read.
        PrefsUtils.putString(context, PREFS, isDriver ? "logConfig_driver" : "logConfig_passenger", config);
    }

    /**
     * Parses "lon,lat;lon,lat;..." into points; pairs that are not two numbers are skipped.
     */
    public static List<LatLng> parsePointList(String points) {
        List<LatLng> list = new ArrayList<>();
        if (TextUtils.isEmpty(points)) {
            return list;
        }
        // split drops trailing empty pieces, so "116.3,39.9;" still yields one point.
        for (String pair : points.split(";")) {
            String[] parts = pair.split(",");
            // "1,2,3" and "abc" are skipped here; "116.3,x" is dropped when parsing fails below.
            if (parts.length != 2) {
                continue;
            }
            try {
                // The text is lon,lat but LatLng takes latitude first: "116.3,39.9" becomes
                // latitude 39.9, longitude 116.3.
                list.add(new LatLng(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim())));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return list;
    }

    /**
     * Great-circle distance in meters between two points given in degrees.
     */
    public static double calcDistance(double lon1, double lat1, double lon2, double lat2) {
        // Haversine formula; the arguments take longitude before latitude.
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = phi2 - phi1;
        double dLambda = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        // The min keeps asin defined when rounding pushes sqrt(a) slightly above 1 for
        // near-antipodal points. Example: latitude 0 to 1 at the same longitude gives a ≈
        // 7.615e-5, sqrt ≈ 0.0087266, distance ≈ 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /**
     * The push link's device id: the stored device token with the user's type and id; null
     * without a token.
     */
    public static String buildDeviceId(String userId, int orderType, String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // Token "t", type 1 and a null user give "t_1_".
        return token + "_" + orderType + "_" + (userId == null ? "" : userId);
    }

    public static boolean isValidLatLng(LatLng latLng) {
        // NaN fails the NaN tests and out-of-range values fail the abs tests; (90, 180) passes,
        // (90.1, 0) does not.
        return latLng != null && !Double.isNaN(latLng.latitude) && !Double.isNaN(latLng.longitude)
                && Math.abs(latLng.latitude) <= 90 && Math.abs(latLng.longitude) <= 180;
    }

    /**
     * A pushed waypoints update: "firstWaypoint" and "secondWaypoint" as "lon,lat"; null when it
     * names neither.
     */
    public static WaypointsQuery toWaypointsQuery(JSONObject data) {
        // optString returns "" for a missing key, which parses to no point and so to null.
        LatLng first = toLatLng(data.optString("firstWaypoint"));
        LatLng second = toLatLng(data.optString("secondWaypoint"));
        if (first == null && second == null) {
            return null;
        }
        WaypointsQuery query = new WaypointsQuery();
        query.firstWaypoint = first;
        query.secondWaypoint = second;
        return query;
    }

    /**
     * A pushed track: "points" as "lon,lat;lon,lat;...", the selected route and the time; null
     * without valid points.
     */
    public static TrackQuery toTrackQuery(JSONObject data, int orderType, String userId) {
        List<LatLng> points = new ArrayList<>();
        // Invalid points are dropped one by one; the track is kept if any remain.
        for (LatLng point : parsePointList(data.optString("points"))) {
            if (isValidLatLng(point)) {
                points.add(point);
            }
        }
        if (points.isEmpty()) {
            return null;
        }
        TrackQuery query = new TrackQuery();
        query.orderType = orderType;
        query.userId = userId;
        query.points = points;
        // Absent keys give "" and 0 rather than null.
        query.selectRouteId = data.optString("selectRouteId");
        query.time = data.optLong("tm");
        return query;
    }

    /**
     * Pushed passenger info: "location" as "lon,lat", "subOrderId", and "subOrders" as
     * [{subOrderId, location}]. With validOnly, sub orders without a valid location are dropped.
     * Null when it holds neither a location nor a sub order.
     */
    public static UserInfoQuery toUserInfoQuery(JSONObject data, boolean validOnly) {
        UserInfoQuery query = new UserInfoQuery();
        query.location = toLatLng(data.optString("location"));
        // The null default keeps an absent id null instead of "".
        query.subOrderId = data.optString("subOrderId", null);
        JSONArray subOrders = data.optJSONArray("subOrders");
        if (subOrders != null) {
            query.subOrders = new ArrayList<>();
            for (int i = 0; i < subOrders.length(); i++) {
                JSONObject item = subOrders.optJSONObject(i);
                // Entries that are not objects are skipped whatever validOnly is.
                LatLng location = item == null ? null : toLatLng(item.optString("location"));
                // With validOnly false, an entry with a bad location is kept with location null.
                if (item != null && (location != null || !validOnly)) {
                    query.subOrders.add(new SubOrderUserInfo(item.optString("subOrderId"), location));
                }
            }
        }
        // A subOrderId alone is not enough: with no location and an absent or empty list the
        // result is null. E.g. validOnly true and a single sub order with location "x" gives null.
        if (query.location == null && (query.subOrders == null || query.subOrders.isEmpty())) {
            return null;
        }
        return query;
    }

    private static LatLng toLatLng(String text) {
        List<LatLng> points = parsePointList(text);
        // Exactly one pair is required: "1,2;3,4" gives null, and so does "".
        return points.size() == 1 && isValidLatLng(points.get(0)) ? points.get(0) : null;
    }
}
