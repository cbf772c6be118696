package com.umeng.commonsdk.debug;

import android.util.Log;

/** UMRTLog — stand-in for the Umeng common SDK's runtime log (analytics SDK, not shipped here). */
public final class UMRTLog {
    private UMRTLog() {}

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
