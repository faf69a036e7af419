// Stand-in for the navigation engine's guidance info on each of its paths, the main one and the backups.
package com.amap.api.navi.model;

public class InnerNaviInfo extends NaviInfo {
    public InnerNaviInfo(int naviType, long pathId, int curStep, int curLink, int curStepRetainDistance,
                         int curStepRetainTime, int pathRetainDistance, int pathRetainTime, int routeRemainLightCount) {
        super(naviType, pathId, curStep, curLink, curStepRetainDistance, curStepRetainTime, pathRetainDistance,
                pathRetainTime, routeRemainLightCount);
    }
}
