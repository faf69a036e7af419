/*
 * Style for drawn no-parking area outlines. Setters return this so calls can be chained, and any
 * value not set keeps its default.
 */
package com.amap.sctx.driver.forbidparkingarea;

/**
 * 禁停区域的显示配置：边界线颜色与宽度
 */
public class ForbidParkingAreaOptions {
    private int strokeColor = 0xFFFF4D4F;
    private float strokeWidth = 6.0F;

    public ForbidParkingAreaOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public ForbidParkingAreaOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
