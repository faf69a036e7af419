package com.amap.sctx.request.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.apush.ApushClient;
import com.alibaba.apush.ApushConnectCallback;
import com.alibaba.apush.ApushDisConnectCallback;
import com.alibaba.apush.ApushEventCallback;
import com.alibaba.apush.ApushReConnectCallback;
import com.alibaba.apush.socketio.Acknowledge;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.request.push.exchange.ExchangeParams;
import com.amap.sctx.request.push.exchange.ExchangeRequest;
import com.amap.sctx.request.push.exchange.ExchangeResponse;
import com.amap.sctx.request.push.exchange.ExchangeTask;
import com.amap.sctx.request.push.exchange.log.LogRequest;
import com.amap.sctx.request.push.exchange.log.LogResponse;
import com.amap.sctx.request.push.exchange.log.LogTask;
import com.amap.sctx.utils.DeviceUtils;
import com.amap.sctx.utils.PrefsUtils;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HeaderMap;
import unnamed.RequestUtils;

public class PushClient {
    private static String TAG = "SCTXApushClient";
    private Context context;
    private PushListener listener;
    private PushCallback callback;
    private PushRequestInfo requestInfo = null;
    private ApushClient oAPushClient;
    private int envType;
    private String sessionKey;

    public PushClient(Context context, PushListener pushListener) {
        this.listener = pushListener;
        this.context = context;
        callback = new PushCallback();
    }

    public void release() {
        closeClient();
        requestInfo = null;
        listener = null;
        callback = null;
        context = null;
    }

