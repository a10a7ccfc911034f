package com.orange.airboxflybox.tools;

import com.orange.airboxflybox.BuildConfig;

/**
 * Thin wrapper over android.util.Log: messages are only written in debug builds, so the release
 * build logs nothing of the box traffic.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            android.util.Log.e(tag, msg);
        }
    }
}
