/*
 * Immutable value for one traffic segment; RouteInfo and RoutePathInfo each hold a list of them.
 */
package com.amap.sctx.core.routeinfo;

/**
 * 路线一段的路况：拥堵状态与长度（米）
 */
public class TrafficStatus {
    private final int status;
    private final int length;

    public TrafficStatus(int status, int length) {
        this.status = status;
        this.length = length;
    }

    public int getStatus() {
        return status;
    }

    public int getLength() {
        return length;
    }
}
