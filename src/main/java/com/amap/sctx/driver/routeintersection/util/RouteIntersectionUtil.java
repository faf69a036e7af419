package com.amap.sctx.driver.routeintersection.util;

import android.util.Pair;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.driver.routeintersection.CurrentLinkInfo;
import com.amap.sctx.driver.routeintersection.NextSectionAction;
import com.amap.sctx.driver.routeintersection.RouteIntersectionInfo;
import com.amap.sctx.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that parse route-intersection JSON and check whether a location is close to the
 * current link.
 */
public class RouteIntersectionUtil {
    /**
     * 安全解析 JSONObject 为 RouteIntersectionInfo
     *
     * @param routeIntersectionInfoObject 待解析的 JSON 对象
     * @return 解析成功的 RouteIntersectionInfo 对象，若解析失败返回 null
     */
    public static RouteIntersectionInfo parseRouteIntersectionInfo(JSONObject routeIntersectionInfoObject) {
        // A null input returns null instead of throwing, the same result as a parse failure.
        if (routeIntersectionInfoObject == null) {
            return null;
        }

        try {
            // 将传入的 JSONObject 转换为我们的自定义模型
            RouteIntersectionInfo info = new RouteIntersectionInfo();

            // 解析 currLoc 部分
            // A missing currLoc object or nextActions array throws JSONException, so the parse
            // returns null.
            JSONObject currLocObject = routeIntersectionInfoObject.getJSONObject("currLoc");
            JSONArray jsonArrayNextActions = routeIntersectionInfoObject.getJSONArray("nextActions");

            // Falls back to -1 when the key is absent or not a number.
            int defActionIdx = routeIntersectionInfoObject.optInt("defActionIdx", -1);

            // 创建 CurrentLoc 对象
            CurrentLinkInfo currLoc = new CurrentLinkInfo();
            currLoc.setPayload(currLocObject.optString("payload"));
            currLoc.setPoints(currLocObject.optString("points"));

            //解析point定位点
            currLoc.setPointList(DeviceUtils.parsePointList(currLoc.getPoints()));

            // 解析 nextActions 部分
            List<NextSectionAction> nextActions = new ArrayList<>();
            for (int i = 0; i < jsonArrayNextActions.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object. The whole
                // parse then returns null rather than a partial list.
                JSONObject action = jsonArrayNextActions.getJSONObject(i);
                NextSectionAction nextAction = new NextSectionAction();
                // type falls back to null when missing, while payload and title fall back to an
                // empty string.
                nextAction.setType(action.optString("type", null));
                nextAction.setPayload(action.optString("payload"));
                nextAction.setTitle(action.optString("title"));
                nextActions.add(nextAction);
            }

            // 设置模型对象
            info.setCurrLoc(currLoc);
            info.setNextActions(nextActions);
            info.setDefActionIdx(defActionIdx);

            return info;

        } catch (JSONException e) {
            // 捕获并打印 JSON 解析错误
            e.printStackTrace();
            return null;  // 解析失败时返回 null
        }
    }

    /**
     * 判断车辆当前位置是否偏离规划路线
     *
     * <p>该方法通过比较车辆当前位置与规划路线中最近点之间的距离，
     * 判断车辆是否偏离了预定路线。如果偏离距离超过设定的阈值，
     * 则认为车辆偏离了规划路线。</p>
     *
     * @param info 规划路线信息，包含当前车辆所在道路及其所有点的列表
     * @param currentValue 当前车辆的位置信息，包含经纬度等
     * @return 如果车辆偏离规划路线，则返回 {@code false}；否则返回 {@code true}
     */
    public static boolean isLocationOnRoute(RouteIntersectionInfo info, AMapLocation currentValue) {
        // Missing route data counts as not on route.
        if (info == null || info.getCurrLoc() == null) {
            return false;
        }

        // With no next actions there is nothing to choose between, so this also reports not on
        // route.
        if (info.getNextActions().size() == 0) {
            return false;
        }
        // 获取路线和当前位置
        final List<LatLng> points = info.getCurrLoc().getPointList();
        // This check comes after the route checks. A null location counts as on route only when
        // route data exists.
        if (currentValue == null) {
            return true;
        }

        // 计算偏离距离
        double distance = distanceToRoute(points, currentValue);

        // 判断偏离距离是否不超过阈值；-1 (no nearest point on the link) is not on route
        return distance >= 0 && distance <= CoreConfig.routeIntersectionMaxDistance;
    }


    /**
     * 计算当前车辆定位点到规划路线的最短距离
     *
     * <p>该方法计算车辆当前位置与规划路线上最近点之间的距离。</p>
     *
     * @param points 规划路线上的所有点，表示车辆预期行驶的路线
     * @param currentValue 当前车辆的位置信息，包含经纬度等
     * @return 当前车辆位置到规划路线上最近点的距离
     */
    public static double distanceToRoute(List<LatLng> points, AMapLocation currentValue) {
        // 计算路线上距当前车辆位置最近的点
        Pair<Integer, LatLng> result = SpatialRelationUtil.calShortestDistancePoint(points, new LatLng(currentValue.getLatitude(), currentValue.getLongitude()));

        // 如果找到有效的最短距离点，返回到该点的距离；否则返回一个默认值
        return result != null ? DeviceUtils.calcDistance(currentValue.getLongitude(), currentValue.getLatitude(), result.second.longitude, result.second.latitude) : -1.0;  // 默认返回 -1.0，表示没有找到有效点
    }

}
