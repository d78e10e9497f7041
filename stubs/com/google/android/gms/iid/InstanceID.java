/*
 * Stand-in for Google Play services' InstanceID (push registration, not served here): an install
 * id made once and kept in the app's SharedPreferences; a token joins it with the sender and
 * scope.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String installId = prefs.getString("installId", "");
        if (installId.equals("")) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("installId", installId).commit();
        }
        return installId + ":" + scope + ":" + authorizedEntity;
    }
}
