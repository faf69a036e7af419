/*
 * Receives the no-parking areas along the route, each as its boundary point list.
 */
package com.amap.sctx.driver.forbidparkingarea;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 禁停区域回调：订单当前路线沿途的禁停区域，每个区域为其边界点串
 */
public interface ForbidParkingAreaListener {
    void onForbidParkingAreaUpdate(List<List<LatLng>> areas);
}
