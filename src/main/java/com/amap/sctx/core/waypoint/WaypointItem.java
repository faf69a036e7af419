/*
 * Holds one rider's boarding status in a shared order; the user id is fixed at construction and
 * the status is 0 until set.
 */
package com.amap.sctx.core.waypoint;

/**
 * 拼车单中一位乘客的途经状态：userId 与状态（0 待上车，1 已上车）
 */
public class WaypointItem {
    private final String userId;
    private int status;

    public WaypointItem(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