    public void closeClient() {
        try {
            if (oAPushClient != null) {
                try {
                    oAPushClient.close();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                oAPushClient = null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public class PushCallback implements ApushDisConnectCallback, ApushReConnectCallback, ApushConnectCallback, ApushEventCallback {

        @Override
        public void onReConnect(ApushClient apushClient, String response, int tid) {
            try {
                //请求未读消息数
                apushClient.reqUnReadMsgCount();
                // 请求未确认消息
                apushClient.reqUnReadMsg(3);
                if (listener != null) {
                    listener.onConnected();
                }
            } catch (JSONException e) {
                getTag();
            }
        }

        @Override
        public void onEvent(ApushClient apushClient, JSONObject response, Acknowledge acknowledge) {
            try {
                String app = response.optString("app");
                String msgType = response.optString("msgType");
                String arg = response.optString("arg");
                String topic = response.optString("topic");
                if (msgType.equals("reqUnReadMsgCount")) {
                    int count = Integer.parseInt(arg);
                    requestUnReadMessages(apushClient, count);
                } else if (listener != null) {
                    listener.onMessage(msgType, response.toString());
                }
            } catch (Exception e) {
                getTag();
            }
        }

        @Override
        public void onConnectCompleted(ApushClient apushClient, String response, int tid) {
            try {
                apushClient.reqUnReadMsgCount();
                if (listener != null) {
                    listener.onConnected();
                }
            } catch (JSONException e) {
                getTag();
            }
        }

        @Override
        public void onDisConnect(ApushClient apushClient) {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * 创建推送链接
     *
     * @param driverId  司机id
     * @param userId    乘客id或司机id
     * @param userType  用户类型
     * @param orderId   订单id
     */
    public void connect(String driverId, String userId, int userType, String orderId) {

        if (TextUtils.isEmpty(driverId) && TextUtils.isEmpty(userId)) {
            return;
        }

        if (oAPushClient != null && oAPushClient.isConnected()) {
            oAPushClient.close();
        }

        requestInfo = new PushRequestInfo();
        requestInfo.setAppName("sctx");
        requestInfo.setUserType(userType);
        requestInfo.setUserId(userId);
        requestInfo.setDriverId(driverId);
        requestInfo.setOrderId(orderId);
        requestInfo.setToken(buildPushToken(context, userId, userType));

        initClient(PushUrlBuilder.buildUrl(requestInfo, context));
    }

    private String buildPushToken(Context context, String userId, int userType) {
        String token = PrefsUtils.getString(
                context,
                "amap_sctx_config",
                "deviceInfo");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString();
            PrefsUtils.putString(
                    context,
                    "amap_sctx_config",
                    "deviceInfo",
                    token);
        }
        String deviceId = DeviceUtils.buildDeviceId(userId, userType, token);
        if (TextUtils.isEmpty(deviceId)) {
            return UUID.randomUUID().toString();
        }

        return deviceId;
    }

    public void initClient(String serverUrl) {
        try {
            HeaderMap headerMap = new HeaderMap();
            headerMap.put("Accept-Encoding", "gzip,deflate");
            headerMap.put("User-Agent", "AMAP_SDK_Android_SCTX_5.2.7");
            headerMap.put("X-INFO", RequestUtils.getXInfo(context));
            headerMap.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s",
                    "5.2.7", "sctx"));
            headerMap.put("logversion", "2.1");
            if (!CoreConfig.isTestEnv) {
                // 正式环境
                oAPushClient = ApushClient.getInstance(
                        "https://tsapi-apush.amap.com/",
                        "YOUR_APUSH_APP_KEY",
                        serverUrl,
                        null,
                        null,
                        context,
                        callback,
                        callback,
                        callback,
                        callback, headerMap);
            } else {
                // 测试环境
                LogManager.logInfo(
                        true,
                        "使用push地址: " + CoreConfig.pushUrl,
                        buildLog("connect", null));

                oAPushClient = ApushClient.getInstance(
                        CoreConfig.pushUrl,
                        CoreConfig.pushAppKey,
                        serverUrl,
                        null,
                        null,
                        context,
                        callback,
                        callback,
                        callback,
                        callback, headerMap);

            }

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public interface PushListener {
        void onMessage(String msgType, String message);

        void onConnected();

        void onDisconnected();
    }

    private void requestUnReadMessages(ApushClient oAPushClient, int count) throws JSONException {
        if (oAPushClient != null) {
            if (count > 500) {
                int loop = count / 500;
                for (int i = 0; i < loop; i++) {
                    oAPushClient.reqUnReadMsg(500);
                }

                int left = count - loop * 500;
                oAPushClient.reqUnReadMsg(left);
            } else {
                oAPushClient.reqUnReadMsg(count);
            }
        }
    }

    public synchronized ExchangeResponse sendRequest(String data, int sendType) throws Throwable {
        ExchangeRequest exchangeRequest = new ExchangeRequest();
        if (requestInfo != null) {
            exchangeRequest.appName = requestInfo.getAppName();
            exchangeRequest.sdkMode = "0";
            exchangeRequest.orderId = requestInfo.getOrderId();
            exchangeRequest.sendType = sendType;
            exchangeRequest.platform = 1;
            exchangeRequest.sdkType = requestInfo.getSdkType();
            exchangeRequest.userId = requestInfo.getUserId();
            exchangeRequest.userType = requestInfo.getUserType();
            exchangeRequest.data = data;
            exchangeRequest.driverId = requestInfo.getDriverId();
        }

        ExchangeParams exchangeParams = new ExchangeParams(exchangeRequest);
        ExchangeTask request = new ExchangeTask(context, exchangeParams);
        return request.execute();
    }

    public synchronized LogResponse sendLog(int level, String tag, String content) throws Throwable {
        LogRequest logRequest = new LogRequest();
        logRequest.level = level;
        logRequest.tag = tag;
        logRequest.content = content;
        LogTask havanaRequest = new LogTask(context, logRequest);
        return havanaRequest.execute();
    }

    private LogEntry buildLog(String type, String other) {

        LogSource logSource = null;
        if (!TextUtils.isEmpty(sessionKey))
            logSource = new LogSource(sessionKey, 0);

        LogConfig logConfig = new LogConfig(envType == 1, TAG, type);
        if (!TextUtils.isEmpty(other)) {
            logConfig.setExtra(other);
        }
        return LogEntry.of(logSource, logConfig);
    }

    public static String getTag() {
        return TAG;
    }
}
