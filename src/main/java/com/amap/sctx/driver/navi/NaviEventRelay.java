/*
 * Turns navigation SDK events into log lines and forwards a subset of them to a NaviCallback. The
 * constructor registers the relay as a listener on the AMapNavi instance, and destroy removes it,
 * so every constructed relay needs a matching destroy. For each event it handles, the relay builds
 * a small JSON detail string, logs it through LogManager in a LogEntry tagged from the current
 * DriverParams, and forwards the event when a callback is present. Some events are only logged, a
 * few are only forwarded, and the empty overrides do neither. naviParams is shared by every log
 * entry and by the throttle in onNaviInfoUpdate, and setDriverParams can swap it at any time.
 */
package com.amap.sctx.driver.navi;

import android.text.TextUtils;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviDriveListener;
import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviDriveComfort;
import com.amap.api.navi.model.AMapNaviDriveEvent;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.log.LogDetail;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object serves as both the navigation listener and the drive listener, so every event type
 * reaches the same logging and forwarding code.
 */
public class NaviEventRelay implements MyNaviListener, AMapNaviDriveListener {
    /**
     * Receiver of forwarded events; it may be null, and each forwarding site checks for null
     * before calling it.
     */
    private NaviCallback callback;
    private AMapNavi naviInstance;
    private String orderId = "";
    private long lastUpdateTime = 0L;
    /**
     * Source of the order id and state for log entries and of positionUploadInterval for
     * throttling; it is replaced whole by setDriverParams.
     */
    private DriverParams naviParams;

    public NaviEventRelay(AMapNavi instance, NaviCallback callback, DriverParams params) {
        this.callback = callback;
        naviInstance = instance;
        // With a null instance no listener is added, and destroy skips the removal for the same
        // reason.
        if (naviInstance != null) {
            naviInstance.addAMapNaviListener(this);
        }
        this.naviParams = params;
    }

    /**
     * Every log line gets its order id and order state from the params passed at construction
     * or by setDriverParams, not from setOrderProperty. Without params the source is null. A null
     * or empty extraInfo leaves the detail holding only the method name.
     */
    private LogEntry buildLogEntry(String methodName, String extraInfo) {
        // Stays null when no params were ever supplied, so the entry is built without an order
        // source.
        LogSource source = null;
        if (null != naviParams) {
            source = new LogSource(naviParams.orderId, naviParams.orderState);
        }
        LogDetail logDetail = new LogDetail(methodName);
        if (!TextUtils.isEmpty(extraInfo)) {
            logDetail.append(extraInfo);
        }
        // The source and the detail are combined into one entry, which the LogManager calls below
        // receive.
        return LogEntry.of(source, logDetail);
    }

