/*
 * Singleton that carries the driver side's traffic with the host: the push and websocket
 * connections opened by connect, position reports through flush, and uploads and queries that
 * orderParams starts and request sends through HostRequest. Upload answers go through report and
 * sendExchangeData as MSG_UPLOAD_RESULT, query answers go through postAnswer as a Bundle under the
 * caller's what, and pushes go out as MSG_PUSH_MESSAGE, all to the Handler given to setCallback.
 * setController must come first, because orderParams reads the controller without a null check.
 * flush's HTTP fallback, uploadLocationByVDC and sendRequest run on TaskExecutor, while the other
 * uploads and queries block the calling thread.
 */
package com.amap.sctx.driver.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.core.ApiException;
import com.amap.sctx.core.proxy.ProxyConfig;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.RouteInfoManager;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.routeintersection.util.RouteIntersectionUtil;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.request.AbstractBasicNetManager;
import com.amap.sctx.request.RequestHandler;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.WebSocketClient;
import com.amap.sctx.request.orderinfo.SelectRouteActionParams;
import com.amap.sctx.request.push.exchange.ExchangeResponse;
import com.amap.sctx.request.push.exchange.PushMessageBuilder;
import com.amap.sctx.request.selectroute.query.SelectRouteQuery;
import com.amap.sctx.utils.DeviceUtils;
import com.amap.sctx.utils.TaskExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.AppKeyUtils;

/**
 * 司机端网络管理：推送与websocket长连接、司机位置上报，路线控制器的上报与查询
 */
public class NetManager extends AbstractBasicNetManager {
    /** Handler message of a received push message (obj: the PushMessage). */
    public static final int MSG_PUSH_MESSAGE = 2001;
    /** Handler message of a position upload result (data: an ExchangeResponse). */
    public static final int MSG_UPLOAD_RESULT = 2003;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile NetManager instance;
    private Handler resultHandler;
    /**
     * Source of the order params, route info and way points for every upload and query, so it must
     * be set before any of them runs.
     */
    private DriverRouteController controller;
    /**
     * Sequence behind getRouteNetId; nothing in this class resets it.
     */
    private int routeCount;

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from each creating a
     * manager.
     */
    public static NetManager getInstance() {
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    public void setController(DriverRouteController controller) {
        this.controller = controller;
    }

    /**
     * 推送消息与请求结果的接收方（路线控制器的 NetRequester）
     */
    public void setCallback(Handler callback) {
        setHandler(callback);
    }

    /**
     * 新绘制路线上报时用的ID：订单ID与路线序号
     */
    public synchronized String getRouteNetId() {
        // The pre-increment under the method lock gives each caller its own number; for order "A"
        // the first call returns "A_1" and the next returns "A_2".
        return orderId + "_" + (++routeCount);
    }

    @Override
    public void setHandler(Handler handler) {
        super.setHandler(handler);
        // A second reference kept here so that onPushMessage can post straight to the caller's
        // Handler.
        this.resultHandler = handler;
    }

    /**
     * 建立推送与websocket长连接
     *
     * @param driverId 司机id，为空时使用设备id
     */
    public void connect(String driverId) {
        // The manager may be created before the SDK hands over its application context.
        if (context == null) {
            context = SCTXConfig.getApplicationContext();
        }
        // A missing driver id falls back to the device id, and the push and websocket connections
        // then use that value as well.
        if (TextUtils.isEmpty(driverId)) {
            driverId = DeviceUtils.getDeviceId();
        }
        if (pushManager == null) {
            initPushManager();
        }
        if (pushManager != null) {
            String userId = driverId;
            // The push user id is the order's user id when the order property has one, otherwise
            // the driver id.
            if (orderProperty != null && orderProperty.getUserInfo() != null) {
                userId = orderProperty.getUserInfo().getUserId();
            }
            pushManager.connect(driverId, userId, 0, orderId);
        }
        // The websocket client is built only once, and only when a context is known, so a call
        // with no context leaves websocket-less operation to flush's HTTP path.
        if (webSocketManager == null && context != null) {
            webSocketManager = new WebSocketClient(context, webSocketCallback, driverId, true);
        }
    }

    /**
     * 上报路线信息中司机的当前位置：websocket 可用时走长连接，否则走 HTTP
     */
    public void flush() {
        RouteInfo routeInfo = RouteInfoManager.getRouteInfo();
        LatLng position = routeInfo.getPosition();
        // Without a valid position, nothing is sent and no result is posted.
        if (!DeviceUtils.isValidLatLng(position)) {
            return;
        }
        final Map<String, String> params = new HashMap<>(8);
        params.put("orderId", orderId);
        params.put("lat", String.valueOf(position.latitude));
        params.put("lng", String.valueOf(position.longitude));
        params.put("bearing", String.valueOf(routeInfo.getBearing()));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // A true return from sendMessage ends the report here; otherwise the same params are
        // posted over HTTP on a TaskExecutor thread.
        if (sendMessage(new JSONObject(params).toString())) {
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
            try {
                JSONObject result = new HostRequest(context, "v1/upload/driverPosition", params).request();
                // errcode defaults to 1000 when the host's answer lacks it.
                sendExchangeData(result.optInt("errcode", 1000), result.optString("errmsg"), result.optString("errdetail"));
            } catch (ApiException e) {
                // An API failure is still reported as an upload result, with the detail text
                // looked up by its code.
                sendExchangeData(e.getErrorCode(), e.getErrorMessage(), SCTXConfig.getErrorDetail(e.getErrorCode()));
            } catch (Throwable e) {
                // Any other failure is only logged, so the Handler gets no upload result for this
                // report.
                LogManager.logWarn(true, "HTTP上报司机位置异常！" + e.getMessage(), buildLog("flush"));
            }
        });
    }

