package com.amap.sctx.driver.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

/**
 * Every method is abstract, so implementers must define all of them. Adding a method here breaks
 * every implementation.
 */
public interface NaviCallback {
    void onSelectRouteId(int i);
    void onStartNavi(int i);
    void onTrafficStatusUpdate();
    void onLocationChange(AMapNaviLocation aMapNaviLocation);
    void onGpsSignalWeak(boolean z);
    void onInnerNaviInfoUpdate(InnerNaviInfo[] innerNaviInfoArr);
    void onUpdateNaviSpeedLimitSection(int i);
    void onNaviInfoUpdate(NaviInfo naviInfo);
    void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult);
    void onReCalculateRouteForYaw();
    void onArrivedWayPoint(int i);
    void onArriveDestination();
    void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult);
    void updateBackupPath(NaviPath[] aliasPaths);
    void onUpdateNaviPath();
    void onEndEmulatorNavi();
    void onStopNavi();
}
