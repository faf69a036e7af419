// Stand-in for the navigation engine's extended listener: multi-path, road and drive-quality events.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviDriveComfort;
import com.amap.api.navi.model.AMapNaviDriveEvent;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviPath;

public interface MyNaviListener {
    void onInnerNaviInfoUpdate(InnerNaviInfo info);

    void onInnerNaviInfoUpdate(InnerNaviInfo[] infos);

    void updateBackupPath(NaviPath[] paths);

    void onSelectRouteId(int routeId);

    void onSuggestChangePath(long newPathId, long oldPathId, int reason, String roadName);

    void onNaviRouteNotify(AMapNaviRouteNotifyData data);

    void onUpdateNaviSpeedLimitSection(int speedLimit);

    void onUpdateTmcStatus(NaviCongestionInfo info);

    void onUpdateDriveComfort(AMapNaviDriveComfort comfort);

    void onUpdateDriveEvent(AMapNaviDriveEvent event);

    void onUpdateGpsSignalStrength(int strength);

    void onPlayRing(int type);

    void notifyParallelRoad(int type);
}
