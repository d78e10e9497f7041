/*
 * Stand-in for the SPiD Android SDK's client (a sign-in service, not rebuilt here): holds the
 * configuration Main gives it and the signed-in user's token, answers the current user and a
 * session code from that user, and signs out. Answers come later on the main looper, like a
 * network answer.
 */
package com.spid.android.sdk;

import android.os.Handler;
import android.os.Looper;

import com.spid.android.sdk.listener.SPiDRequestListener;
import com.spid.android.sdk.response.SPiDResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SPiDClient {

    private static SPiDClient instance;

    private SPiDConfiguration config;
    private SPiDAccessToken accessToken;

    public static SPiDClient getInstance() {
        if (instance == null) {
            instance = new SPiDClient();
        }
        return instance;
    }

    public void configure(SPiDConfiguration config) {
        this.config = config;
    }

    public SPiDConfiguration getConfig() {
        return config;
    }

    public boolean isAuthorized() {
        return accessToken != null;
    }

    public SPiDAccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Set by a successful sign-in (SPiDUserCredentialTokenRequest).
     */
    public void setAccessToken(SPiDAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void logout() {
        accessToken = null;
    }

    /**
     * Answers {"data": {"email", "displayName", "userId", "id"}} for the signed-in user.
     */
    public void getCurrentUser(SPiDRequestListener listener) {
        JSONObject data = null;
        if (isAuthorized()) {
            String email = accessToken.userEmail;
            int at = email.indexOf('@');
            try {
                data = new JSONObject();
                data.put("email", email);
                data.put("displayName", at > 0 ? email.substring(0, at) : email);
                data.put("userId", email.hashCode() & 0x7fffffff);
                data.put("id", UUID.nameUUIDFromBytes(email.getBytes()).toString());
            } catch (JSONException e) {
                data = null;
            }
        }
        answer(data, listener);
    }

    /**
     * Answers {"data": {"code"}} with a fresh one-time code for the signed-in user.
     */
    public void getSessionCode(SPiDRequestListener listener) {
        JSONObject data = null;
        if (isAuthorized()) {
            try {
                data = new JSONObject().put("code", UUID.randomUUID().toString().replace("-", ""));
            } catch (JSONException e) {
                data = null;
            }
        }
        answer(data, listener);
    }

    private void answer(final JSONObject data, final SPiDRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    listener.onError(new Exception("No user is signed in"));
                    return;
                }
                try {
                    listener.onComplete(new SPiDResponse(new JSONObject().put("data", data)));
                } catch (JSONException e) {
                    listener.onError(e);
                }
            }
        });
    }
}
