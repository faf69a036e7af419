/*
 * Holds the link the driver is currently on, as the server sent it: an opaque payload, the raw
 * point string and a list of points parsed from it. Nothing here parses or cross-checks, so points
 * and pointList agree only if whoever calls the setters keeps them in step.
 */
package com.amap.sctx.driver.routeintersection;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 当前所在路段信息：服务端下发的 payload、点串原文及解析后的点列表
 */
public class CurrentLinkInfo {
    private String payload;
    private String points; // 点串原文
    private List<LatLng> pointList; // 由 points 解析出的点

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public List<LatLng> getPointList() {
        return pointList;
    }

    public void setPointList(List<LatLng> pointList) {
        this.pointList = pointList;
    }
}
