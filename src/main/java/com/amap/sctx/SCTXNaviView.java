/*
 * A FrameLayout that owns one AMap and keeps view settings (route overlay options and visibility,
 * view mode, driver role) that toString reports. Its main logic is setCommonOverlayData, which
 * parses a JSON object holding a type and an item list. It then removes the markers added earlier
 * for that type, adds one marker per item to the map and records the type in CommonOverlayTypes.
 * Markers are tracked per type in commonOverlays, so each call changes only its own type.
 */
package com.amap.sctx;

import android.content.Context;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.sctx.log.LogConfig;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogManager;
import com.amap.sctx.request.renders.correlation.CommonOverlayDataBuilder;
import com.amap.sctx.request.renders.correlation.CommonOverlayTypes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 司机端导航视图：持有地图，显示导航路线与自定义纹理覆盖物
 */
public class SCTXNaviView extends FrameLayout {
    /**
     * Created with the view and never replaced; getMap hands out this same instance.
     */
    private final AMap map = new AMap();
    private RouteOverlayOptions routeOverlayOptions;
    private boolean routeOverlayVisible;
    // 0 同显视图，1 导航视图
    private int viewMode;
    private int driverRole;
    // 按类型记录画在地图上的自定义纹理
    private final Map<Integer, List<Marker>> commonOverlays = new HashMap<>();

    public SCTXNaviView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }

    public RouteOverlayOptions getRouteOverlayOptions() {
        return routeOverlayOptions;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        this.routeOverlayOptions = options;
    }

    /**
     * Whether the view shows its navigation route.
     */
    public void setRouteOverlayVisible(boolean visible) {
        this.routeOverlayVisible = visible;
    }

    public void changeViewMode(int mode) {
        this.viewMode = mode;
    }

    public void setDriverRole(int role) {
        this.driverRole = role;
    }

    /**
     * Replaces the overlays of the data's type with its items, one marker each; no items clears
     * the type. The type is registered in CommonOverlayTypes so that an order state change
     * clears it. Returns 1 on success, -1 for data that is empty or not such an object.
     */
    public synchronized int setCommonOverlayData(String data) {
        int type;
        List<MarkerOptions> items = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(data);
            // getInt throws when the type key is missing or not numeric; the catch then returns -1
            // before any marker is touched.
            type = json.getInt(CommonOverlayDataBuilder.KEY_TYPE);
            JSONArray array = json.optJSONArray(CommonOverlayDataBuilder.KEY_ITEMS);
            // A missing items array leaves the list empty, so the code below removes the type's
            // markers and stores an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each item needs both coordinates: a missing latitude or longitude throws, and
                // the whole call fails without changing the map, even if earlier items parsed.
                JSONObject item = array.getJSONObject(i);
                items.add(new MarkerOptions()
                        .position(new LatLng(item.getDouble(CommonOverlayDataBuilder.KEY_LATITUDE),
                                item.getDouble(CommonOverlayDataBuilder.KEY_LONGITUDE)))
                        .title(item.optString(CommonOverlayDataBuilder.KEY_NAME)));
            }
        } catch (Throwable e) {
            // Parsing finishes before any marker changes, so bad data leaves the previous overlays
            // of every type in place.
            LogManager.logWarn(true, "自定义纹理数据无效：" + data,
                    LogEntry.create(null, new LogConfig(true, "SCTXNaviView", "setCommonOverlayData")));
            return -1;
        }
        // Removing the old list before adding the new one means a type never has two marker sets
        // on the map. Example: two calls for type 3, with 2 and then 5 items, end with 5 markers.
        List<Marker> old = commonOverlays.remove(type);
        if (old != null) {
            for (Marker marker : old) {
                marker.remove();
            }
        }
        List<Marker> markers = new ArrayList<>();
        for (MarkerOptions options : items) {
            markers.add(map.addMarker(options));
        }
        commonOverlays.put(type, markers);
        // Registered even when the item list was empty.
        CommonOverlayTypes.add(type);
        return 1;
    }

    @Override
    public String toString() {
        return "navi view (mode " + viewMode + ", driver role " + driverRole + ", route "
                + (routeOverlayVisible ? "shown" : "hidden") + ") on " + map;
    }
}
