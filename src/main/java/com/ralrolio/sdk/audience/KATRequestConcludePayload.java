/*
 * Request body that adds two maps to what the base payload builds from the Context: string keys to
 * booleans, serialized by Gson as "concludes", and string keys to floats as "urls".
 */
package com.ralrolio.sdk.audience;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralrolio.sdk.network.KATRequestPayload;

import java.util.HashMap;

public class KATRequestConcludePayload extends KATRequestPayload {

    @SerializedName("concludes")
    private HashMap<String, Boolean> concludes;

    @SerializedName("urls")
    private HashMap<String, Float> urls;

    public KATRequestConcludePayload(Context context) {
        super(context);
    }

    public HashMap<String, Boolean> getConcludes() {
        return concludes;
    }

    public HashMap<String, Float> getUrls() {
        return urls;
    }

    /**
     * Keeps the caller's map itself, so entries changed before serialization appear in the
     * request.
     */
    public void setConcludes(HashMap<String, Boolean> mConcludes) {
        this.concludes = mConcludes;
    }

    public void setUrls(HashMap<String, Float> mUrls) {
        this.urls = mUrls;
    }
}
