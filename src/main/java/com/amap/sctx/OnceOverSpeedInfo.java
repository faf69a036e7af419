/*
 * Plain public fields for one over-speed event, set without checks.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * 一次超速事件：起止位置、开始时间、持续时长（毫秒）与平均速度
 */
public class OnceOverSpeedInfo {
    public LatLng startLatlng;
    public LatLng endLatlng;
    public long startOverSpeedTime;
    public long overSpeedDuration;
    public float averageSpeed;
}
