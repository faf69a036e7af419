/*
 * Turns order events into statistics log entries. Each public method builds a JSONObject of its
 * details and catches JSONException, so a partly built object still goes out. It then calls
 * record, which adds the driver position and wraps the JSON as the detail of a LogConfig. record
 * builds a LogEntry tagged with the order ID and state and sends it to LogManager at info level,
 * or at error level for recordError.
 */
package com.amap.sctx.core.statistic;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.CarInfo;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 统计埋点：订单的关键操作与错误，以 JSON 明细写入 LogManager，随日志上传
 */
public class StatisticHelper {

    public static void recordOrderPoi(Context context, String orderId, int orderState, LatLng position, Poi start,
                                      Poi end) {
        JSONObject data = new JSONObject();
        try {
            // putOpt skips null values, so a null start or end POI leaves its key out rather than
            // writing null.
            data.putOpt("start", toJson(start));
            data.putOpt("end", toJson(end));
        } catch (JSONException e) {
            // what was added stays
        }
        record("recordOrderPoi", "订单起终点", orderId, orderState, position, data, false);
    }

    public static void recordCarInfo(Context context, String orderId, int orderState, LatLng position,
                                     CarInfo carInfo) {
        JSONObject data = new JSONObject();
        try {
            if (carInfo != null) {
                // A null carInfo gives an empty detail object, which is still logged with the
                // position.
                data.put("vehicleType", carInfo.getVehicleType());
                data.putOpt("plateNumber", carInfo.getPlateNumber());
                data.put("powerType", carInfo.getPowerType());
            }
        } catch (JSONException e) {
            // what was added stays
        }
        record("recordCarInfo", "车辆信息", orderId, orderState, position, data, false);
    }

    public static void recordWayPoints(Context context, String orderId, int orderState, LatLng position,
                                       List<WayPointInfo> wayPoints) {
        JSONObject data = new JSONObject();
        try {
            // The array is written even when empty or when wayPoints is null, so the detail always
            // has a wayPoints key.
            JSONArray array = new JSONArray();
            if (wayPoints != null) {
                for (WayPointInfo info : wayPoints) {
                    // Null entries are skipped; a way point without a user ID or position gets
                    // only the keys that have values.
                    if (info != null) {
                        array.put(new JSONObject().put("type", info.getType()).putOpt("userId", info.getUserId())
                                .putOpt("position", toText(info.getPosition())));
                    }
                }
            }
            data.put("wayPoints", array);
        } catch (JSONException e) {
            // what was added stays
        }
        record("recordWayPoints", "途经点", orderId, orderState, position, data, false);
    }

    public static void recordRelayOrder(Context context, String orderId, int orderState, LatLng position,
                                        SCTXRelayOrderInfo info) {
        JSONObject data = new JSONObject();
        try {
            if (info != null) {
                data.putOpt("relayOrderId", info.getOrderId());
                // Positions are written by toText as one longitude,latitude string, not as a
                // nested object.
                data.putOpt("relayStart", toText(info.getStartPosition()));
            }
        } catch (JSONException e) {
            // what was added stays
        }
        record("recordRelayOrder", "设置接力单", orderId, orderState, position, data, false);
    }

    public static void recordClearRelayOrder(Context context, String orderId, int orderState, LatLng position,
                                             String relayOrderId) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("relayOrderId", relayOrderId);
        } catch (JSONException e) {
            // what was added stays
        }
        record("recordClearRelayOrder", "清除接力单", orderId, orderState, position, data, false);
    }

    public static void recordSelectRoute(Context context, String orderId, int orderState, LatLng position,
                                         String routeId) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("routeId", routeId);
        } catch (JSONException e) {
            // what was added stays
        }
        record("recordSelectRoute", "选择路线", orderId, orderState, position, data, false);
    }

    public static void recordUseNaviView(Context context, String orderId, int orderState, LatLng position) {
        // No details besides the position, which record adds.
        record("recordUseNaviView", "使用导航组件", orderId, orderState, position, new JSONObject(), false);
    }

    public static void recordError(Context context, String orderId, int orderType, int orderState, int errorCode,
                                   String errorInfo, LatLng position, boolean isDriver) {
        JSONObject data = new JSONObject();
        try {
            // orderType goes only into the detail, since the LogSource that record builds takes
            // just the order ID and state.
            data.put("orderType", orderType);
            data.put("code", errorCode);
            data.putOpt("info", errorInfo);
        } catch (JSONException e) {
            // what was added stays
        }
        // Example: code 1003 logs the message 统计-错误：1003 at error level, with code, info and
        // orderType in the detail.
        record("recordError", "错误：" + errorCode, orderId, orderState, position, data, true);
    }

    // 每条统计为一条 sdk 日志：方法名为统计项，明细为数据与司机位置
    private static void record(String name, String message, String orderId, int orderState, LatLng position,
                               JSONObject data, boolean error) {
        try {
            // Added here rather than by each caller, so every entry has the same position key,
            // which is left out when position is null.
            data.putOpt("position", toText(position));
            // The LogConfig names this class and the recording method, so entries can be told
            // apart by method name.
            LogConfig config = new LogConfig(false, "StatisticHelper", name);
            config.setDetail(data.toString());
            LogEntry entry = LogEntry.create(new LogSource(orderId, orderState), config);
            if (error) {
                LogManager.logError(true, "统计-" + message, entry, null);
            } else {
                LogManager.logInfo(true, "统计-" + message, entry);
            }
        } catch (Throwable e) {
            // statistics never break the caller
        }
    }

    private static JSONObject toJson(Poi poi) throws JSONException {
        if (poi == null) {
            return null;
        }
        // Each POI becomes an object with name, id and position; putOpt drops any of them that is
        // null.
        return new JSONObject().putOpt("name", poi.getName()).putOpt("id", poi.getPoiId())
                .putOpt("position", toText(poi.getCoordinate()));
    }

    private static String toText(LatLng latLng) {
        // Longitude comes first; example: latitude 39.9 and longitude 116.4 give the text
        // 116.4,39.9.
        return latLng == null ? null : latLng.longitude + "," + latLng.latitude;
    }
}
