/*
 * Sends an order id and a points string to v1/sctx/forbidparkingarea through the RequestHandler
 * base, then turns the JSON answer into a list of area outlines. The base builds the call from
 * createParams and getUri and passes the response text to parseData. The constructor only stores
 * the order id and points and sets the inherited flags.
 */
package com.amap.sctx.request.forbidparkingarea;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.request.RequestHandler;
import com.amap.sctx.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppKeyUtils;

/**
 * Asks the host for the forbidden-parking areas along an order's route; each area comes back as
 * its outline ("lon,lat;lon,lat;...").
 */
public class ForbidParkingAreaRequest extends RequestHandler<String, List<List<LatLng>>> {
    private final String orderId;
    private final String points;

    /**
     * Sets forDriver to true and binaryMode to false right after super, so both are in place
     * before any request; points is passed on unchanged.
     */
    public ForbidParkingAreaRequest(Context context, String orderId, String points) {
        super(context);
        this.forDriver = true;
        this.binaryMode = false;
        this.orderId = orderId;
        this.points = points;
    }

    /**
     * The areas on code 10000, an empty list for other codes.
     */
    @Override
    public List<List<LatLng>> parseData(String response) throws Throwable {
        List<List<LatLng>> areas = new ArrayList<>();
        JSONObject json = new JSONObject(response);
        // A missing errcode reads as -1, so any answer without errcode 10000 gives an empty list
        // rather than an error; only malformed JSON throws, from the JSONObject constructor.
        if (json.optInt("errcode", -1) != 10000) {
            return areas;
        }
        JSONObject data = json.optJSONObject("data");
        JSONArray list = data != null ? data.optJSONArray("areas") : null;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject area = list.optJSONObject(i);
                List<LatLng> outline = area != null ? DeviceUtils.parsePointList(area.optString("points")) : null;
                // Entries that are not objects are dropped, as are outlines that are null or have
                // fewer than three points. A two-point outline is skipped; a triangle is kept.
                if (outline != null && outline.size() > 2) {
                    areas.add(outline);
                }
            }
        }
        return areas;
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> map = new HashMap<>(8);
        // The key is whatever AppKeyUtils.encrypt returns for the context, computed again on each
        // call.
        map.put("key", AppKeyUtils.encrypt(context));
        map.put("orderId", orderId);
        map.put("points", points);
        return map;
    }

    @Override
    public String getUri() {
        return "v1/sctx/forbidparkingarea";
    }
}
