/*
 * Wraps the device's LocationManager as a process-wide instance that requests GPS fixes and
 * forwards each one, as an AMapLocation, to every registered listener. Callers get the instance
 * from create, add listeners, then call start. stop unregisters this object from the manager but
 * keeps the listeners, so a later start resumes delivery to them. Both a fix and a provider-off
 * event go through dispatch; the latter arrives as a location carrying only the provider name and
 * an error code.
 */
package com.amap.sctx.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备定位源：通过系统 LocationManager 获取 GPS 定位，分发给注册的监听
 */
public class LocationSource implements LocationListener {
    /** Error code of the fix reported when the GPS provider is switched off. */
    public static final int ERROR_PROVIDER_DISABLED = 12;
    /** Time between fixes asked of the device, in ms. */
    private static final long INTERVAL = 1000;

    /**
     * Shared across create calls and guarded by create's class lock; it is replaced only when the
     * system returns a different manager object.
     */
    private static LocationSource shared;

    private final LocationManager locationManager;
    private final List<LocationChangeListener> listeners = new CopyOnWriteArrayList<>();

    private LocationSource(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * The device's one location source, so that starting it again does not register a second
     * one; null when there is no context or the device has no location service.
     */
    public static synchronized LocationSource create(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        if (shared == null || shared.locationManager != manager) {
            shared = new LocationSource(manager);
        }
        return shared;
    }

    public void addListener(LocationChangeListener listener) {
        // The contains check keeps a listener from being registered twice, so it gets each fix
        // once however often it is added.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationChangeListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        try {
            // Requests a fix at most every INTERVAL ms with no minimum distance, delivered on the
            // main looper, so listeners run on the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, 0, this, Looper.getMainLooper());
        } catch (Throwable e) {
            // No permission or no GPS provider: no fixes arrive.
            LogManager.logError(true, "启动定位失败！", LogEntry.create(null, new LogConfig(false, "LocationSource", "start")), e);
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        dispatch(new AMapLocation(location));
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The switched-off provider is reported as a failed fix.
        AMapLocation failed = new AMapLocation(provider);
        failed.setErrorCode(ERROR_PROVIDER_DISABLED);
        dispatch(failed);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void dispatch(AMapLocation location) {
        // The copy-on-write list iterates over a snapshot, so a listener may add or remove
        // listeners inside its callback without breaking the loop.
        for (LocationChangeListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }

    /**
     * 定位变化监听
     */
    @FunctionalInterface
    public interface LocationChangeListener {
        void onLocationChanged(AMapLocation location);
    }

    /**
     * The listener type the route controller names: a location change listener.
     */
    public interface OnLocationChangedListener extends LocationChangeListener {
    }
}
