/*
 * Keeps one process-wide instance that receives location fixes from a LocationSource and passes
 * them through filters before they reach listeners and the route. Each fix is first saved as the
 * last raw location, and callback logging is limited to about once every 5.2 seconds. Failed
 * fixes, and fixes with a zero coordinate, go no further; the rest go to the registered listeners.
 * When location handling and upload are both enabled and accuracy is below 50, the fix is written
 * into the current RouteInfo and a network flush is queued, throttled by LocationState. start must
 * run before any fixes arrive, and stop detaches the callback.
 */
package com.amap.sctx.driver.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.RouteInfoManager;
import com.amap.sctx.driver.net.NetManager;
import com.amap.sctx.driver.status.DriverStateMachine;
import com.amap.sctx.location.LocationRecord;
import com.amap.sctx.location.LocationSource;
import com.amap.sctx.location.LocationSource.LocationChangeListener;
import com.amap.sctx.log.LocationLog;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class DriverLocationManager {
    /**
     * The instance is built when SingletonHolder is first initialised, so every caller shares one
     * LocationState and one listener list.
     */
    public static DriverLocationManager getInstance(){
        return SingletonHolder.getInstance();
    }

    /**
     * Called only from uploadPosition, through TaskExecutor, so the flush does not run on the
     * location callback's thread.
     */
    private static void flushNetwork() {
        NetManager.getInstance().flush();
    }

    public static class SingletonHolder{
        private static final DriverLocationManager instance = new DriverLocationManager();
        public static DriverLocationManager getInstance() {
             return instance;
        }

    }

    private LocationSource locationSource;
    /**
     * addLocationListener keeps out duplicates, so each listener is called once per accepted fix.
     */
    private final List<LocationChangeListener> listeners = new ArrayList<>();

    /**
     * Throttles callback logging only; upload timing is kept separately in
     * LocationState.lastUploadTime.
     */
    private long lastReportTime = 0;
    private LocationState locationState;

    public void removeLocationListener(LocationChangeListener locationChangeListener) {
        listeners.remove(locationChangeListener);
    }

    /**
     * Affects only fixes arriving through handleLocation; a direct uploadPosition call does not
     * check this flag.
     */
    public void setUploadEnabled(boolean enabled) {
        if(locationState != null) {
            locationState.setUploadEnabled(enabled);
        }
    }

    public boolean isUploadEnabled() {
        if(locationState != null) {
            return locationState.isUploadEnabled();
        }
        return false;
    }



    public void start() {
        // A source still running from an earlier start is stopped first, so fixes are handled once.
        stop();
        // A new source is created on every start; if create returns null, no fixes arrive until
        // start is called again.
        locationSource = LocationSource.create(SCTXConfig.getApplicationContext());
        if(locationSource != null){
            locationSource.addListener(locationCallback);
            locationSource.start();
        }
    }

    /**
     * Removes the same callback object that start added; the locationSource field keeps its
     * reference after stopping.
     */
    public void stop() {
        if (locationSource != null) {
            locationSource.removeListener(locationCallback);
            locationSource.stop();
        }
    }

    private DriverLocationManager() {
        // locationState is assigned only here, so it stays non-null for the singleton's lifetime.
        locationState = new LocationState();
    }

    /**
     * Held in a field so that one object is both added and removed; a fresh lambda on each call
     * would never match in removeListener.
     */
    private final LocationSource.LocationChangeListener locationCallback = location -> handleLocation(location);

    public void addLocationListener(LocationSource.LocationChangeListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Returns the latest raw fix, which can come from a failed callback because it is saved before
     * the error check.
     */
    public LocationRecord getLastLocation(){
        if(locationState != null){
             return locationState.getLastLocation();
        }
        return null;
    }

    /**
     * This class only stores the flag; nothing here reads it except isActive.
     */
    public void setActive(boolean active) {
        if (locationState != null) {
            locationState.setActive(active);
        }
    }

    public boolean isActive() {
        if(locationState != null){
            return locationState.isActive();
        }
        return false;
    }

    /**
     * Whether fixes are handled for upload; the controller moves the car from fixes only then.
     */
    public boolean isEnabled() {
        return locationState != null && locationState.isLocationEnabled();
    }

    /**
     * Idle while navigation sends no locations: the driver is then not active.
     */
    public void setIdle(boolean idle) {
        setActive(!idle);
    }

    /**
     * A paused location (waiting, finished order) hands fixes to the listeners but uploads none.
     */
    public void setLocationPaused(boolean paused) {
        setLocationEnabled(!paused);
    }

    public void setLocationEnabled(boolean enabled) {
        if(locationState != null){
            locationState.setLocationEnabled(enabled);
        }
    }

    /**
     * 保存定位回调的原始点位
     */
    private void updateOriginLocation(AMapLocation location) {
        // Copies eight fields of the fix into a new LocationRecord; a null fix clears the last
        // location.
        if (locationState == null) {
            return;
        }
        try {
            if (location != null) {
                LocationRecord record = new LocationRecord();
                record.setAccuracy(location.getAccuracy());
                record.setAltitude(location.getAltitude());
                record.setBearing(location.getBearing());
                record.setLatitude(location.getLatitude());
                record.setLongitude(location.getLongitude());
                record.setLocationType(location.getLocationType());
                record.setSpeed(location.getSpeed());
                record.setTime(location.getTime());
                locationState.setLastLocation(record);
            } else {
                locationState.setLastLocation(null);
            }
        } catch (Throwable e) {
            LogManager.logError(true, "获取原始点位信息异常！", buildLogEntry("updateOriginLocationInfo", null), e);
        }
    }


    private void handleLocation(AMapLocation location) {
        // Runs before the null and error checks, so even failed or null fixes replace the stored
        // last location.
        updateOriginLocation(location);
        if(location == null){
            return;
        }

        // lastReportTime starts at 0, so the first fix is always logged; with a log at 10000 ms, a
        // fix at 15000 is skipped and one at 15201 is logged.
        if (System.currentTimeMillis() - lastReportTime > 5200) {
            lastReportTime = System.currentTimeMillis();

            // 限频打印定位回调日志
            LocationLog locationLog = new LocationLog(location);
            LogSource source = new LogSource(DriverStateMachine.getLogTag(),
                    "", 0);
            if (location.getErrorCode() != 0) {
                LogManager.logWarn(true, "定位SDK位置回调, 定位失败！！！", LogEntry.create(source, locationLog));
            } else {
                LogManager.logInfo(true, "定位SDK位置回调", LogEntry.create(source, locationLog));
            }
        }

        // 定位失败, 点位错误, 忽略
        if (location.getErrorCode() != 0) {
            return;
        }
        // 零点点位 忽略
        if (location.getLatitude() == 0 || location.getLongitude() == 0) {
            return;
        }
        // 分发给注册的监听
        if (listeners.size() > 0) {
            // Listeners get every valid fix, even while location handling is disabled, because
            // that check comes after this loop.
            for(LocationChangeListener listener : listeners){
                listener.onLocationChanged(location);
            }
        }

        if (!locationState.isLocationEnabled()) {return;}
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Only fixes with accuracy below 50 are uploaded; the rest still reached the listeners
        // above.
        if(location.getAccuracy() < 50){
            if(locationState.isUploadEnabled()) {
                uploadPosition(location.getBearing(), currentLatLng, false);
            }
        }
    }


    /**
     * Direct callers skip the uploadEnabled, locationEnabled and accuracy checks; only the
     * zero-coordinate check and the time throttle apply. A null latLng throws inside the try and
     * is logged.
     */
    public void uploadPosition(float bearing, LatLng latLng, boolean isForceUpload) {
        try {
            if(latLng.latitude == 0 || latLng.longitude == 0){
                return;
            }
            if(locationState == null){
                return;
            }

            RouteInfo routeInfo = RouteInfoManager.getRouteInfo();
            long currentTimeMillis = System.currentTimeMillis();
            // With lastUploadTime 10000 and now 14000, a normal call waits because 4000 < 5000,
            // while a forced call uploads because 4000 >= 3000.
            int reportInterval = locationState.minInterval;
            if(isForceUpload){
                reportInterval = 3000;
            }
            if (currentTimeMillis - locationState.lastUploadTime >= reportInterval) {
                routeInfo.setBearing(bearing);
                routeInfo.setPosition(latLng);

                TaskExecutor.getInstance().execute(() -> flushNetwork());
                // The time is taken after the flush is queued, not when it finishes, so the next
                // interval starts at scheduling.
                locationState.lastUploadTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            LogManager.logError(true, "基础定位SDK回调 上报司机位置异常！",
                    buildLogEntry("uploadPosition", null), e);
        }

    }

    /**
     * The detail is attached only when it is non-empty; both callers here pass null.
     */
    private LogEntry buildLogEntry(String eventName, String detail) {
        LogSource source = new LogSource(DriverStateMachine.getLogTag(),
                null, 0);
        LogConfig config = new LogConfig(false, "DriverLocationManager", eventName);
        if (!TextUtils.isEmpty(detail)) {
            config.setDetail(detail);
        }
        return LogEntry.create(source, config);
    }
}
