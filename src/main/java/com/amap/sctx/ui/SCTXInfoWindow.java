/*
 * A vertical layout of three text lines: remaining distance, remaining minutes and travelled
 * distance. updateInfo rewrites all three together, and toString joins the ones that are visible.
 */
package com.amap.sctx.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * 小车信息窗：显示剩余距离与剩余时间
 */
public class SCTXInfoWindow extends LinearLayout {
    private final TextView distanceView;
    private final TextView timeView;
    private final TextView travelledView;

    public SCTXInfoWindow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        distanceView = new TextView(context);
        timeView = new TextView(context);
        travelledView = new TextView(context);
        addView(distanceView);
        addView(timeView);
        addView(travelledView);
        // Starts as "剩余0米" and "约0分钟", with the travelled line hidden.
        updateInfo(0, 0L, 0.0F);
    }

    /**
     * Shows the remaining distance (metres, as km from 1000 m on), the remaining time in minutes
     * and, when above zero, the travelled distance in metres.
     */
    public void updateInfo(int remainDistance, long remainMinutes, float travelledDistance) {
        distanceView.setText("剩余" + formatDistance(remainDistance));
        timeView.setText("约" + remainMinutes + "分钟");
        // The float is truncated, not rounded: 999.9 shows "已行驶999米", and 0.5 shows "已行驶0米".
        travelledView.setText(travelledDistance > 0.0F ? "已行驶" + formatDistance((int) travelledDistance) : "");
        travelledView.setVisibility(travelledDistance > 0.0F ? VISIBLE : GONE);
    }

    private static String formatDistance(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        // Locale.CHINA keeps a dot as the decimal separator; 1234 m gives "1.2公里".
        return String.format(Locale.CHINA, "%.1f公里", meters / 1000.0);
    }

    @Override
    public String toString() {
        // The travelled text is added only when it is shown, giving e.g. "剩余800米 约3分钟" when it is
        // hidden.
        return distanceView.getText() + " " + timeView.getText()
                + (travelledView.getVisibility() == VISIBLE ? " " + travelledView.getText() : "");
    }
}
