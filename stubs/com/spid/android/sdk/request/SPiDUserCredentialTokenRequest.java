/*
 * Stand-in for the SPiD Android SDK's user credential token request (a sign-in service, not
 * rebuilt here): signs in an e-mail whose password matches the one SPiDUser.signupWithCredentials
 * registered, else answers onError. The answer comes later on the main looper.
 */
package com.spid.android.sdk.request;

import android.os.Handler;
import android.os.Looper;

import com.spid.android.sdk.SPiDAccessToken;
import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.listener.SPiDAuthorizationListener;
import com.spid.android.sdk.user.SPiDUser;

public class SPiDUserCredentialTokenRequest extends SPiDRequest {

    private final String email;
    private final String password;
    private final SPiDAuthorizationListener listener;

    public SPiDUserCredentialTokenRequest(String email, String password, SPiDAuthorizationListener listener) {
        this.email = email;
        this.password = password;
        this.listener = listener;
    }

    @Override
    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SPiDUser.hasCredentials(email, password)) {
                    SPiDClient.getInstance().setAccessToken(new SPiDAccessToken(email));
                    listener.onComplete();
                } else {
                    listener.onError(new Exception("Wrong e-mail or password"));
                }
            }
        });
    }
}
