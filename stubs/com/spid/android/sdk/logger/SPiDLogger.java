/*
 * Stand-in for the SPiD Android SDK's logger (a sign-in service, not rebuilt here): writes to
 * the Android log.
 */
package com.spid.android.sdk.logger;

import android.util.Log;

public class SPiDLogger {

    public static void log(String message) {
        Log.d("SPiD", message);
    }
}
