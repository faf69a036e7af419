/*
 * Immutable set of four pixel margins for fitting the map view; the constructor takes them as
 * left, right, top, bottom, not in clockwise order.
 */
package com.amap.sctx.driver;

/**
 * 司机端地图缩放边距（像素）：左、右、上、下
 */
public class DriverMargin {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public DriverMargin(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }
}
