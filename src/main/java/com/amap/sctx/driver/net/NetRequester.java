/*
 * Main-thread Handler target for the driver's network results: the controller passes getCallback()
 * to NetManager.setCallback, and push messages, upload results and query answers arrive here and
 * are dispatched by what. Query answers come as a Bundle under "p_result", and data() passes on
 * the host data only when errcode is 10000. Each handler turns its result into controller calls or
 * new action and upload messages, such as rescheduled passenger queries, route restores and
 * re-uploads. release stops all of this, both for messages already queued and for those arriving
 * later.
 */
package com.amap.sctx.driver.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.overlay.SCTXRouteOverlay;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.exchange.ExchangeResponse;
import com.amap.sctx.request.userinfo.query.SubOrderUserInfo;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 路线控制器的网络结果接收方：在主线程上处理 NetManager 交来的推送消息、上报结果与查询结果
 * （查询结果的 what 为发起查询的控制器消息），以及控制器交来的小车移动（10001）
 */
public class NetRequester {
    private final DriverRouteController controller;
    private final Handler handler;
    /**
     * Volatile because release may run on another thread while the main thread reads the flag.
     */
    private volatile boolean released;

    public NetRequester(DriverRouteController controller) {
        this.controller = controller;
        // Bound to the main Looper, so every handler below runs on the UI thread, whichever thread
        // posted the result.
        this.handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    }

    public Handler getCallback() {
        return handler;
    }

