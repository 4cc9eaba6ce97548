package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    /**
     * Bound to the main looper when the class loads, whichever thread loads it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the task on the main thread after the delay in ms. */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        // A delay of 0 still queues the task behind what is already posted.
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
