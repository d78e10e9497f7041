/*
 * Forwards debug and error messages to android.util.Log under the caller's tag.
 */
package com.ralrolio.sdk.utils;

import android.util.Log;

/**
 * SDK log, through android.util.Log.
 */
public class KLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