    /**
     * Overrides with empty bodies neither log nor forward their event.
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void notifyParallelRoad(int type) {

    }

    @Override
    public void onPlayRing(int type) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // A Throwable while building the JSON is caught and ignored, which leaves detail null;
        // logging and forwarding still run afterwards.
        String detail = null;
        try {
            JSONObject detailJSON = new JSONObject();
            detailJSON.put("calcRouteType", aMapCalcRouteResult.getCalcRouteType());
            detailJSON.put("errorCode", aMapCalcRouteResult.getErrorCode());
            detailJSON.put("errorDetail", aMapCalcRouteResult.getErrorDetail());
            detailJSON.put("errorDescription", aMapCalcRouteResult.getErrorDescription());
            detail = detailJSON.toString();
        } catch (Throwable t) {
        }
        // The event is logged first and then passed to the callback with the same result object.
        LogManager.logInfo(true, "导航回调--路线规划失败，calcRouteType: " + aMapCalcRouteResult.getCalcRouteType(), buildLogEntry("onCalculateRouteFailure", detail));
        if (null != callback) {
            callback.onCalculateRouteFailure(aMapCalcRouteResult);
        }
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        String detail = null;
        try {
            JSONObject detailJSON = new JSONObject();
            detailJSON.put("errorCode", aMapCalcRouteResult.getErrorCode());
            detailJSON.put("calcRouteType", aMapCalcRouteResult.getCalcRouteType());

            // Route ids are added only when the array is non-empty, for example {12, 15} becomes
            // "routeId":[12,15]; a null or empty array leaves the key out.
            int[] routeIds = aMapCalcRouteResult.getRouteid();
            if (null != routeIds && routeIds.length > 0) {
                JSONArray routeId = new JSONArray();
                for (int i : routeIds) {
                    routeId.put(i);
                }
                detailJSON.put("routeId", routeId);
            }
            detail = detailJSON.toString();
        } catch (Throwable t) {
        }
        LogManager.logInfo(true, "导航回调--路线规划成功，calcRouteType: " + aMapCalcRouteResult.getCalcRouteType(), buildLogEntry("onCalculateRouteSuccess", detail));
        if (null != callback) {
            callback.onCalculateRouteSuccess(aMapCalcRouteResult);
        }
    }

    @Override
    public void onEndEmulatorNavi() {
        LogManager.logInfo(true, "导航回调--模拟导航停止", buildLogEntry("onEndEmulatorNavi", null));
        if (null != callback) {
            callback.onEndEmulatorNavi();
        }
    }

    @Override
    public void onGpsOpenStatus(boolean status) {
        // A closed location setting is logged as a warning and an open one as info; this event is
        // not forwarded.
        if (!status) {
            LogManager.logWarn(true, "导航回调--用户手机信息设置为关闭！", buildLogEntry("onGpsOpenStatus", null));
        } else {
            LogManager.logInfo(true, "导航回调--用户手机位置信息设置是否开启:" + status, buildLogEntry("onGpsOpenStatus", null));
        }

    }

    @Override
    public void onGpsSignalWeak(boolean status) {
        String detail = null;
        try {
            JSONObject detailJSON = new JSONObject();
            detailJSON.put("isWeak", status);
            detail = detailJSON.toString();
        } catch (Throwable t) {
        }
        // The log level follows the flag, warn for a weak signal and info for a strong one, while
        // the detail holds isWeak in both cases.
        if (status) {
            LogManager.logWarn(true, "导航回调--GPS信号弱", buildLogEntry("onGpsSignalWeak", detail));
        } else {
            LogManager.logInfo(true, "导航回调--GPS信号强", buildLogEntry("onGpsSignalWeak", detail));
        }
        if (null != callback) {
            callback.onGpsSignalWeak(status);
        }
    }

    /**
     * Init failure and init success are only logged, never passed to the callback.
     */
    @Override
    public void onInitNaviFailure() {
        LogManager.logInfo(true, "导航回调--导航初始化失败", buildLogEntry("onInitNaviFailure", null));
    }

