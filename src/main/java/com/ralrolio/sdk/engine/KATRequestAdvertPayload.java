/*
 * Carries one beacon or region event to the server: KATRequestPayload adds device_id and app_id,
 * its toJson turns the whole object into one JSON object, and each setter here fills one of the
 * keys below.
 */
package com.ralrolio.sdk.engine;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralrolio.sdk.network.KATRequestPayload;

/**
 * Request body of a beacon or region event. Fields left unset (a region event has no accuracy,
 * proximity or rssi) are null and omitted by Gson.
 */
public class KATRequestAdvertPayload extends KATRequestPayload {

    /**
     * Boxed types let a field that was never set stay null; the primitive setters box their
     * argument.
     */
    @SerializedName("accuracy")
    private Float accuracy;

    @SerializedName("action_type")
    private Integer actionType;

    @SerializedName("major")
    private Integer major;

    @SerializedName("minor")
    private Integer minor;

    @SerializedName("proximity")
    private Integer proximity;

    @SerializedName("region_id")
    private String regionId;

    @SerializedName("rssi")
    private Integer rssi;

    @SerializedName("state")
    private Integer state;

    /**
     * The base constructor reads the device id and the package name, so a Context is needed.
     */
    public KATRequestAdvertPayload(Context context) {
        super(context);
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setState(int state) {
        this.state = state;
    }
}
