/*
 * Groups the driver side's callback interfaces and navigation parameter type as nested members of
 * one class that has no state of its own. DriverRouteCallback carries route calculation, route
 * choice, progress, arrivals, over-speed events and errors. The other interfaces report
 * intersection updates, passenger positions and relay-order clearing, and several are empty.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.driver.routeintersection.RouteIntersectionInfo;

import java.util.List;

/**
 * 司机端路线管理：对外回调接口与导航参数
 */
public class DriverRouteManager {

    /**
     * 司机端路线回调
     */
    public interface DriverRouteCallback {
        void onCalculateRouteSuccess(int[] routeIndexes);

        void onCalculateRouteFailure();

        // 返回true表示由司机从多条路线中选择，选择完成前不开始导航
        boolean onSelectRoute(List<NaviPathInfo> paths);

        /**
         * Travelled and remaining figures come together; the remaining pair is in metres and
         * seconds, as the example prints them.
         */
        void onRouteStatusChange(float travelledDistance, long travelledTime, int remainDistance, int remainTime);

        void onArrivePickUpPosition();

        void onArriveDestination();

        void onArriveWayPoint(WayPointInfo wayPoint);

        void onOnceOverSpeed(OnceOverSpeedInfo info);

        void onError(int errorCode, String errorInfo);
    }

    /**
     * 选路监听
     */
    public interface OnSelectRouteListener {
    }

    /**
     * 路线还原监听
     */
    public interface OnRestoreRouteListener {
    }

    /**
     * 路口切换监听
     */
    public interface OnRouteIntersectionListener {
        void onRouteIntersectionUpdate(RouteIntersectionInfo info);
    }

    /**
     * 到达上车点（等客引导）回调
     */
    public interface DriverOnPickUpPointCallback {
    }

    /**
     * 乘客位置回调
     */
    public interface PassengerInfoCallback {
        void onPassengerPositionChange(LatLng position);

        /**
         * Carries all car-sharing passengers at once, one CarSharingUserInfo per sub-order.
         */
        void onCarSharingPassengerPositionChange(List<CarSharingUserInfo> passengers);
    }

    /**
     * 接力单回调
     */
    public interface RelayOrderInfoCallback {
        void onRelayOrderInfoClearState(int code, String detail);
    }

    /**
     * 启动导航组件的参数
     */
    public static class NaviParams {
    }
}
