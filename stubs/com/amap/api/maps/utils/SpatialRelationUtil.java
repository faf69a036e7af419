// Stand-in for the map SDK's spatial helper: the point on a polyline nearest to a given point.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

    /**
     * Projects the point onto each segment of the line (in a local flat projection around the
     * point) and returns the nearest: first is the index of the segment's start point, second
     * the nearest point. A single point is its own nearest; null or empty lines give null.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        if (points == null || points.isEmpty() || point == null) {
            return null;
        }
        if (points.size() == 1) {
            return new Pair<>(0, points.get(0));
        }
        double cosLat = Math.cos(Math.toRadians(point.latitude));
        int bestIndex = 0;
        LatLng best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < points.size() - 1; i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(i + 1);
            // x, y in degrees scaled so that both axes measure the same ground length
            double ax = (a.longitude - point.longitude) * cosLat;
            double ay = a.latitude - point.latitude;
            double bx = (b.longitude - point.longitude) * cosLat;
            double by = b.latitude - point.latitude;
            double dx = bx - ax;
            double dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
            double px = ax + t * dx;
            double py = ay + t * dy;
            double dist = px * px + py * py;
            if (dist < bestDist) {
                bestDist = dist;
                bestIndex = i;
                best = new LatLng(a.latitude + t * (b.latitude - a.latitude),
                        a.longitude + t * (b.longitude - a.longitude));
            }
        }
        return new Pair<>(bestIndex, best);
    }
}
