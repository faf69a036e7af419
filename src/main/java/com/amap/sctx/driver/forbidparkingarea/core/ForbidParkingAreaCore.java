/*
 * Finds and draws the no-parking areas along the order's route. setEnable and setOrderState start
 * a query that waits on a private handler thread for the navigation path labelled with the order
 * id and state. The query sends that path's points to ForbidParkingAreaRequest, draws each
 * returned area as a closed polyline and hands the list to the listener. setOrderProperty starts
 * no query, so it must be called before them.
 */
package com.amap.sctx.driver.forbidparkingarea.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.driver.DriverLog;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingAreaListener;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingAreaOptions;
import com.amap.sctx.driver.navi.NaviUtils;
import com.amap.sctx.request.forbidparkingarea.ForbidParkingAreaRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 禁停区域：开启后，接驾中与送驾中在本状态的路线算出后向服务端查询沿途禁停区域，画在地图上并回调
 */
public class ForbidParkingAreaCore {
    private static final String TAG = "ForbidParkingAreaCore";

    private final Context context;
    private final AMap map;
    private final AMapNavi navi;
    private final HandlerThread thread;
    private final Handler handler;
    /**
     * Polylines currently on the map; only touched inside the synchronized draw and clear, which
     * may run on different threads.
     */
    private final List<Polyline> drawnAreas = new ArrayList<>();
    private volatile boolean enable;
    private volatile ForbidParkingAreaListener listener;
    /**
     * Never null, because setOptions ignores null. Read when an area is drawn, so new options
     * affect only areas drawn later.
     */
    private volatile ForbidParkingAreaOptions options = new ForbidParkingAreaOptions();
    private volatile OrderProperty orderProperty;
    private volatile int orderState;

    public ForbidParkingAreaCore(Context context, AMap map, AMapNavi navi) {
        this.context = context;
        this.map = map;
        this.navi = navi;
        thread = new HandlerThread("ForbidParkingAreaThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Disabling removes the drawn areas but leaves any pending wait in place; the enable check in
     * request then drops its result.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (enable) {
            query();
        } else {
            clear();
        }
    }

    public void setListener(ForbidParkingAreaListener listener) {
        this.listener = listener;
    }

    public void setOptions(ForbidParkingAreaOptions options) {
        if (options != null) {
            this.options = options;
        }
    }

    public void setOrderProperty(OrderProperty property) {
        this.orderProperty = property;
    }

    /**
     * The areas of the old state go; states 1 and 3 ask for those of their route.
     */
    public void setOrderState(int state) {
        orderState = state;
        clear();
        query();
    }

    // 本状态的路线带有 "订单ID_状态" 标签
    private void query() {
        // Cancels the wait of an earlier query so only the latest state's path is awaited. A
        // request already running is not stopped, which is why request checks the state again.
        handler.removeCallbacksAndMessages(null);
        OrderProperty property = orderProperty;
        int state = orderState;
        if (!enable || property == null || (state != 1 && state != 3)) {
            return;
        }
        final String orderId = property.getOrderId();
        NaviUtils.whenPathCalculated(handler, navi, orderId + "_" + state, path -> request(orderId, state, path));
    }

    private void request(String orderId, int state, AMapNaviPath path) {
        try {
            List<List<LatLng>> areas = new ForbidParkingAreaRequest(context, orderId, NaviUtils.toPointsText(path))
                    .request();
            // A disable or state change during the network call makes the result stale. For
            // example, a query made in state 1 while the state moves to 3 discards its areas.
            if (areas == null || !enable || state != orderState) {
                return;
            }
            DriverLog.log(1, true, false, TAG, orderId, state, "request", "禁停区域数量：" + areas.size());
            draw(areas);
            ForbidParkingAreaListener l = listener;
            if (l != null) {
                l.onForbidParkingAreaUpdate(areas);
            }
        } catch (Throwable e) {
            DriverLog.log(3, true, false, TAG, orderId, state, "request", "查询禁停区域失败！", e);
        }
    }

    // 每个区域画为闭合的边界线
    private synchronized void draw(List<List<LatLng>> areas) {
        // Without a map nothing is drawn, but request still hands the areas to the listener.
        if (map == null) {
            return;
        }
        for (List<LatLng> area : areas) {
            List<LatLng> outline = new ArrayList<>(area);
            // Repeating the first point closes the outline, so A, B, C is drawn as A-B-C-A. An
            // empty area throws here; request's catch logs it and skips the listener, and areas
            // drawn before it stay on the map.
            outline.add(area.get(0));
            drawnAreas.add(map.addPolyline(new PolylineOptions().addAll(outline)
                    .color(options.getStrokeColor()).width(options.getStrokeWidth())));
        }
    }

    /**
     * Removes the areas drawn on the map.
     */
    public synchronized void clear() {
        for (Polyline polyline : drawnAreas) {
            polyline.remove();
        }
        drawnAreas.clear();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        clear();
        listener = null;
    }
}
