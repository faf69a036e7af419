/*
 * Sends an order id and a points string to v1/sctx/historyaccident through the RequestHandler base
 * and flattens the answer into one list of accident positions. createParams and getUri shape the
 * call, and parseData reads the reply.
 */
package com.amap.sctx.request.historyaccident;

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
 * Asks the host for the places of past accidents along an order's route ("lon,lat" each).
 */
public class HistoryAccidentRequest extends RequestHandler<String, List<LatLng>> {
    private final String orderId;
    private final String points;

    public HistoryAccidentRequest(Context context, String orderId, String points) {
        super(context);
        this.forDriver = true;
        this.binaryMode = false;
        this.orderId = orderId;
        this.points = points;
    }

    /**
     * The accident places on code 10000, an empty list for other codes.
     */
    @Override
    public List<LatLng> parseData(String response) throws Throwable {
        List<LatLng> accidents = new ArrayList<>();
        JSONObject json = new JSONObject(response);
        // A missing errcode defaults to -1, so a failed or odd reply gives an empty list;
        // malformed JSON throws from the JSONObject constructor above.
        if (json.optInt("errcode", -1) != 10000) {
            return accidents;
        }
        JSONObject data = json.optJSONObject("data");
        JSONArray list = data != null ? data.optJSONArray("accidents") : null;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject accident = list.optJSONObject(i);
                if (accident != null) {
                    // Every point parsed from an entry's position is appended. An accident with
                    // two points adds two entries, and the flat list does not record which
                    // accident each point came from. Entries that are not objects are skipped.
                    accidents.addAll(DeviceUtils.parsePointList(accident.optString("position")));
                }
            }
        }
        return accidents;
    }

    @Override
    public Map<String, String> createParams() {
        Map<String, String> map = new HashMap<>(8);
        map.put("key", AppKeyUtils.encrypt(context));
        map.put("orderId", orderId);
        map.put("points", points);
        return map;
    }

    @Override
    public String getUri() {
        return "v1/sctx/historyaccident";
    }
}
