/*
 * Plain bean for one decoded push message: header fields, plus one slot per payload kind
 * (waypoints, track, route, alert, user info, net limit, render). Nothing here parses or
 * validates; the setters fill the fields. Any payload not set stays null, so a reader must
 * null-check a slot before using it. getSeqId and getMsgId read the same field.
 */
package com.amap.sctx.request.push;

import com.amap.sctx.log.NetLimitInfo;
import com.amap.sctx.request.push.alert.AlertInfo;
import com.amap.sctx.request.push.route.RouteInfo;
import com.amap.sctx.request.renders.RenderData;
import com.amap.sctx.request.track.query.TrackQuery;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.request.waypoints.query.WaypointsQuery;

/**
 * 解析后的推送消息：消息头与按数据类型解析出的内容
 */
public class PushMessage {
    /**
     * The header fields share their names with the tm, msgType, msgId, app, cmdid and dataType
     * keys that PushMessageBuilder writes; this class fills none of them itself.
     */
    private long time;
    private String msgType;
    private String msgId;
    private String app;
    private String cmdId;
    private String dataType;
    /**
     * Payload slots default to null. Several may be set at once, because no setter clears the
     * others.
     */
    private WaypointsQuery waypoints;
    private TrackQuery track;
    private RouteInfo route;
    private AlertInfo alert;
    private UserInfoQuery userInfo;
    private NetLimitInfo netLimit;
    private RenderData render;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * The message's sequence id is its msgId.
     */
    public String getSeqId() {
        // Returns the msgId field, so setMsgId changes the sequence id too; both are null until it
        // is called.
        return msgId;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public WaypointsQuery getWaypoints() {
        return waypoints;
    }

    public void setWaypoints(WaypointsQuery waypoints) {
        this.waypoints = waypoints;
    }

    public TrackQuery getTrack() {
        return track;
    }

    public void setTrack(TrackQuery track) {
        this.track = track;
    }

    public RouteInfo getRoute() {
        return route;
    }

    public void setRoute(RouteInfo route) {
        this.route = route;
    }

    public AlertInfo getAlert() {
        return alert;
    }

    public void setAlert(AlertInfo alert) {
        this.alert = alert;
    }

    public UserInfoQuery getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoQuery userInfo) {
        this.userInfo = userInfo;
    }

    public NetLimitInfo getNetLimit() {
        return netLimit;
    }

    public void setNetLimit(NetLimitInfo netLimit) {
        this.netLimit = netLimit;
    }

    public RenderData getRender() {
        return render;
    }

    public void setRender(RenderData render) {
        this.render = render;
    }
}
