/*
 * Declares the navigation event callbacks an implementer receives: route selection, calculation
 * success and failure, yaw recalculation, navigation start and stop, location and GPS-signal
 * changes, guidance and speed-limit updates, traffic status, waypoint and destination arrival,
 * backup paths, path updates and the end of emulated navigation.
 */
package com.amap.sctx.driver.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

public interface NaviCallback {
    void onSelectRouteId(int routeId);
    void onStartNavi(int naviType);
    void onTrafficStatusUpdate();
    void onLocationChange(AMapNaviLocation location);
    void onGpsSignalWeak(boolean weak);
    void onInnerNaviInfoUpdate(InnerNaviInfo[] infos);
    void onUpdateNaviSpeedLimitSection(int speedLimit);
    void onNaviInfoUpdate(NaviInfo naviInfo);
    void onCalculateRouteSuccess(AMapCalcRouteResult result);
    void onReCalculateRouteForYaw();
    void onArrivedWayPoint(int wayPointIndex);
    void onArriveDestination();
    void onCalculateRouteFailure(AMapCalcRouteResult result);
    void updateBackupPath(NaviPath[] paths);
    void onUpdateNaviPath();
    void onEndEmulatorNavi();
    void onStopNavi();
}