    /**
     * 位置上报结果
     */
    @Override
    public void sendExchangeData(int errorCode, String errorMessage, String errorDetail) {
        ExchangeResponse response = new ExchangeResponse();
        response.code = errorCode;
        response.message = errorMessage;
        response.detail = errorDetail;
        // Passes clearOld as true, so an older queued upload result can be replaced by this newer
        // one.
        postResult(MSG_UPLOAD_RESULT, response, true, 0L);
    }

    /**
     * 收到推送消息，交给调用方的 Handler
     */
    @Override
    public void onPushMessage(PushMessage pushMessage) {
        Handler handler = resultHandler;
        // Reading the field once into a local means a concurrent setHandler cannot swap the
        // Handler between the null check and the post.
        if (pushMessage != null && handler != null) {
            handler.obtainMessage(MSG_PUSH_MESSAGE, pushMessage).sendToTarget();
        }
    }

    @Override
    public void onOrderSet(String orderId) {
        // Only logs a change of order; the orderId field itself is not updated here.
        if (!TextUtils.equals(this.orderId, orderId)) {
            LogManager.logInfo(true, "NetManager 订单切换：" + this.orderId + " -> " + orderId, buildLog("onOrderSet"));
        }
    }

    private LogEntry buildLog(String method) {
        return LogEntry.create(new LogSource(orderId, 0), new LogConfig(false, "NetManager", method));
    }

    /**
     * 请求服务：同步执行，返回服务的应答；请求失败时为带错误码的应答，没有订单时为 null
     */
    private JSONObject request(String uri, Map<String, String> params) {
        // Every query and upload passes through here, so an empty order id makes them all return
        // null, and report and postAnswer then post nothing.
        if (TextUtils.isEmpty(params.get("orderId"))) {
            return null;
        }
        if (context == null) {
            context = SCTXConfig.getApplicationContext();
        }
        try {
            return new HostRequest(context, uri, params).request();
        } catch (ApiException e) {
            // Failures are turned into a JSON answer with the same errcode and errmsg shape as a
            // host answer, so callers never see an exception; such an answer has no data.
            return answer(e.getErrorCode(), e.getErrorMessage());
        } catch (Throwable e) {
            LogManager.logWarn(true, "请求服务异常！" + uri + ", " + e.getMessage(), buildLog("request"));
            // Any failure other than an API error is answered with errcode 1000 and that code's
            // detail text.
            return answer(1000, SCTXConfig.getErrorDetail(1000));
        }
    }