    @Override
    public void onInitNaviSuccess() {
        LogManager.logInfo(true, "导航回调--导航初始化成功", buildLogEntry("onInitNaviSuccess", null));
    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onGetNavigationText(String text) {

    }

    @Override
    public void onArriveDestination() {
        LogManager.logInfo(true, "导航回调--到达目的地", buildLogEntry("onArriveDestination", null));
        if (null != callback) {
            callback.onArriveDestination();
        }
    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {
        LogManager.logInfo(true, "导航回调--到达途径点， wayID:" + wayPointIndex, buildLogEntry("onArrivedWayPoint", null));
        if (null != callback) {
            callback.onArrivedWayPoint(wayPointIndex);
        }
    }

    /**
     * Time of the last logged onNaviInfoUpdate, starting at 0 so the first update after params are
     * set passes the interval check.
     */
    private long lastNaviInfoTime = 0L;
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Throttle logging of navigation info updates; without params every update is logged
        if (naviParams == null || System.currentTimeMillis() - lastNaviInfoTime >= naviParams.positionUploadInterval) {
            // The timestamp moves only when a log line is written, so the interval is measured
            // from the last logged update; with interval 5000 and a log at 1000, an update at 5999
            // is skipped and one at 6000 is logged.
            lastNaviInfoTime = System.currentTimeMillis();
            String detail = null;
            try {
                JSONObject detailJSON = new JSONObject();
                detailJSON.put("naviType", naviInfo.getNaviType());
                detailJSON.put("pathId", naviInfo.getPathId());
                detailJSON.put("retainDistance", naviInfo.getPathRetainDistance());
                detailJSON.put("retainTime", naviInfo.getPathRetainTime());
                detail = detailJSON.toString();
            } catch (Throwable t) {
            }
            LogManager.logInfo(true, "导航回调--导航引导信息回调", buildLogEntry("onNaviInfoUpdate", detail));
        }
        // Forwarding sits outside the throttle, so the callback sees every update whether or not
        // it was logged.
        if (null != callback) {
            callback.onNaviInfoUpdate(naviInfo);
        }
    }

    @Override
    public void onInnerNaviInfoUpdate(InnerNaviInfo innerNaviInfo) {

    }

    /**
     * The array overload is forwarded without logging, and the single-object overload above does
     * nothing.
     */
    @Override
    public void onInnerNaviInfoUpdate(InnerNaviInfo[] innerNaviInfo) {
        if (null != callback) {
            callback.onInnerNaviInfoUpdate(innerNaviInfo);
        }
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // Location changes are forwarded with no log line at all.
        if (null != callback) {
            callback.onLocationChange(location);
        }
    }

    @Override
    public void onSuggestChangePath(long newPathId, long oldPathId, int reason, String roadName) {
        String detail = null;
        try {
            JSONObject detailJSON = new JSONObject();
            detailJSON.put("newPathId", newPathId);
            detailJSON.put("oldPathId", oldPathId);
            detailJSON.put("reason", reason);
            detailJSON.put("roadName", roadName);
            detail = detailJSON.toString();
        } catch (Throwable t) {
        }
        LogManager.logInfo(true, "导航回调--推荐用户更新路线", buildLogEntry("onSuggestChangePath", detail));
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
        String detail = null;
        try {
            JSONObject detailJSON = new JSONObject();
            detailJSON.put("notifyType", aMapNaviRouteNotifyData.getNotifyType());
            detailJSON.put("isSuccess", aMapNaviRouteNotifyData.isSuccess());
            // The value is written longitude first, then latitude, joined by a comma, for example
            // "116.4,39.9".
            detailJSON.put("latLng", aMapNaviRouteNotifyData.getLongitude() + "," + aMapNaviRouteNotifyData.getLatitude());
            detailJSON.put("roadName", aMapNaviRouteNotifyData.getRoadName());
            detailJSON.put("reason", aMapNaviRouteNotifyData.getReason());
            detailJSON.put("subTitle", aMapNaviRouteNotifyData.getSubTitle());
            detail = detailJSON.toString();
        } catch (Throwable t) {
        }
        // Road event notices are logged at warn level and are not forwarded.
        LogManager.logWarn(true, "导航回调--道路事件信息通知， notifyType: " + aMapNaviRouteNotifyData.getNotifyType(), buildLogEntry("onNaviRouteNotify", detail));
    }

    @Override
    public void onStartNavi(int naviType) {
        String detail = null;
        try {
            JSONObject detailJSON = new JSONObject();
            detailJSON.put("naviType", naviType);
            detail = detailJSON.toString();
        } catch (Throwable t) {
        }
        // Here the callback runs before the log line, so the log is still written after whatever
        // the callback does, provided the callback returns normally.
        if (null != callback) {
            callback.onStartNavi(naviType);
        }
        LogManager.logInfo(true, "导航回调--开始导航", buildLogEntry("onStartNavi", detail));
    }

    @Override
    public void onStopNavi() {
        LogManager.logInfo(true, "导航回调--停止导航", buildLogEntry("onStopNavi", null));
        if (null != callback) {
            callback.onStopNavi();
        }
    }

    @Override
    public void onTrafficStatusUpdate() {
        LogManager.logInfo(true, "导航回调--前方路况光柱信息有更新", buildLogEntry("onTrafficStatusUpdate", null));
        if (null != callback) {
            callback.onTrafficStatusUpdate();
        }
    }

    @Override
    public void onUpdateGpsSignalStrength(int strength) {
        // The signal strength goes into both the message text and the detail; the event is not
        // forwarded.
        String detail = null;
        try {
            JSONObject detailJSON = new JSONObject();
            detailJSON.put("signalStrength", strength);
            detail = detailJSON.toString();
        } catch (Throwable t) {
        }
        LogManager.logInfo(true, "导航回调--GPS定位信号强度变化回调, strength:" + strength, buildLogEntry("onUpdateGpsSignalStrength", detail));
    }

    @Override
    public void onUpdateNaviPath() {
        LogManager.logInfo(true, "导航回调--主路线更新", buildLogEntry("onUpdateNaviPath", null));
        if (null != callback) {
            callback.onUpdateNaviPath();
        }
    }

    @Override
    public void onUpdateNaviSpeedLimitSection(int speedLimit) {
        // The speed limit value is not written to the log and reaches only the callback.
        LogManager.logInfo(true, "导航回调--路段限速值", buildLogEntry("onUpdateNaviSpeedLimitSection", null));
        if (null != callback) {
            callback.onUpdateNaviSpeedLimitSection(speedLimit);
        }
    }

    @Override
    public void onUpdateTmcStatus(NaviCongestionInfo congestionInfo) {

    }

    @Override
    public void onUpdateDriveComfort(AMapNaviDriveComfort comfort) {

    }

    @Override
    public void onUpdateDriveEvent(AMapNaviDriveEvent event) {

    }

    /**
     * The int-based route result overloads do nothing; logging and forwarding happen only in the
     * AMapCalcRouteResult overloads.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        // A recalculation because of a traffic jam is only logged, while a recalculation for yaw
        // below is logged and also forwarded.
        LogManager.logInfo(true, "导航回调--拥堵重算通知", buildLogEntry("onReCalculateRouteForTrafficJam", null));
    }

    @Override
    public void onReCalculateRouteForYaw() {
        LogManager.logInfo(true, "导航回调--偏航重算通知", buildLogEntry("onReCalculateRouteForYaw", null));
        if (null != callback) {
            callback.onReCalculateRouteForYaw();
        }
    }

    @Override
    public void onSelectRouteId(int routeId) {
        String detail = null;
        try {
            JSONObject detailJSON = new JSONObject();
            // The selected route id is stored under the key mainIndex.
            detailJSON.put("mainIndex", routeId);
            detail = detailJSON.toString();
        } catch (Throwable t) {
        }
        LogManager.logInfo(true, "导航回调--多路线切换，mainIndex:" + routeId, buildLogEntry("onSelectRouteId", detail));
        if (null != callback) {
            callback.onSelectRouteId(routeId);
        }
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateBackupPath(NaviPath[] naviPaths) {
        // Null and empty arrays both take the warn branch with no detail; two paths would give a
        // naviPaths array of two objects, each holding pathId, strategy, allLength and allTime.
        if (null != naviPaths && naviPaths.length != 0) {
            String detail = null;
            try {
                JSONObject detailJSON = new JSONObject();
                JSONArray naviPathsJSON = new JSONArray();
                for (NaviPath naviPath : naviPaths) {
                    JSONObject naviInfoJSON = new JSONObject();
                    naviInfoJSON.put("pathId", naviPath.getPathId());
                    naviInfoJSON.put("strategy", naviPath.getStrategy());
                    naviInfoJSON.put("allLength", naviPath.getAllLength());
                    naviInfoJSON.put("allTime", naviPath.getAllTime());
                    naviPathsJSON.put(naviInfoJSON);
                }
                detailJSON.put("naviPaths", naviPathsJSON);
                detail = detailJSON.toString();
            } catch (Throwable t) {
            }
            LogManager.logInfo(true, "导航回调--备选路线更新", buildLogEntry("updateBackupPath", detail));
        } else {
            LogManager.logWarn(true, "导航回调--备选路线更新, 没有备选路线信息", buildLogEntry("updateBackupPath", null));
        }
        // The callback receives naviPaths as given, including null or an empty array.
        if (null != callback) {
            callback.updateBackupPath(naviPaths);
        }
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        // This method and the other cross and lane display events that have bodies are only
        // logged, not forwarded.
        LogManager.logInfo(true, "导航回调--显示路口放大图回调(实景图)", buildLogEntry("showCross", null));
    }

    @Override
    public void hideCross() {
        LogManager.logInfo(true, "导航回调--关闭路口放大图回调(实景图)", buildLogEntry("hideCross", null));
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] background, byte[] recommended) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
        LogManager.logInfo(true, "导航回调--显示道路信息", buildLogEntry("showLaneInfo", null));
    }

    @Override
    public void hideLaneInfo() {
        LogManager.logInfo(true, "导航回调--关闭道路信息", buildLogEntry("hideLaneInfo", null));
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
        LogManager.logInfo(true, "导航回调--显示路口放大图回调(模型图))", buildLogEntry("showModeCross", null));
    }

    @Override
    public void hideModeCross() {
        LogManager.logInfo(true, "导航回调--关闭路口放大图回调(模型图)", buildLogEntry("hideModeCross", null));
    }

    /**
     * Stores the order id, or "" when the property is null; log entries still take their order id
     * from naviParams.
     */
    public void setOrderProperty(OrderProperty orderProperty) {
        this.orderId = (orderProperty != null ? orderProperty.getOrderId() : "");
    }

    /**
     * The params of a new order, which the controller creates when its order id changes.
     */
    public void setDriverParams(DriverParams params) {
        // Later log entries and the onNaviInfoUpdate throttle use the new params at once, and null
        // turns throttling off. lastNaviInfoTime is kept, so the new interval counts from the last
        // logged update.
        this.naviParams = params;
    }

    /**
     * Logs at warn level, then removes the listener if an instance was given; the callback and
     * params are left in place.
     */
    public void destroy() {
        LogManager.logWarn(true, "导航回调--销毁", buildLogEntry("destroy", null));
        if (null != naviInstance) {
            naviInstance.removeAMapNaviListener(this);
        }
    }

}
