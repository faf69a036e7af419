/*
 * Mutable set of order attributes that toString turns into one tsapi XML element, with the history
 * points as child point elements. Setters fill the fields one by one, and release puts every field
 * back to its declared starting value. attr writes each attribute with XML escaping and drops null
 * values. setHistoryPoints copies the list, so later changes to the caller's list do not reach the
 * element.
 */
package com.amap.sctx.core.tsapielement;

import com.amap.sctx.trace.SCTXTraceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 交给导航算路的网约车订单元素，toString 输出其XML
 */
public class TsapiElement {
    private String orderId;
    private boolean fromAMap;
    private int bizScene; // 0 无，1 接驾，2 送驾
    private int nearbyMode = -1; // -1 未设置，0 场外，1 场内
    private int firstOnBoard = -1; // -1 未设置，1 上车后首次算路，0 非首次
    private int pickupPointType;
    private String ehStrategy;
    private boolean disableFerry;
    private boolean disableEndDispatch;
    private int routeUserType;
    private String intersection; // 路口切换所选的动作
    private List<SCTXTraceLocation> historyPoints = new ArrayList<>();

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setFromAMap(boolean fromAMap) {
        this.fromAMap = fromAMap;
    }

    public void setBizScene(int bizScene) {
        this.bizScene = bizScene;
    }

    public void setNearbyMode(int nearbyMode) {
        this.nearbyMode = nearbyMode;
    }

    public void setFirstOnBoard(int firstOnBoard) {
        this.firstOnBoard = firstOnBoard;
    }

    public void setPickupPointType(int pickupPointType) {
        this.pickupPointType = pickupPointType;
    }

    public void setEhStrategy(String ehStrategy) {
        this.ehStrategy = ehStrategy;
    }

    public void setDisableFerry(boolean disableFerry) {
        this.disableFerry = disableFerry;
    }

    public void setDisableEndDispatch(boolean disableEndDispatch) {
        this.disableEndDispatch = disableEndDispatch;
    }

    public void setRouteUserType(int routeUserType) {
        this.routeUserType = routeUserType;
    }

    public void setIntersection(String intersection) {
        this.intersection = intersection;
    }

    public void setHistoryPoints(List<SCTXTraceLocation> points) {
        // Copying detaches the stored list from the caller's; null becomes an empty list, so
        // toString can call isEmpty without a null check.
        historyPoints = points != null ? new ArrayList<>(points) : new ArrayList<>();
    }

    // 清空订单信息，回到初始状态
    public void release() {
        orderId = null;
        fromAMap = false;
        bizScene = 0;
        // Back to -1, not 0, so after a release toString leaves out nearbyMode and firstOnBoard,
        // as for a new instance.
        nearbyMode = -1;
        firstOnBoard = -1;
        pickupPointType = 0;
        ehStrategy = null;
        disableFerry = false;
        disableEndDispatch = false;
        routeUserType = 0;
        intersection = null;
        historyPoints = new ArrayList<>();
    }

    /**
     * Unset values (null strings, -1) are left out of the element.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("<tsapi");
        attr(b, "orderId", orderId);
        // Booleans always appear as 1 or 0, even when false; among the numbers, only nearbyMode
        // and firstOnBoard can be left out.
        attr(b, "fromAMap", fromAMap ? "1" : "0");
        attr(b, "bizScene", String.valueOf(bizScene));
        if (nearbyMode != -1) {
            attr(b, "nearbyMode", String.valueOf(nearbyMode));
        }
        if (firstOnBoard != -1) {
            attr(b, "firstOnBoard", String.valueOf(firstOnBoard));
        }
        attr(b, "pickupPointType", String.valueOf(pickupPointType));
        // ehStrategy, orderId and intersection are left out when null; an empty string is still
        // written as an empty attribute.
        attr(b, "ehStrategy", ehStrategy);
        attr(b, "disableFerry", disableFerry ? "1" : "0");
        attr(b, "disableEndDispatch", disableEndDispatch ? "1" : "0");
        attr(b, "routeUserType", String.valueOf(routeUserType));
        attr(b, "intersection", intersection);
        // No points gives a self-closing element; example: with only orderId A1 set, the result is
        // <tsapi orderId="A1" fromAMap="0" bizScene="0" pickupPointType="0" disableFerry="0"
        // disableEndDispatch="0" routeUserType="0"/>.
        if (historyPoints.isEmpty()) {
            return b.append("/>").toString();
        }
        b.append("><historyPoints>");
        for (SCTXTraceLocation p : historyPoints) {
            // Null points are skipped, so when every point is null the output still holds an empty
            // historyPoints pair.
            if (p == null) {
                continue;
            }
            b.append("<point");
            attr(b, "lat", String.valueOf(p.getLatitude()));
            attr(b, "lng", String.valueOf(p.getLongitude()));
            attr(b, "speed", String.valueOf(p.getSpeed()));
            attr(b, "bearing", String.valueOf(p.getBearing()));
            attr(b, "time", String.valueOf(p.getTime()));
            b.append("/>");
        }
        return b.append("</historyPoints></tsapi>").toString();
    }

    private static void attr(StringBuilder b, String name, String value) {
        if (value == null) {
            return;
        }
        // & is replaced first, because doing it after the other replacements would turn &quot;
        // into &amp;quot;; example: a"b becomes a&quot;b.
        b.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;")).append('"');
    }
}