    /**
     * With rmFormer a queued message with the same what is dropped first.
     */
    public void sendMessage(int what, Bundle data, boolean rmFormer, long delay) {
        if (released) {
            return;
        }
        if (rmFormer) {
            // Keeps only the newest message of a kind; repeated 10001 car moves sent with
            // rmFormer, for example, end up as one queued move.
            handler.removeMessages(what);
        }
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Drops queued messages; results that arrive later are ignored.
     */
    public void release() {
        // Set before the queue is cleared, so a message posted during the clearing is still
        // ignored by handleMessage.
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    private boolean handleMessage(Message msg) {
        // Also covers results that NetManager posts straight to the Handler, which never pass
        // through sendMessage.
        if (released) {
            return true;
        }
        try {
            switch (msg.what) {
                // 移动地图上的小车
                case 10001:
                    moveCar();
                    break;
                case NetManager.MSG_PUSH_MESSAGE:
                    onPushMessage((PushMessage) msg.obj);
                    break;
                case NetManager.MSG_UPLOAD_RESULT:
                    onUploadResult((ExchangeResponse) msg.getData().getParcelable("p_result"));
                    break;
                // 乘客位置
                case 101:
                    onPassengerPosition(msg.getData().getBundle("p_result"));
                    break;
                // 路线还原：进入行程或等客，以及推送的路线
                case 102:
                case 110:
                case 111:
                case 112:
                case 113:
                    restoreRoute(msg.what, msg.getData().getBundle("p_result"));
                    break;
                // 选路数据（sendSelectRouteData）的结果
                case 3001:
                    onSelectRouteResult(msg.getData().getBundle("p_result"));
                    break;
                // 同显信息
                case 108:
                    onShareInfo(msg.getData().getBundle("p_result"));
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            LogManager.logError(true, "NetRequester 处理消息异常！" + msg.what,
                    LogEntry.create(null, new LogConfig(false, "NetRequester", "handleMessage")), e);
        }
        // Always reports the message as handled.
        return true;
    }

    private void moveCar() {
        SCTXRouteOverlay overlay = controller.getRouteOverlay();
        RouteInfo routeInfo = controller.getRouteInfo();
        if (overlay != null && routeInfo != null) {
            overlay.setDriverPosition(routeInfo.getCarPosition());
        }
    }

    private void onPushMessage(PushMessage message) {
        if (message == null || message.getDataType() == null) {
            return;
        }
        switch (message.getDataType()) {
            // 渲染数据：上报当前订单状态的渲染状态
            case "0_8": {
                Message render = Message.obtain();
                render.what = 114;
                render.obj = message.getRender();
                // The render data is passed to the controller as action 114.
                controller.sendActionMessage(render, 0L, true);
                break;
            }
            // 乘客位置
            case "0_3":
                onPassengers(message.getUserInfo());
                break;
            // 推送的路线：服务端的路线（共享订单），乘客的选路（行中）；按推送消息ID回复还原结果
            case "dt_selectpath":
            case "0_5":
                onRoutePush(message);
                break;
            case "dt_alert":
                if (message.getAlert() != null) {
                    controller.onError(message.getAlert().getErrCode(), message.getAlert().getErrDetail());
                }
                break;
            // 服务端要求上传日志
            case "dt_applog": {
                Message log = Message.obtain();
                log.what = 20003;
                log.obj = message.getNetLimit();
                controller.sendTaskMessage(log, 0L, true);
                break;
            }
            default:
                break;
        }
    }

    // 上报失败时告知调用方
    private void onUploadResult(ExchangeResponse response) {
        // Codes 0 and 10000 count as success; the detail text is preferred, so code 1000 with an
        // empty detail and message "x" reaches onError as (1000, "x").
        if (response != null && response.code != 0 && response.code != 10000) {
            controller.onError(response.code, TextUtils.isEmpty(response.detail) ? response.message : response.detail);
        }
    }

    private static JSONObject data(Bundle result) throws Exception {
        // A result without errcode reads 0 from Bundle.getInt, so it fails the 10000 test and
        // yields null, just like a failed request.
        if (result == null || result.getInt("errcode") != 10000 || result.getString("data") == null) {
            return null;
        }
        return new JSONObject(result.getString("data"));
    }

    /**
     * Shows the passenger and calls the callbacks; while picking up and waiting the position is
     * asked again after the upload interval.
     */
    private void onPassengerPosition(Bundle result) throws Exception {
        JSONObject data = data(result);
        if (data != null) {
            onPassengers(DeviceUtils.toUserInfoQuery(data, true));
        }
        DriverParams params = controller.getOrderParamsInstance();
        // The next query is scheduled even when this one failed, so polling goes on for order
        // states 1 and 2 until the state changes.
        if (params.orderState == 1 || params.orderState == 2) {
            controller.sendUploadMessage(101, params.positionUploadInterval);
        }
    }

    private void onPassengers(UserInfoQuery query) {
        if (query == null) {
            return;
        }
        SCTXRouteOverlay overlay = controller.getRouteOverlay();
        if (overlay != null) {
            // The main passenger is drawn with a null id.
            overlay.setPassengerPosition(null, query.location);
            // 拼车乘客：服务端的子订单ID即途经点上的乘客ID
            if (query.subOrders != null) {
                for (SubOrderUserInfo subOrder : query.subOrders) {
                    overlay.setPassengerPosition(subOrder.getSubOrderId(), subOrder.getLocation());
                }
            }
        }
        // The position callback fires only when a location exists, while the car-sharing callback
        // always gets the query.
        if (query.location != null) {
            controller.notifyPassengerPosition(query.location);
        }
        controller.notifyCarSharingPassengers(query);
    }

    /**
     * A host's route push is restored as 110, a passenger's choice as 111, and the passenger's
     * choice is reported to the host as a select-route action of the passenger.
     */
    private void onRoutePush(PushMessage message) {
        boolean passenger = "0_5".equals(message.getDataType());
        Message restore = Message.obtain();
        restore.what = passenger ? 111 : 110;
        restore.obj = message.getCmdId();
        controller.sendActionMessage(restore, 0L, true);
        com.amap.sctx.request.push.route.RouteInfo route = message.getRoute();
        // An empty or "0" selected route id is still restored but is not reported as a passenger's
        // select-route action.
        if (passenger && route != null && !TextUtils.isEmpty(route.getSelectRouteId())
                && !"0".equals(route.getSelectRouteId())) {
            Message action = Message.obtain();
            action.what = 105;
            action.obj = DriverRouteController.buildSelectRouteParams(controller.getOrderParamsInstance(), true,
                    route.getSelectRouteId(), route.getTimestamp(), route.getPassengerLatLng());
            // Queued as upload message 105 without dropping earlier ones, so several choices in a
            // row are each reported.
            controller.sendUploadMessage(action, 0L, false);
        }
    }

    /**
     * The host has made the pick-up route from the caller's route data; it is restored as 112.
     */
    private void onSelectRouteResult(Bundle result) {
        if (result != null && result.getInt("errcode") == 10000) {
            controller.sendActionMessage(112, 0L);
        } else if (result != null) {
            controller.onError(result.getInt("errcode"), result.getString("errmsg"));
        }
    }

    /**
     * The host's route goes to navigation as a restore (type 200), marked with what asked for it
     * (110 a host's route push, 111 a passenger's choice, 112 the pick-up route from route data,
     * 113 a changed waypoint or destination) so that the result is answered for it. Without one
     * navigation reports the restore failed, and the controller calculates the route itself.
     */
    private void restoreRoute(int what, Bundle result) throws Exception {
        AMapNavi navi = controller.getNaviInstance();
        if (navi == null) {
            return;
        }
        DriverParams params = controller.getOrderParamsInstance();
        // The four flags are set together, so at most one is true; for 102 all are false.
        params.restoreServerRoute = what == 110;
        params.restorePassengerRoute = what == 111;
        params.restoreBeforeTrip = what == 112;
        params.restoreChangePoint = what == 113;
        List<NaviLatLng> points = new ArrayList<>();
        JSONObject data = data(result);
        if (data != null) {
            for (LatLng point : DeviceUtils.parsePointList(data.optString("points"))) {
                // NaviLatLng takes latitude first, whereas the parsed text, as built by
                // NetManager.toText, lists longitude first.
                points.add(new NaviLatLng(point.latitude, point.longitude));
            }
        }
        navi.restoreRoute(points, 200);
    }

    /**
     * The share info is queried once it succeeds. When the host lacks the current route it is
     * uploaded again, else the position is.
     */
    private void onShareInfo(Bundle result) throws Exception {
        JSONObject data = data(result);
        if (data == null) {
            return;
        }
        // Set only after a successful answer, so a failed query leaves it false.
        controller.getOrderParamsInstance().shareInfoQueried = true;
        RouteInfo routeInfo = controller.getRouteInfo();
        // With a local route whose id is "A_2" while the host reports "A_1", the route is uploaded
        // again (104); an empty local route or matching ids upload only the position (103).
        if (routeInfo != null && !DeviceUtils.isEmpty(routeInfo.getRouteLatLngs())
                && !TextUtils.equals(data.optString("routeNetId"), routeInfo.getRouteNetId())) {
            controller.sendUploadMessage(104, 0L);
        } else {
            controller.sendUploadMessage(103, 0L);
        }
    }
}
