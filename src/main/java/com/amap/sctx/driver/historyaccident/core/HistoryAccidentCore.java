/*
 * Looks up past accidents along the order's route. setOrderState cancels any pending wait and, for
 * states 1 and 3, waits on a private handler thread for the path labelled with the order id and
 * state. It then queries HistoryAccidentRequest with that path's points, keeps the list in result
 * and gives it to the listener. Nothing is fetched while no listener is set, and neither
 * setListener nor setOrderProperty starts a query, so both should be called before the state.
 */
package com.amap.sctx.driver.historyaccident.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.driver.DriverLog;
import com.amap.sctx.driver.historyaccident.HistoryAccidentListener;
import com.amap.sctx.driver.navi.NaviUtils;
import com.amap.sctx.request.historyaccident.HistoryAccidentRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史事故：设置了回调时，接驾中与送驾中在本状态的路线算出后向服务端查询沿途历史事故位置并回调
 */
public class HistoryAccidentCore {
    private static final String TAG = "HistoryAccidentCore";

    private final Context context;
    private final AMapNavi navi;
    private final HandlerThread thread;
    private final Handler handler;
    private volatile HistoryAccidentListener listener;
    private volatile OrderProperty orderProperty;
    private volatile int orderState;
    /**
     * Always replaced as a whole and never changed in place, so a reader holding the old list sees
     * it unchanged.
     */
    private volatile List<LatLng> result = new ArrayList<>();

    public HistoryAccidentCore(Context context, AMapNavi navi) {
        this.context = context;
        this.navi = navi;
        thread = new HandlerThread("HistoryAccidentThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setListener(HistoryAccidentListener listener) {
        this.listener = listener;
    }

    public void setOrderProperty(OrderProperty property) {
        this.orderProperty = property;
    }

    /**
     * The result of the old state goes; states 1 and 3 ask for that of their route.
     */
    public void setOrderState(int state) {
        orderState = state;
        // The old result and any pending waits are dropped before the state check, so a state such
        // as 2 leaves nothing behind.
        clearResult();
        handler.removeCallbacksAndMessages(null);
        OrderProperty property = orderProperty;
        if (property == null || (state != 1 && state != 3)) {
            return;
        }
        final String orderId = property.getOrderId();
        NaviUtils.whenPathCalculated(handler, navi, orderId + "_" + state, path -> request(orderId, state, path));
    }

    private void request(String orderId, int state, AMapNaviPath path) {
        // Read once, so the listener checked here is the one called, even if setListener runs
        // during the request; a null listener skips the network call.
        HistoryAccidentListener l = listener;
        if (l == null) {
            return;
        }
        try {
            List<LatLng> accidents = new HistoryAccidentRequest(context, orderId, NaviUtils.toPointsText(path))
                    .request();
            // A state change during the call makes the result stale, and it is then neither kept
            // nor delivered.
            if (accidents == null || state != orderState) {
                return;
            }
            DriverLog.log(1, true, false, TAG, orderId, state, "request", "历史事故数量：" + accidents.size());
            result = accidents;
            l.onHistoryAccidentUpdate(accidents);
        } catch (Throwable e) {
            DriverLog.log(3, true, false, TAG, orderId, state, "request", "查询历史事故失败！", e);
        }
    }

    /**
     * Forgets the accidents last received.
     */
    public void clearResult() {
        result = new ArrayList<>();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        clearResult();
        listener = null;
    }
}
