package com.amap.sctx.request.push;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.log.NetLimitInfo;
import com.amap.sctx.request.push.alert.AlertInfo;
import com.amap.sctx.request.push.route.RouteInfo;
import com.amap.sctx.request.renders.RenderData;
import com.amap.sctx.request.track.query.TrackQuery;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.request.waypoints.query.WaypointsQuery;
import com.amap.sctx.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushParser {

    public static PushMessage parse(String msgType, String data, OrderProperty cache, int orderType) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {

            JSONObject result = new JSONObject(data);
            PushMessage message = new PushMessage();
            if ("0".equals(msgType)) {
                parseCommand(message, result, cache, orderType);
            } else {
                parseCommon(message, result);
            }
            return message;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void parseCommon(PushMessage pushMessage, JSONObject jRoot) throws JSONException {
        parseHeader(pushMessage, jRoot);
        String arg = jRoot.optString("arg");
        JSONObject jArg = new JSONObject(arg);
        String dataType = jArg.optString("dataType");
        if ("0_2".equals(dataType)) {
            pushMessage.setDataType("0_2");
        }
    }

    private static void parseHeader(PushMessage pushMessage, JSONObject jRoot) throws JSONException {
        long time = jRoot.getLong("tm");
        String msgType = jRoot.optString("msgType");
        String msgId = jRoot.optString("msgId");
        String app = jRoot.optString("app");
        pushMessage.setTime(time);
        pushMessage.setMsgType(msgType);
        pushMessage.setMsgId(msgId);
        pushMessage.setApp(app);
    }

    private static void parseRender(PushMessage pushMessage, JSONObject dataObj) {
        RenderData renderData = new RenderData(dataObj.toString());
        pushMessage.setRender(renderData);
    }

    private static void parseAppLog(PushMessage pushMessage, JSONObject dataObj) {
        NetLimitInfo netLimit = new NetLimitInfo();
        String limitStr = dataObj.optString("netLimit");
        long sTime = dataObj.optLong("sTime");
        long eTime = dataObj.optLong("eTime");
        netLimit.setNetLimit(limitStr);
        netLimit.setStartTime(sTime);
        netLimit.setEndTime(eTime);
        // Without an end time the window ends at the message time.
        if (!dataObj.has("eTime")) {
            netLimit.setEndTime(pushMessage.getTime());
        }
        pushMessage.setNetLimit(netLimit);
    }

    private static void parseUserInfo(PushMessage pushMessage, JSONObject jData) {
        UserInfoQuery userInfoQuery = DeviceUtils.toUserInfoQuery(jData, true);
        if (userInfoQuery != null) {
            pushMessage.setUserInfo(userInfoQuery);
        }
    }

    private static void parseWaypoints(PushMessage pushMessage, JSONObject jData) throws JSONException {
        WaypointsQuery waypointsQuery = DeviceUtils.toWaypointsQuery(jData);
        if (waypointsQuery != null) {
            if (waypointsQuery.secondWaypoint != null) {
                waypointsQuery.secondWaypointId = String.valueOf(pushMessage.getSeqId());
            }
            if (waypointsQuery.firstWaypoint != null) {
                waypointsQuery.firstWaypointId = String.valueOf(pushMessage.getSeqId());
            }
            pushMessage.setWaypoints(waypointsQuery);
        }
    }

    private static void parseCommand(PushMessage pushMessage, JSONObject jRoot, OrderProperty cache, int orderType) throws JSONException {
        parseHeader(pushMessage, jRoot);

        String args = jRoot.optString("arg");
        JSONObject jArg = new JSONObject(args);
        String cmdId = jArg.optString("cmdid");
        pushMessage.setCmdId(cmdId);
        parseData(pushMessage, jArg, cache, orderType);
    }

    private static void parseData(PushMessage pushMessage,
                                  JSONObject jArgs,
                                  OrderProperty cache,
                                  int orderType) throws JSONException {

        String dataType = jArgs.optString("dataType");
        JSONObject jData = jArgs.optJSONObject("data");
        pushMessage.setDataType(dataType);
        //轨迹和航点，路径规划，预警
        if (jData == null) {
            return;
        }
        if ("0_0".equals(dataType)) {
            parseWaypoints(pushMessage, jData);
        } else if ("0_1".equals(dataType)) {
            parseTrack(pushMessage, jData, cache);
        } else if ("dt_selectpath".equals(dataType)
                || "0_5".equals(dataType)) {
            parseRoute(pushMessage, jData, orderType);
        } else if ("dt_alert".equals(dataType)) {
            parseAlert(pushMessage, jData);
        } else if ("0_3".equals(dataType)) {
            parseUserInfo(pushMessage, jData);
        } else if ("dt_applog".equals(dataType)) {
            parseAppLog(pushMessage, jData);
        } else if ("0_8".equals(dataType)) {
            parseRender(pushMessage, jData);
        }

    }

    private static void parseAlert(PushMessage pushMessage, JSONObject alertData) {
        if (alertData == null) {
            return;
        }
        int errCode = alertData.optInt("errcode");
        String errDetail = alertData.optString("errdetail");
        AlertInfo alertInfo = new AlertInfo();
        alertInfo.setErrCode(errCode);
        alertInfo.setErrDetail(errDetail);
        pushMessage.setAlert(alertInfo);
    }

    private static void parseRoute(PushMessage pushMessage,
                                   JSONObject routeData,
                                   int orderType) {
        if (routeData == null) {
            return;
        }

        String selectRouteId = routeData.optString("selectRouteId");
        int errCode = routeData.optInt("errcode");
        String errDetail = routeData.optString("errdetail");

        RouteInfo routeInfo = new RouteInfo();
        routeInfo.setSelectRouteId(selectRouteId);
        routeInfo.setErrCode(errCode);
        routeInfo.setErrDetail(errDetail);

        if (TextUtils.isEmpty(selectRouteId) || "0".equals(selectRouteId)) {
            pushMessage.setRoute(routeInfo);
            return;
        }

        routeInfo.setType(orderType);

        if (orderType == 0) {

            double passengerLat = routeData.optDouble("passengerLat", 0);
            double passengerLng = routeData.optDouble("passengerLng", 0);
            if (0 != passengerLat && 0 != passengerLng) {
                LatLng latLng = new LatLng(passengerLat, passengerLng);
                if (DeviceUtils.isValidLatLng(latLng)) {
                    routeInfo.setPassengerLatLng(latLng);
                }
            }
        }
        String timestamp = String.valueOf(System.currentTimeMillis());

        routeInfo.setTimestamp(timestamp);
        pushMessage.setRoute(routeInfo);
    }

    private static void parseTrack(PushMessage pushMessage,
                                   JSONObject jData,
                                   OrderProperty cache) throws JSONException {
        int orderType = cache.getOrderType();

        String userId = null;
        if (orderType == 1 && cache.getUserInfo() != null) {
            userId = cache.getUserInfo().getUserId();
        }

        TrackQuery trackQuery = DeviceUtils.toTrackQuery(jData, orderType, userId);

        if (trackQuery != null) {
            pushMessage.setTrack(trackQuery);
        }
    }

}
