/*
 * Stand-in for the SPiD Android SDK's configuration (a sign-in service, not rebuilt here): the
 * client id and server URL Main configures SPiDClient with. The redirect URI and context are
 * taken as Main passes them; nothing here reads them.
 */
package com.spid.android.sdk;

import android.content.Context;

public class SPiDConfiguration {

    private final String clientID;
    private final String serverURL;

    public SPiDConfiguration(String clientID, String serverURL, String redirectURI, Context context) {
        this.clientID = clientID;
        this.serverURL = serverURL;
    }

    public String getClientID() {
        return clientID;
    }

    public String getServerURL() {
        return serverURL;
    }
}
