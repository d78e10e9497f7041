package com.ralrolio.sdk.network;

import android.content.Context;

import com.ralrolio.sdk.utils.KATSystemInformation;

/**
 * Server addresses.
 */
public class KATEndPoints {
    /**
     * The base URL set up by KATSystemInformation.initSettings.
     */
    public static String baseURL(Context context) {
        return KATSystemInformation.getBaseURL();
    }
}
