/*
 * Receives the positions of past accidents along the current route.
 */
package com.amap.sctx.driver.historyaccident;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 历史事故回调：订单当前路线沿途发生过事故的位置
 */
public interface HistoryAccidentListener {
    void onHistoryAccidentUpdate(List<LatLng> accidents);
}
