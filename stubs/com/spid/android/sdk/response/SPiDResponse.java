/*
 * Stand-in for the SPiD Android SDK's response (a sign-in service, not rebuilt here): the JSON
 * body of an answer.
 */
package com.spid.android.sdk.response;

import org.json.JSONObject;

public class SPiDResponse {

    private final JSONObject jsonObject;

    public SPiDResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
