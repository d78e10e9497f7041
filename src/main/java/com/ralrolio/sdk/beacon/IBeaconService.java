package com.ralrolio.sdk.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 *
 * 说明:  iBeacon 服务; IBeaconManager.bind binds to it (declared in the app's manifest)
 */
public class IBeaconService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
