/*
 * A plain holder pairing a request type with its parameters; nothing validates the fields.
 */
package com.amap.sctx.request.selectroute.query;

/**
 * 选路数据请求：类型与参数
 */
public class SelectRouteQuery {
    public int type;
    public SelectRouteQueryParam param;
}
