/*
 * A singleton holding state shared between threads: a copy-on-write list of share API URI
 * prefixes, the current route intersection info with the action chosen there, and the listener
 * told of info updates. Fields are volatile and are read once into locals, so each method acts on
 * one consistent value even while another thread swaps it. init only forwards the context to
 * SCTXConfig.
 */
package com.amap.sctx.core.proxy;

import android.content.Context;

import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.driver.routeintersection.RouteIntersectionInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Which request URIs go to the share API host instead of the tsapi host; the SDK's context; the
 * route intersection the driver is at, its chosen action and its listener.
 */
public class ProxyConfig {
    private static final ProxyConfig INSTANCE = new ProxyConfig();
    /**
     * Copy-on-write, so a loop over it never fails on a concurrent add; callers change it through
     * the live list that getShareApiUris returns.
     */
    private final CopyOnWriteArrayList<String> shareApiUris = new CopyOnWriteArrayList<>();
    private volatile RouteIntersectionInfo routeIntersectionInfo;
    private volatile String selectedIntersection;
    private volatile DriverRouteManager.OnRouteIntersectionListener routeIntersectionListener;

    public static ProxyConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the application context to the SDK, where the net manager and the location source
     * read it.
     */
    public void init(Context context) {
        SCTXConfig.setApplicationContext(context);
    }

    public CopyOnWriteArrayList<String> getShareApiUris() {
        return shareApiUris;
    }

    public RouteIntersectionInfo getRouteIntersectionInfo() {
        return routeIntersectionInfo;
    }

    /**
     * The listener hears of each new info, also of the invalid one that the controller sets once
     * the driver has left the intersection.
     */
    public void setRouteIntersectionInfo(RouteIntersectionInfo info) {
        routeIntersectionInfo = info;
        // Reading the listener into a local once keeps a concurrent set to null from causing a
        // null call between the check and the call.
        DriverRouteManager.OnRouteIntersectionListener listener = routeIntersectionListener;
        // A null info is stored but not reported.
        if (listener != null && info != null) {
            listener.onRouteIntersectionUpdate(info);
        }
    }

    /**
     * The chosen action while the intersection info is valid, else null.
     */
    public String getSelectedIntersection() {
        RouteIntersectionInfo info = routeIntersectionInfo;
        // Example: an action is chosen, then info with isValid false is set; this returns null,
        // while the stored action stays for a later valid info.
        return info != null && info.isValid ? selectedIntersection : null;
    }

    /**
     * The action chosen at the intersection, for the next calculation.
     */
    public void selectRouteIntersection(String intersection) {
        selectedIntersection = intersection;
    }

    public void setRouteIntersectionListener(DriverRouteManager.OnRouteIntersectionListener listener) {
        routeIntersectionListener = listener;
    }
}
