/*
 * Mutable section marker, read and written directly through its public field, which starts at 0.
 */
package com.amap.sctx.core.routeinfo;

/**
 * 路线分段：本段首点在整条路线点串中的下标
 */
public class RouteSection {
    public int startIndex;
}
