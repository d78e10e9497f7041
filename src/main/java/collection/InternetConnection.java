/*
 * Checks the active network through ConnectivityManager: setInternet stores whether it is
 * connected in the static connected field that isConnected reads, while isConnectedFast asks the
 * system afresh on each call and leaves connected untouched.
 */
package collection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * connected is static, so every instance reads the state the last setInternet call found.
 */
public class InternetConnection {
    /**
     * Stays false until setInternet runs for the first time.
     */
    public static boolean connected;

    public void setInternet(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network (null) counts as not connected.
        connected = info != null && info.isConnected();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Wi-Fi and Ethernet count as fast, and so does mobile data from 3G (UMTS) up.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected())
            return false;
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)
            return true;
        // Any type other than Wi-Fi or Ethernet is judged by its subtype alone, so one whose
        // subtype is not listed below, such as GPRS, EDGE or an unknown subtype, counts as slow.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which both callers treat as
        // offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