    private static JSONObject answer(int code, String message) {
        // No data key is added, so a failure answer posted by postAnswer carries only errcode and
        // errmsg.
        Map<String, Object> answer = new HashMap<>(4);
        answer.put("errcode", code);
        answer.put("errmsg", message);
        return new JSONObject(answer);
    }

    // 上报的结果交给 Handler（上报结果消息）
    private void report(JSONObject answer) {
        if (answer != null) {
            sendExchangeData(answer.optInt("errcode", 1000), answer.optString("errmsg"), answer.optString("errdetail"));
        }
    }

    // 查询的结果交给 Handler：消息 what 为发起查询的控制器消息，p_result 为应答（errcode, errmsg, data）
    private void postAnswer(int what, JSONObject answer, boolean clearOld, long delay, Bundle extras) {
        if (answer == null) {
            return;
        }
        Bundle result = new Bundle();
        // The Bundle holds errcode (1000 if absent), errmsg, and data as JSON text only when the
        // answer has a data object.
        result.putInt("errcode", answer.optInt("errcode", 1000));
        result.putString("errmsg", answer.optString("errmsg"));
        JSONObject data = answer.optJSONObject("data");
        if (data != null) {
            result.putString("data", data.toString());
        }
        postResult(what, result, clearOld, delay, extras);
    }

    // 订单的基本参数：订单ID、类型与状态
    private Map<String, String> orderParams() {
        // Fails with a NullPointerException if setController has not been called yet.
        DriverParams params = controller.getOrderParamsInstance();
        Map<String, String> map = new HashMap<>(16);
        map.put("orderId", params.orderId);
        map.put("orderType", String.valueOf(params.orderType));
        map.put("orderState", String.valueOf(params.orderState));
        return map;
    }

    // "lon,lat;lon,lat;..."
    private static String toText(List<LatLng> points) {
        // Points with a null entry in between: [(lat 39.9, lon 116.4), null, (lat 40.0, lon
        // 116.5)] gives "116.4,39.9;116.5,40.0". Null points are skipped, the separator is only
        // added once text exists, and a null or empty list gives "".
        StringBuilder text = new StringBuilder();
        if (points != null) {
            for (LatLng point : points) {
                if (point != null) {
                    text.append(text.length() > 0 ? ";" : "").append(point.longitude).append(',').append(point.latitude);
                }
            }
        }
        return text.toString();
    }

    private static String toText(Poi poi) {
        // A null poi or a poi without a coordinate gives an empty string, not a missing parameter.
        return poi != null && poi.getCoordinate() != null ? toText(Collections.singletonList(poi.getCoordinate())) : "";
    }

    /**
     * 上报订单信息（起终点、途经点与接力单），reason：0 初始化，1 途经点，2 订单状态，4 接力单
     */
    public void uploadOrderInfo(int reason) {
        // Runs the request on the calling thread.
        DriverParams params = controller.getOrderParamsInstance();
        Map<String, String> map = orderParams();
        map.put("reason", String.valueOf(reason));
        map.put("start", toText(params.startPoi));
        map.put("end", toText(params.endPoi));
        map.put("wayPoints", toText(controller.getWayPointLatLngs()));
        SCTXRelayOrderInfo relay = controller.getRouteInfo().getRelayOrderInfo();
        // relayStart is empty when the relay order has no start position, because toText skips the
        // null point.
        if (relay != null) {
            map.put("relayOrderId", relay.getOrderId());
            map.put("relayStart", toText(Collections.singletonList(relay.getStartPosition())));
        }
        report(request("v1/sctx/driver/orderinfo", map));
    }

