package com.ralrolio.sdk.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.ralrolio.sdk.utils.KATSystemInformation;

/**
 * Base of every request body: the device and the app that send it. Gson serializes the subclass
 * fields beside these.
 */
public class KATRequestPayload {

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("app_id")
    private String appId;

    public KATRequestPayload(Context context) {
        this.deviceId = KATSystemInformation.getDeviceId(context);
        this.appId = context.getPackageName();
    }

    public JsonObject toJson() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
