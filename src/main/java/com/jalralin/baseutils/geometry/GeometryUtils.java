package com.jalralin.baseutils.geometry;

import android.graphics.PointF;

public final class GeometryUtils {
    private GeometryUtils() {
    }

    /**
     * Perpendicular distance from p to the infinite line through a and b; the distance to a when
     * a and b coincide.
     */
    public static double distanceToLine(PointF a, PointF b, PointF p) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double length = Math.hypot(dx, dy);
        if (length == 0) {
            return Math.hypot(p.x - a.x, p.y - a.y);
        }
        return Math.abs(dx * (a.y - p.y) - dy * (a.x - p.x)) / length;
    }
}
