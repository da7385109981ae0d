/*
 * Stand-in for the promote SDK's app-wall (Mobvista) start-up: no app-wall service here; it only
 * records that it was started.
 */
package com.cc.promote.mobvista;

import android.content.Context;

public final class MobvistaInitializer {
    private static boolean initialized;

    private MobvistaInitializer() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
