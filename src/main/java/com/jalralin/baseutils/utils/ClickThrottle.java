package com.jalralin.baseutils.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops a click that follows the last accepted click with the same key within the interval.
 */
public final class ClickThrottle {
    private static final long INTERVAL_MS = 300;
    private static final Map<String, Long> LAST_CLICKS = new HashMap<>();

    private ClickThrottle() {
    }

    public static synchronized boolean canClick(String key) {
        long now = SystemClock.uptimeMillis();
        Long last = LAST_CLICKS.get(key);
        if (last != null && now - last < INTERVAL_MS) {
            return false;
        }
        LAST_CLICKS.put(key, now);
        return true;
    }
}
