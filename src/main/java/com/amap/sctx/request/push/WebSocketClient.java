/*
 * Keeps one push connection per driver or passenger session for sending position uploads, and
 * passes each upload result to an UploadCallback. The constructor calls init, which starts a
 * background looper thread, builds the connection settings and opens the connection. Listener
 * callbacks keep the shared connecting and connected flags up to date, and sendMsg and reconnect
 * check those flags first. When an upload send fails, the connection is closed with code 4100. A
 * 4100 disconnect schedules a reconnect 60 seconds later on the looper thread, and this stops once
 * five failures in a row have been counted. The static useLongConnection switch turns the whole
 * client off, and isValid and sendMsg then call release.
 */
package com.amap.sctx.request.push;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.ApiException;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.utils.DeviceUtils;
import com.amap.sctx.utils.PositionUploader;
import com.amap.websocket.client.MessageInfo;

import org.json.JSONObject;

import unnamed.AppKeyUtils;
import unnamed.WebSocketConfig;
import unnamed.WebSocketConnection;
import unnamed.WebSocketListener;

public class WebSocketClient {
  /**
   * Set only on the branch that initialises the connection, so a client built while
   * useLongConnection is false keeps false here even for a driver.
   */
  private boolean isDriver = false; // true: 代表司机, false: 代表乘客.
  /**
   * Counts 4100 disconnects since the last successful position upload. It is reset in
   * handleSendSuccess and is not reset by release.
   */
  private volatile int failCount = 0;
  private volatile boolean connecting = false;
  private volatile boolean connected = false;
  private volatile boolean closing = false;
  private WebSocketThread thread = null;
  private MessageHandler handler = null;
  private String uniqueId = "";
  private WebSocketListener listener = new WebSocketListener() {
    private final String tag = "SCTXWebSocketClient$webSocketClientListener";

    public void onConnected() {
      LogManager.logInfo(WebSocketClient.this.isDriver, "websocket 连接成功！！",
          LogEntry.create(new LogSource(WebSocketClient.this.uniqueId, 0), new LogConfig(
              false, "SCTXWebSocketClient$webSocketClientListener",
              "onConnected")));
      WebSocketClient.this.connecting = false;
      WebSocketClient.this.connected = true;
    }

    // Flags are cleared for every disconnect, but only code 4100 leads to a retry. Any other code
    // leaves the client disconnected until something else calls reconnect.
    public void onDisConnected(int errorCode, String reason, boolean forced) {
      WebSocketClient.this.connecting = false;
      WebSocketClient.this.connected = false;
      if(errorCode == 4100) {
        // After release the handler is null, so a late disconnect neither counts a failure nor
        // schedules a retry.
        if(WebSocketClient.this.handler != null) {
          // Dropping any queued retry first keeps at most one reconnect pending.
          WebSocketClient.this.handler.removeMessages(1);
          WebSocketClient.this.failCount++;
          // Failures 1 to 4 each schedule message 1 after 60000 ms. For example, with failCount at
          // 4, the next 4100 disconnect raises it to 5, so only the warning is logged and no more
          // retries are scheduled.
          if(WebSocketClient.this.failCount < 5) {
            WebSocketClient.this.handler.sendEmptyMessageDelayed(1, 60000L);
          } else {
            LogManager.logWarn(WebSocketClient.this.isDriver,
                "websocket 上传位置连续失败 " + WebSocketClient.this.failCount + " 次，不再使用长链接",
                LogEntry.create(new LogSource(WebSocketClient.this.uniqueId, 0),
                    new LogConfig(false,
                        "SCTXWebSocketClient$webSocketClientListener", "onDisConnected")));
          }
        }
      }
    }

    public void onError(Exception e) {
      WebSocketClient.this.connecting = false;
      WebSocketClient.this.connected = false;
      LogManager.logWarn(WebSocketClient.this.isDriver,
          "websocket 发生异常：" + e.getMessage(), LogEntry
              .create(new LogSource(WebSocketClient.this.uniqueId, 0),
                  new LogConfig(false,
                      "SCTXWebSocketClient$webSocketClientListener", "onError")));
    }

    public void onReceiveMsg(MessageInfo msgInfo) {
    }

    public void onSendMsgSuccess(MessageInfo msgInfo) {
      int bizType = msgInfo.getBizType();
      String response = msgInfo.getData();
      WebSocketClient.this.handleSendSuccess(bizType, response);
    }

    public void onSendMsgFail(int errorCode, MessageInfo msgInfo) {
      int bizType = msgInfo.getBizType();
      LogManager.logWarn(WebSocketClient.this.isDriver,
          "使用长连接发送消息失败！！bizType：" + bizType + ", messageId: " + msgInfo.getMessageId() + ", errorCode: "
              + errorCode, LogEntry.create(new LogSource(WebSocketClient.this.uniqueId, 0),
              new LogConfig(false,
                  "SCTXWebSocketClient$webSocketClientListener", "onSendMsgFail")));
      // 201/202 are position uploads; a failed upload drops the connection
      if(bizType == 201 || bizType == 202) {
        // The close reason comes from getCloseReason. Whether a 4100 disconnect callback follows
        // depends on the connection, and that callback is what drives the retry count.
        WebSocketClient.this.disconnect(4100);
      }

    }
  };
  private Context context = null;
  private WebSocketConnection connection = null;
  private WebSocketClient.UploadCallback callback = null;
  private boolean disabledWarned = false;
  /**
   * Static and shared by all instances, so switching it off affects every client the next time
   * isValid or sendMsg is called.
   */
  public static boolean useLongConnection = true;


