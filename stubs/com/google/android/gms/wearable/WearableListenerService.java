/*
 * Stand-in for Google Play services' WearableListenerService (play-services-wearable is served
 * only with a basement that breaks analytics 8.4.0): a plain Service whose onMessageReceived a
 * subclass overrides.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
