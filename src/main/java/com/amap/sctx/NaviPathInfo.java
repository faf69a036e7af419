/*
 * An immutable route offered for the driver's choice; its pathId is the value passed to the
 * controller's selectRoute to pick it.
 */
package com.amap.sctx;

/**
 * 供司机选择的导航路线：路线ID、策略、长度（米）与时间（秒）
 */
public class NaviPathInfo {
    private final long pathId;
    private final int strategy;
    private final int distance;
    private final int time;

    public NaviPathInfo(long pathId, int strategy, int distance, int time) {
        this.pathId = pathId;
        this.strategy = strategy;
        this.distance = distance;
        this.time = time;
    }

    public long getPathId() {
        return pathId;
    }

    public int getStrategy() {
        return strategy;
    }

    public int getDistance() {
        return distance;
    }

    public int getTime() {
        return time;
    }
}
