/*
 * Base class for order-scoped network managers: it holds the current order, owns a push client
 * (created in the constructor when an application context exists) and an optional WebSocket
 * client, and forwards their events to an Android Handler set by the caller. Push messages are
 * filtered, parsed and passed to the abstract onPushMessage. Upload failures from the WebSocket go
 * to sendExchangeData. Exchange uploads run on TaskExecutor and report back through postResult.
 * All Handler access is serialized on a private lock, and a null Handler makes every post a silent
 * no-op, so setHandler must come first for results to be seen.
 */
package com.amap.sctx.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.ApiException;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogMessage;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.request.push.PushClient;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.PushParser;
import com.amap.sctx.request.push.WebSocketClient;
import com.amap.sctx.request.push.exchange.ExchangeResponse;
import com.amap.sctx.request.push.exchange.log.LogResponse;
import com.amap.sctx.utils.TaskExecutor;

/**
 * 基础Manager类
 */
public abstract class AbstractBasicNetManager {
    public Context context = null;

    public String orderId;

    public OrderProperty orderProperty = null;
    public boolean sandboxMode = false;
    /**
     * Guarded by lock in every post path; when null, results and connection events are dropped.
     */
    private Handler handler = null;

    public PushClient pushManager = null;
    public WebSocketClient webSocketManager = null;
    //apush的连接状态
    public volatile boolean pushConnected = false;

    /**
     * Drops empty messages, and in sandbox mode drops any msgType other than "0" before parsing or
     * logging.
     */
    private PushClient.PushListener pushListener = new PushClient.PushListener() {

        private final String tag = "AbstractBasicNetManager$mPushListener";

        @Override
        public void onMessage(String msgType, String msg) {
            if (!TextUtils.isEmpty(msg)) {
                if (sandboxMode && !"0".equals(msgType)) {
                    return;
                }
                // The last argument maps sandbox to 0 and live to 1, the same mapping
                // uploadExchangeWithResult passes to sendRequest.
                PushMessage pushMessage = PushParser.parse(msgType, msg, orderProperty, sandboxMode ? 0 : 1);

                LogManager.logInfo(sandboxMode, "收到push消息", LogEntry.create(new LogSource(orderId, 0), new LogMessage(msg)));

                onPushMessage(pushMessage);
            }
        }

        @Override
        public void onDisconnected() {
            // Message 1001 reports the disconnect to the Handler; onConnected posts 1000 for the
            // connect.
            postEmptyMessage(1001, 0);
            pushConnected = false;
            LogManager.logInfo(sandboxMode, "push断开连接", LogEntry.create(new LogSource(orderId, 0), new LogConfig(false, tag, "onConnect")));
        }

        @Override
        public void onConnected() {
            postEmptyMessage(1000, 0);
            pushConnected = true;
            LogManager.logInfo(sandboxMode, "push连接成功", LogEntry.create(new LogSource(orderId, 0), new LogConfig(false, tag, "onConnect")));
        }
    };

    /**
     * Routes each WebSocket upload error to the subclass's sendExchangeData, unchanged.
     */
    public WebSocketClient.UploadCallback webSocketCallback = (errorCode, errorMessage, errorDetail) ->
            AbstractBasicNetManager.this.sendExchangeData(errorCode, errorMessage, errorDetail);

