// Stand-in for the navigation engine's guidance info: where on the path the driver is and what remains.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int naviType;
    private final long pathId;
    private final int curStep;
    private final int curLink;
    private final int curStepRetainDistance;
    private final int curStepRetainTime;
    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final int routeRemainLightCount;

    public NaviInfo(int naviType, long pathId, int curStep, int curLink, int curStepRetainDistance,
                    int curStepRetainTime, int pathRetainDistance, int pathRetainTime, int routeRemainLightCount) {
        this.naviType = naviType;
        this.pathId = pathId;
        this.curStep = curStep;
        this.curLink = curLink;
        this.curStepRetainDistance = curStepRetainDistance;
        this.curStepRetainTime = curStepRetainTime;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.routeRemainLightCount = routeRemainLightCount;
    }

    public int getNaviType() {
        return naviType;
    }

    public long getPathId() {
        return pathId;
    }

    public int getCurStep() {
        return curStep;
    }

    public int getCurLink() {
        return curLink;
    }

    /** Metres. */
    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    /** Seconds. */
    public int getCurStepRetainTime() {
        return curStepRetainTime;
    }

    /** Metres. */
    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    /** Seconds. */
    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public int getRouteRemainLightCount() {
        return routeRemainLightCount;
    }
}
