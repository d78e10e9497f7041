/*
 * Stand-in for the SPiD Android SDK's user sign-up (a sign-in service, not rebuilt here):
 * registers an e-mail with its password, in memory for this run. The answer comes later on the
 * main looper.
 */
package com.spid.android.sdk.user;

import android.os.Handler;
import android.os.Looper;

import com.spid.android.sdk.listener.SPiDAuthorizationListener;

import java.util.HashMap;
import java.util.Map;

public class SPiDUser {

    private static final Map<String, String> passwords = new HashMap<String, String>();

    public static void signupWithCredentials(final String email, final String password, final SPiDAuthorizationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (passwords.containsKey(email)) {
                    listener.onError(new Exception("E-mail is already registered"));
                } else {
                    passwords.put(email, password);
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * True when the e-mail was registered with this password (SPiDUserCredentialTokenRequest).
     */
    public static boolean hasCredentials(String email, String password) {
        return password.equals(passwords.get(email));
    }
}
