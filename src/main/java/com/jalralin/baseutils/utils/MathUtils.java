/*
 * Euclidean distance between two points, computed in double by Math.hypot and then narrowed to
 * float.
 */
package com.jalralin.baseutils.utils;

public final class MathUtils {
    private MathUtils() {
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