  public WebSocketClient(Context context, WebSocketClient.UploadCallback callback, String id, boolean isDriver) {
    // On a null context or an empty id, nothing is initialised. connection stays null and
    // connected stays false, so sendMsg always returns false and isValid returns false while
    // useLongConnection is true.
    if(context == null) {
      LogManager.logError(isDriver, "SCTXWebSocketClient<init>异常！context为空！！",
          LogEntry.create(null, new LogConfig(false,
              "SCTXWebSocketClient", "<init>")), null);
    } else if(TextUtils.isEmpty(id)) {
      LogManager.logError(isDriver, "SCTXWebSocketClient<init>异常！唯一ID为空！！",
          LogEntry.create(null, new LogConfig(false,
              "SCTXWebSocketClient", "<init>")), null);
    } else {
      this.uniqueId = id;
      if(useLongConnection) {
        this.isDriver = isDriver;
        this.callback = callback;
        // The application context is kept so the client does not hold on to the caller's own
        // context.
        this.context = context.getApplicationContext();
        this.init();
      } else {
        LogManager.logWarn(isDriver, "websocket 当前设置为不使用长链接上传位置，不进行初始化！", LogEntry
            .create(new LogSource(id, 0), new LogConfig(false,
                "SCTXWebSocketClient", "<init>")));
      }
    }

  }

  private void init() {
    this.thread = new WebSocketThread("SCTXWebSocketThread");
    // The thread must be started before getLooper, because getLooper waits until the thread's
    // looper is ready. Any other order would leave the handler without a looper.
    this.thread.start();
    this.handler = new MessageHandler(this.thread.getLooper());
    WebSocketConfig config = new WebSocketConfig();
    String url;
    if(CoreConfig.debugMode) {
      url = CoreConfig.webSocketUrl;
      LogManager.logInfo(this.isDriver, "使用websocket服务地址：" + url,
          LogEntry.create(new LogSource(this.uniqueId, 0),
              new LogConfig(false, "SCTXWebSocketClient",
                  "init")));
    } else {
      url = "wss://push.example/ws/openapi/driver/sdk";
    }

    config.setUrl(url);
    config.setClientId(this.uniqueId);
    config.setMaxRetryCount(3);
    config.setHeartbeatInterval(60);
    config.setDeviceId(DeviceUtils.getDeviceId());
    // A non-empty test key replaces the key read from the app.
    if(!TextUtils.isEmpty(CoreConfig.testKey)) {
      config.setApiKey(CoreConfig.testKey);
      LogManager.logWarn(this.isDriver, "websocket 使用测试key",
          LogEntry.create(new LogSource(this.uniqueId, 0),
              new LogConfig(false, "SCTXWebSocketClient",
                  "init")));
    } else {
      config.setApiKey(AppKeyUtils.getApiKey(this.context));
    }

    this.connection = new WebSocketConnection(this.context, config);
    this.connection.setListener(this.listener);
    // connect is the last step, so the listener is already attached when the first connection
    // events arrive.
    this.connect();
  }

