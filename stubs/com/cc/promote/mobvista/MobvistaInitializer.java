/*
 * Stand-in for the promote SDK's app-wall (Mobvista) start-up: no app-wall service here; it only
 * logs that it was started.
 */
package com.cc.promote.mobvista;

import android.content.Context;
import android.util.Log;

public final class MobvistaInitializer {
    private MobvistaInitializer() {
    }

    public static void init(Context context) {
        Log.i("MobvistaInitializer", "app wall started");
    }
}