    /**
     * 上报司机位置（小车位置，没有时为最近的定位）和/或当前路线
     */
    public void uploadDriverInfo(boolean sendPosition, boolean sendRoute) {
        DriverParams params = controller.getOrderParamsInstance();
        RouteInfo routeInfo = controller.getRouteInfo();
        Map<String, String> map = orderParams();
        if (sendPosition) {
            // The car position on the route comes first; the last located position is the
            // fallback, and an empty string is sent when neither exists.
            LatLng position = routeInfo.getCarPosition() != null ? routeInfo.getCarPosition() : params.lastPosition;
            map.put("position", position != null ? toText(Collections.singletonList(position)) : "");
            map.put("bearing", String.valueOf(routeInfo.getBearing()));
            map.put("speed", String.valueOf(routeInfo.getSpeed()));
            map.put("time", String.valueOf(System.currentTimeMillis()));
        }
        if (sendRoute) {
            // The routeNetId sent here is what the host later returns in the share info, where
            // NetRequester.onShareInfo compares it with the local route's id.
            map.put("routeNetId", routeInfo.getRouteNetId());
            map.put("points", toText(routeInfo.getRouteLatLngs()));
            map.put("remainDistance", String.valueOf(routeInfo.getRemainDistance()));
            map.put("remainTime", String.valueOf(routeInfo.getRemainTime()));
        }
        JSONObject answer = request("v1/sctx/driver/upload", map);
        report(answer);
        // 服务端随应答下发的前方路口切换信息
        JSONObject data = answer != null ? answer.optJSONObject("data") : null;
        // The intersection info is stored in the ProxyConfig singleton only when the upload answer
        // carries it; a failed upload leaves the stored info unchanged.
        if (data != null && data.has("routeIntersectionInfo")) {
            ProxyConfig.getInstance().setRouteIntersectionInfo(
                    RouteIntersectionUtil.parseRouteIntersectionInfo(data.optJSONObject("routeIntersectionInfo")));
        }
    }

    /**
     * 上报定位SDK的原始点位（VDC）；在后台执行，调用方可在主线程
     */
    public void uploadLocationByVDC(AMapLocation location) {
        // All location fields are copied into the map on the caller's thread before the background
        // task starts.
        final Map<String, String> map = orderParams();
        map.put("position", location.getLongitude() + "," + location.getLatitude());
        map.put("accuracy", String.valueOf(location.getAccuracy()));
        map.put("bearing", String.valueOf(location.getBearing()));
        map.put("speed", String.valueOf(location.getSpeed()));
        map.put("locationType", String.valueOf(location.getLocationType()));
        map.put("time", String.valueOf(location.getTime()));
        TaskExecutor.getInstance().execute(() -> report(request("v1/sctx/driver/vdc", map)));
    }

    /**
     * 上报渲染状态：推送的渲染消息ID与订单状态对应的渲染码
     */
    public void uploadRenderState(String messageId, int renderState, String orderId) {
        Map<String, String> map = orderParams();
        // Replaces the controller's order id with the one passed in; if that one is empty, request
        // skips the call and nothing is reported.
        map.put("orderId", orderId);
        map.put("messageId", messageId);
        map.put("renderState", String.valueOf(renderState));
        report(request("v1/sctx/render/state", map));
    }

    /**
     * 上报选路事件
     */
    public void uploadSelectRouteAction(SelectRouteActionParams params) {
        Map<String, String> map = orderParams();
        map.put("routeId", params.routeId);
        map.put("selectorType", String.valueOf(params.selectorType));
        map.put("actionTime", params.actionTime);
        // A missing driver or passenger position is sent as an empty string.
        map.put("position", params.position != null ? toText(Collections.singletonList(params.position)) : "");
        map.put("passengerPosition",
                params.passengerPosition != null ? toText(Collections.singletonList(params.passengerPosition)) : "");
        report(request("v1/sctx/driver/selectroute", map));
    }

    /**
     * 查询服务端的同显信息（服务端有的路线与位置），结果以消息 108 交给 Handler
     */
    public void queryShareInfo() {
        // Blocks the calling thread until the host answers.
        postAnswer(108, request("v1/sctx/shareinfo", orderParams()), true, 0L, null);
    }