  private void reconnect() {
    // The guard prevents a second attempt while one is in progress or the link is up, and does
    // nothing after release has cleared connection.
    if(this.connection != null && !this.connecting && !this.connected) {
      LogManager.logInfo(this.isDriver, "retry connect to websocket server...",
          LogEntry.create(new LogSource(this.uniqueId, 0),
              new LogConfig(false, "SCTXWebSocketClient",
                  "reConnect")));
      this.connection.reconnect();
      this.connecting = true;
    }
  }

  public boolean isValid() {
    // While switched off, the warning is logged only once through disabledWarned. release runs on
    // every call, which is harmless because it null-checks each resource.
    if(!useLongConnection) {
      if(!this.disabledWarned) {
        LogManager.logWarn(this.isDriver, "websocket 当前设置为不使用长链接上传位置！", LogEntry
            .create(new LogSource(this.uniqueId, 0), new LogConfig(false,
                "SCTXWebSocketClient", "isValid")));
        this.disabledWarned = true;
      }

      this.release();
      return false;
    } else {
      return this.connected;
    }

  }

  /**
   * Returns true only when the connection hands back a non-empty message id. That means the
   * message was accepted, not delivered; the real outcome arrives later through onSendMsgSuccess
   * or onSendMsgFail.
   */
  public boolean sendMsg(final int bizType, final String content) {
    if(!useLongConnection) {
      LogManager.logWarn(this.isDriver, "websocket 当前设置为不使用长链接上传位置, 无法发送消息！", LogEntry
          .create(new LogSource(this.uniqueId, 0), new LogConfig(false,
                  "SCTXWebSocketClient", "sendMsg")));
      this.release();
      return false;
    } else if(this.connected && this.connection != null) {
      if(!this.connection.isAvailable()) {
        LogManager.logWarn(this.isDriver, "长连接不可用，暂时无法发送消息", LogEntry
            .create(new LogSource(this.uniqueId, 0),
             new LogConfig(false, "SCTXWebSocketClient", "sendMsg")));
        return false;
      } else {
        String messageId = this.connection.send(bizType, content);
        if(TextUtils.isEmpty(messageId)) {
          LogManager.logWarn(this.isDriver, "使用长连接发送消息，返回的messageId为空", LogEntry
              .create(new LogSource(this.uniqueId, 0), new LogConfig(false, "SCTXWebSocketClient", "sendMsg")));
          return false;
        } else {
          return true;
        }
      }
    } else {
      return false;
    }
  }

  private void disconnect(int code) {
    // close is sent only on a live connection, but both flags are cleared either way so reconnect
    // can run later.
    if(this.connection != null && this.connected) {
      this.connection.close(code, this.getCloseReason(code));
    }

    this.connected = false;
    this.connecting = false;
  }

	private String getCloseReason(int code) {
		String reason = "";
		// Only 4100 has a reason text; every other code is closed with an empty reason.
		switch(code) {
		case 4100:
			reason = "upload position info failed.";
			break;
		}

		return reason;
	}

  private void handleSendSuccess(int bizType, String response) {
    // Only bizType 201 and 202 count as position uploads. A success for them clears the failure
    // streak and reports the server reply.
    if(bizType == 201 || bizType == 202) {
      this.failCount = 0;
      this.processUploadPositionResult(response);
    }

  }

