/*
 * Stand-in for the SPiD Android SDK's access token (a sign-in service, not rebuilt here): the
 * token of a signed-in user, which is never a client token.
 */
package com.spid.android.sdk;

public class SPiDAccessToken {

    final String userEmail;

    public SPiDAccessToken(String userEmail) {
        this.userEmail = userEmail;
    }

    public boolean isClientToken() {
        return userEmail == null;
    }
}
