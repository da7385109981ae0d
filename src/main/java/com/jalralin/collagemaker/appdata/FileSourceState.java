package com.jalralin.collagemaker.appdata;

import android.app.Activity;

/**
 * Where editing starts from: the resumed activity, and a mode waiting to start.
 */
public final class FileSourceState {
    /**
     * The resumed activity, null while none is; kept by CollageMakerApplication.
     */
    public static Activity activity;
    /**
     * An editor mode waiting to start, 0 when none.
     */
    public static int state;

    private FileSourceState() {
    }

    /**
     * Takes the waiting mode: it is returned once, then 0 until another one is set.
     */
    public static int getState() {
        int mode = state;
        state = 0;
        return mode;
    }
}