    public AbstractBasicNetManager() {
        this.context = SCTXConfig.getApplicationContext();
        initPushManager();
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns false without sending when the WebSocket is absent or invalid; the op code is 201 in
     * sandbox mode and 202 otherwise.
     */
    public boolean sendMessage(String data) {
        if (isConnected()) {
            int op = sandboxMode ? 201 : 202;
            return webSocketManager.sendMsg(op, data);
        }
        return false;
    }


    /**
     * 断开长连接
     */
    public void disconnect() {
        LogEntry logEntry = LogEntry.create(new LogSource(orderId, 0), new LogConfig(false, "AbstractBasicNetManager", "disConnect"));
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("断开长连接");

        // Each client is released in its own try block, so a failure releasing the push client
        // still lets the WebSocket be released. The null checks make repeated calls harmless.
        try {
            if (pushManager != null) {
                logInfo.append(", apush destroy");
                pushManager.release();
                // Once nulled, uploadExchange and uploadExchangeWithResult return early until
                // initPushManager runs again.
                pushManager = null;
                pushConnected = false;
            }
        } catch (Throwable e) {
            if (LogManager.debug) {
                e.printStackTrace();
            }
        }
        try {
            if (webSocketManager != null) {
                webSocketManager.release();
                logInfo.append(", websocket destroy");
                webSocketManager = null;
            }
        } catch (Throwable e) {
            if (LogManager.debug) {
                e.printStackTrace();
            }
        }

        LogManager.logInfo(sandboxMode, logInfo.toString(), logEntry);
    }

    public boolean isConnected() {
        if (webSocketManager != null) {
            return webSocketManager.isValid();
        }
        return false;
    }

    /**
     * Leaves pushManager null when there is no application context, which turns both upload
     * methods into no-ops.
     */
    public void initPushManager() {
        if (context != null) {
            pushManager = new PushClient(context, pushListener);
        }
    }

    /**
     * 设置订单信息
     *
     * @param orderProperty 订单信息
     */
    public void setOrderProperty(OrderProperty orderProperty) {
        LogConfig logConfig = new LogConfig(false, "AbstractBasicNetManager", "setOrderProperty");
        StringBuilder logInfo = new StringBuilder();
        logInfo.append("NetManager 设置订单信息");
        // Invalid input is only logged, and the previously set order stays in place.
        if (orderProperty == null) {
            LogManager.logWarn(sandboxMode, logInfo.append("，订单信息为空！！").toString(), LogEntry.create(null, logConfig));
            return;
        }

        String orderId = orderProperty.getOrderId();
        if (TextUtils.isEmpty(orderId)) {
            LogManager.logWarn(sandboxMode, logInfo.append("订单ID为空！！").toString(), LogEntry.create(null, logConfig));
            return;
        }

        // onOrderSet runs before the fields are assigned, so during that callback orderId and
        // orderProperty still hold the previous order, or null after reset.
        onOrderSet(orderId);
        this.orderProperty = orderProperty;
        this.orderId = orderId;
    }

    /**
     * 停止清空，反复调用
     */
    public void destroy() {
        disconnect();

        reset();
    }

    public abstract void sendExchangeData(int errorCode, String errorMessage, String errorDetail);

    public abstract void onPushMessage(PushMessage pushMessage);

    public abstract void onOrderSet(String orderId);

    /**
     * The synchronized modifier and the null check only cover scheduling; the upload itself runs
     * later on a TaskExecutor thread.
     */
    public synchronized void uploadExchange(final int dataType, final String data, final String appVersion) {
        if (pushManager == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogEntry logEntry = LogEntry.create(null,new LogConfig(false, "AbstractBasicNetManager", "uaplg"));
                try {
                    LogManager.logInfo(sandboxMode,"上传exchange消息，data:" + dataType,logEntry);
                    pushManager.sendLog(dataType,data,appVersion);
                } catch (ApiException e) {
                    // The failure is only logged and no result is posted, unlike
                    // uploadExchangeWithResult.
                    LogResponse response = new LogResponse();
                    response.code = e.code();
                    response.message = e.message();
                    response.detail = SCTXConfig.getErrorDetail(e.code());
                    LogManager.logWarn(sandboxMode, "上传exchange消息失败！！错误信息:" + response.code + ", " + response.detail, logEntry);
                } catch (Throwable e) {
                    LogManager.logWarn(sandboxMode, "上传exchange消息异常！！" + e.getMessage(), logEntry);
                }
            }
        });
    }

    /**
     * 清空订单信息
     */
    public void reset() {
        orderId = null;
        orderProperty = null;
    }

    public void postResult(int msgId, Parcelable result, boolean clearOld, long delay) {
        postResult(msgId, result, clearOld, delay, null);
    }

    /**
     * 将任务结果发送到Handler
     *
     * @param msgId     消息ID
     * @param result    结果
     * @param clearOld  是否清空旧任务
     * @param delay     延时毫秒数
     * @param extraData 附加数据
     */
    public void postResult(int msgId, Parcelable result, boolean clearOld, long delay, Bundle extraData) {
        String dataType = null;
        try {
            if (extraData != null) {
                // A failure reading the extras is ignored, so dataType stays null and is simply
                // not copied into the result bundle.
                dataType = extraData.getString("p_dataType", null);
            }
        } catch (Throwable e) {
        }

        synchronized (lock) {
            if (handler == null) {
                return;
            }
            Message message = Message.obtain();
            message.what = msgId;
            // With a null result the message carries only what, and no Bundle is attached.
            if (result != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("p_result", result);
                if (!TextUtils.isEmpty(dataType)) {
                    bundle.putString("p_dataType", dataType);
                }
                message.setData(bundle);
            }

            // removeMessages drops pending messages with the same what before the new one is
            // queued, so only the latest result is delivered.
            if (clearOld) {
                handler.removeMessages(msgId);
            }
            // postMessage takes lock again; this is allowed because Java monitors are reentrant.
            postMessage(message, delay);
        }
    }

    /**
     * 上传exchange交换数据
     *
     * @param dataJson 需要上传的json数据
     */
    public synchronized void uploadExchangeWithResult(final String dataJson) {
        if (pushManager == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ExchangeResponse response = null;
                LogEntry logEntry = LogEntry.create(new LogSource(orderId, 0), new LogConfig(false, "AbstractBasicNetManager", ""));
                try {
                    LogManager.logInfo(sandboxMode,"上传exchange消息，data:" + dataJson,logEntry);
                    // The second argument is 0 in sandbox mode and 1 otherwise.
                    response = pushManager.sendRequest(dataJson, sandboxMode ? 0 : 1);
                } catch (ApiException e) {
                    response = new ExchangeResponse();
                    response.code = e.code();
                    response.message = e.message();
                    response.detail = SCTXConfig.getErrorDetail(e.code());
                } catch (Throwable e) {
                    LogManager.logWarn(sandboxMode, "上传exchange消息异常！！" + e.getMessage(), logEntry);
                } finally {
                    // Codes 0 and 10000 count as success. For example, an ApiException with code
                    // 10000 is not logged as a failure, while any other code is logged with its
                    // detail from SCTXConfig.
                    if (response != null && response.code != 0 && response.code != 10000) {
                        LogManager.logWarn(sandboxMode, "上传exchange消息失败！！错误信息:" + response.code + ", " + response.detail, logEntry);
                    }

                    if (!sandboxMode) {
                        // In live mode message 2004 is always posted from finally, even when an
                        // unexpected Throwable left response null; in that case the Handler gets a
                        // message with no data.
                        postResult(2004, response, false, 0L);
                    }
                }
            }
        });
    }


    private void postMessage(Message msg, long delay) {
        synchronized (lock) {
            if (handler != null && msg != null) {
                // A delay of zero or less sends the message immediately.
                if (delay > 0) {
                    handler.sendMessageDelayed(msg, delay);
                } else {
                    handler.sendMessage(msg);
                }
            }
        }
    }


    public void postEmptyMessage(int what, long delay) {
        synchronized (lock) {
            if (handler != null) {
                if (delay > 0) {
                    handler.sendEmptyMessageDelayed(what, delay);
                } else {
                    handler.sendEmptyMessage(what);
                }
            }
        }
    }

    /**
     * It is initialized with the other field initializers before the constructor body, so it
     * exists before any listener callback can post.
     */
    private Object lock = new Object();
}
