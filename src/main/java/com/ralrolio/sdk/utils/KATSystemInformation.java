package com.ralrolio.sdk.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * SDK settings and device facts. The collect server's base URL is the setting BASE_URL in the
 * app's SharedPreferences file SETTINGS, read once per process by initSettings.
 */
public class KATSystemInformation {
    public static final String SETTINGS = "com.ralrolio.sdk";
    public static final String BASE_URL = "base_url";
    private static final String DEFAULT_BASE_URL = "http://collect.ralrolio.example";
    private static String baseURL;

    public static void initSettings(Context context) {
        baseURL = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(BASE_URL, DEFAULT_BASE_URL);
    }

    public static String getBaseURL() {
        return baseURL;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
