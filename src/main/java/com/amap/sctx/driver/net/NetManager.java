package com.amap.sctx.driver.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.ApiException;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.RouteInfoManager;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.request.AbstractBasicNetManager;
import com.amap.sctx.request.RequestHandler;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.WebSocketClient;
import com.amap.sctx.request.push.exchange.ExchangeResponse;
import com.amap.sctx.utils.DeviceUtils;
import com.amap.sctx.utils.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppKeyUtils;

/**
 * 司机端网络管理：推送与websocket长连接、司机位置上报
 */
public class NetManager extends AbstractBasicNetManager {
    /** Handler message of a received push message (obj: the PushMessage). */
    public static final int MSG_PUSH_MESSAGE = 2001;
    /** Handler message of a position upload result (data: an ExchangeResponse). */
    public static final int MSG_UPLOAD_RESULT = 2003;

    private static volatile NetManager instance;
    private Handler resultHandler;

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

    @Override
    public void setHandler(Handler handler) {
        super.setHandler(handler);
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
        if (TextUtils.isEmpty(driverId)) {
            driverId = DeviceUtils.getDeviceId();
        }
        if (pushManager == null) {
            initPushManager();
        }
        if (pushManager != null) {
            String userId = driverId;
            if (orderProperty != null && orderProperty.getUserInfo() != null) {
                userId = orderProperty.getUserInfo().getUserId();
            }
            pushManager.connect(driverId, userId, 0);
        }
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
        if (!DeviceUtils.isValidLatLng(position)) {
            return;
        }
        final Map<String, String> params = new HashMap<>(8);
        params.put("orderId", orderId);
        params.put("lat", String.valueOf(position.latitude));
        params.put("lng", String.valueOf(position.longitude));
        params.put("bearing", String.valueOf(routeInfo.getBearing()));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        if (sendMessage(new JSONObject(params).toString())) {
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
            try {
                JSONObject result = new PositionRequest(context, params).request();
                sendExchangeData(result.optInt("errcode", 1000), result.optString("errmsg"), result.optString("errdetail"));
            } catch (ApiException e) {
                sendExchangeData(e.getErrorCode(), e.getErrorMessage(), SCTXConfig.getErrorDetail(e.getErrorCode()));
            } catch (Throwable e) {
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
        postResult(MSG_UPLOAD_RESULT, response, true, 0L);
    }

    /**
     * 收到推送消息，交给调用方的 Handler
     */
    @Override
    public void onPushMessage(PushMessage pushMessage) {
        Handler handler = resultHandler;
        if (pushMessage != null && handler != null) {
            handler.obtainMessage(MSG_PUSH_MESSAGE, pushMessage).sendToTarget();
        }
    }

    @Override
    public void onOrderSet(String orderId) {
        if (!TextUtils.equals(this.orderId, orderId)) {
            LogManager.logInfo(true, "NetManager 订单切换：" + this.orderId + " -> " + orderId, buildLog("onOrderSet"));
        }
    }

    private LogEntry buildLog(String method) {
        return LogEntry.create(new LogSource(orderId, 0), new LogConfig(false, "NetManager", method));
    }

    /**
     * HTTP 上报司机位置
     */
    private static class PositionRequest extends RequestHandler<Map<String, String>, JSONObject> {
        PositionRequest(Context context, Map<String, String> params) {
            super(context, params);
            this.debugMode = true;
            this.binaryMode = false;
        }

        @Override
        public JSONObject parseData(String response) throws Throwable {
            return new JSONObject(response);
        }

        @Override
        public Map<String, String> createParams() {
            Map<String, String> params = new HashMap<>(requestData);
            params.put("key", AppKeyUtils.encrypt(context));
            return params;
        }

        @Override
        public String getUri() {
            return "v1/upload/driverPosition";
        }
    }
}