    /**
     * 查询服务端为订单当前状态保存的路线，用于路线还原；结果以发起的消息 what 交给 Handler
     */
    public void queryRouteBin(String messageId, int what) {
        // The message id is stored in the order params before the query, so the later restore can
        // be answered for that push.
        controller.getOrderParamsInstance().pushMessageId = messageId;
        postAnswer(what, request("v1/sctx/route/restore", orderParams()), true, 0L, null);
    }

    /**
     * 查询乘客位置，结果以消息 101 交给 Handler
     */
    public void requestPassengerPosition() {
        postAnswer(101, request("v1/sctx/passenger/position", orderParams()), true, 0L, null);
    }

    /**
     * 发送选路数据请求；在后台执行，结果以 what 与附加数据交给 Handler
     */
    public void sendRequest(final int what, SelectRouteQuery query, final boolean clearOld, final long delay,
                            final Bundle extras) {
        // The map is built on the caller's thread; only the request and the posting of its answer
        // run on TaskExecutor.
        final Map<String, String> map = orderParams();
        map.put("type", String.valueOf(query.type));
        map.put("scene", String.valueOf(query.param.scene));
        map.put("routeData", query.param.routeData);
        // A null start or end point becomes an empty string, since toText drops null points.
        map.put("start", toText(Collections.singletonList(query.param.start)));
        map.put("end", toText(Collections.singletonList(query.param.end)));
        TaskExecutor.getInstance().execute(() -> postAnswer(what, request("v1/sctx/selectroute/query", map),
                clearOld, delay, extras));
    }

    /**
     * 经长连接通知乘客端路线事件
     */
    public void notifyRouteEvent(int code, int orderState) {
        // Each event gets a fresh random message id.
        sendMessage(PushMessageBuilder.buildPush(orderId, UUID.randomUUID().toString(), 0, code,
                SCTXConfig.getErrorDetail(code), null, false, orderState, null));
    }

    public void notifyRestoreResult(int code, String messageId, int orderState, boolean isDt,
                                    boolean selectRouteOnBoarding) {
        // Sends no data type.
        notifyRestoreResult(code, messageId, orderState, isDt, selectRouteOnBoarding, null);
    }

    /**
     * 经长连接回复乘客端路线还原的结果，回复的是推送消息 messageId
     */
    public void notifyRestoreResult(int code, String messageId, int orderState, boolean isDt,
                                    boolean selectRouteOnBoarding, String dataType) {
        Bundle extras = new Bundle();
        extras.putBoolean("selectRouteOnBoardByPassengerSelf", selectRouteOnBoarding);
        extras.putString("dataType", dataType);
        // Unlike notifyRouteEvent, this passes 1 instead of 0 and reuses the push's messageId, so
        // the reply can be matched to the push; a random id is used only when messageId is empty.
        sendMessage(PushMessageBuilder.buildPush(orderId,
                TextUtils.isEmpty(messageId) ? UUID.randomUUID().toString() : messageId, 1, code,
                SCTXConfig.getErrorDetail(code), null, isDt, orderState, extras));
    }

    /**
     * 服务端的一个接口：参数原样提交，应答为 JSON
     */
    private static class HostRequest extends RequestHandler<Map<String, String>, JSONObject> {
        private final String uri;

        HostRequest(Context context, String uri, Map<String, String> params) {
            super(context, params);
            this.uri = uri;
            this.forDriver = true;
            this.binaryMode = false;
        }

        @Override
        public JSONObject parseData(String response) throws Throwable {
            // A body that is not JSON throws here; request() catches that and answers errcode
            // 1000.
            return new JSONObject(response);
        }

        @Override
        public Map<String, String> createParams() {
            // The key is added to a new copy, so the request data held by the base class is left
            // unchanged.
            Map<String, String> params = new HashMap<>(requestData);
            params.put("key", AppKeyUtils.encrypt(context));
            return params;
        }

        @Override
        public String getUri() {
            return uri;
        }
    }
}