  private void processUploadPositionResult(String response) {
    // An empty reply ends processing without calling the callback.
    if(TextUtils.isEmpty(response)) {
      return;
    }

    String path;
    if(this.isDriver) {
      path = "ws/upload/driverPosition";
    } else {
      path = "ws/upload/passengerPosition";
    }

    // These defaults stay in place when the reply has no errcode field, or when parsing fails with
    // anything other than ApiException.
    int errorCode = 1000;
    String errorMessage = SCTXConfig.getErrorDetail(1000);
    String errorDetail = SCTXConfig.getErrorDetail(1000);

    try {
      // checkResponse runs before JSON parsing, so an ApiException it throws is reported ahead of
      // any parse result.
      PositionUploader.checkResponse(this.context, response, path, this.isDriver);
      JSONObject result = new JSONObject(response);
      if(result.has("errcode")) {
        errorCode = result.optInt("errcode");
        errorMessage = result.optString("errmsg");
        if(result.has("errdetail")) {
          errorDetail = result.optString("errdetail");
        }

        // Both 0 and 10000 count as success and are not logged. Any other code is logged, but it
        // is still passed to the callback below.
        if(errorCode != 0 && errorCode != 10000) {
          LogEntry logEntry = LogEntry.create(new LogSource(this.uniqueId, 0), new LogConfig(false, "SCTXWebSocketClient", "processUploadPositionResult"));
          LogManager.logWarn(this.isDriver, "通过WS上传位置信息失败！info：" + result.toString(), logEntry);
        }
      }
    } catch (ApiException apiException) {
      // For ApiException, the callback receives the exception message both as message and as
      // detail.
      errorCode = apiException.getErrorCode();
      errorMessage = apiException.getErrorMessage();
      try {
        LogEntry logEntry = LogEntry.create(new LogSource(this.uniqueId, 0), new LogConfig(false, "SCTXWebSocketClient", "processUploadPositionResult"));
        LogManager.logError(this.isDriver, "通过WS上传位置信息，鉴权失败！errorCode: "+ apiException
                .getErrorCode() + ", detail: " + apiException.getErrorMessage(), logEntry, null);
      } catch (Throwable logFailure) {
        // If logging itself throws, the callback still runs before the error is rethrown, so the
        // caller always hears about the result.
        if(this.callback != null) {
          this.callback.onUploadResult(errorCode, errorMessage, errorMessage);
        }
        throw logFailure;
      }

      if(this.callback != null) {
        this.callback.onUploadResult(errorCode, errorMessage, errorMessage);
      }

      return;
    } catch (Throwable throwable) {
      try {
        LogEntry logEntry = LogEntry.create(new LogSource(this.uniqueId, 0), new LogConfig(false, "SCTXWebSocketClient", "processUploadPositionResult"));
        LogManager.logError(this.isDriver, "解析通过WS返回的tsapi信息异常！", logEntry, throwable);
      } catch (Throwable logFailure) {
        if(this.callback != null) {
          this.callback.onUploadResult(errorCode, errorMessage, errorDetail);
        }

        throw logFailure;
      }

      if(this.callback != null) {
        this.callback.onUploadResult(errorCode, errorMessage, errorDetail);
      }

      return;
    }

    // Reached only on the normal path. Here the values come from the reply or remain the 1000
    // defaults.
    if(this.callback != null) {
      this.callback.onUploadResult(errorCode, errorMessage, errorDetail);
    }
  }

  public void release() {
    if(this.handler != null) {
      // Pending reconnect messages are removed before the thread quits, so no retry can fire after
      // release.
      this.handler.removeCallbacksAndMessages(null);
      this.handler = null;
    }

    if(this.thread != null) {
      this.thread.quit();
      this.thread = null;
    }

    // After release, connect and reconnect do nothing because connection is null. A new client
    // must be built to send again.
    if(this.connection != null) {
      this.connection.destroy();
    }

    this.connection = null;
    this.connecting = false;
    this.connected = false;
  }

  private void connect() {
    if(this.connection != null) {
      LogManager.logInfo(this.isDriver, "开始建立websocket连接",
          LogEntry.create(new LogSource(this.uniqueId, 0), new LogConfig(false,
                  "SCTXWebSocketClient", "connect")));
      this.connection.connect();
      // connecting is set after connect is called. A listener callback that clears it on another
      // thread could be overwritten by this assignment.
      this.connecting = true;
    }
  }

  public interface UploadCallback {
    void onUploadResult(int errorCode, String errorMessage, String errorDetail);
  }

  /**
   * Runs on the looper thread from init, so scheduled reconnects run off the caller's thread.
   */
  public class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
      super(looper);
    }

    public void handleMessage(Message msg) {
      // message 1 is the delayed reconnect request
      if(msg.what==1){
        reconnect();
      }
    }
  }

  public class WebSocketThread extends HandlerThread {
    public WebSocketThread(String name) {
      super(name);
    }

    public void onLooperPrepared() {
      try {
        super.onLooperPrepared();
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }

    }

    /**
     * A Throwable from the looper is printed instead of being thrown on. The thread then ends, and
     * later delayed reconnects are not processed.
     */
    public void run() {
      try {
        super.run();
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }

    }
  }
}
