package com.ralrolio.sdk.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 *
 * 说明:  iBeacon 消费者接口
 */
public interface IBeaconConsumer {
    /**
     * Called when the beacon service is connected, so ranging/monitoring of beacons can start.
     */
    public void onIBeaconServiceConnect();

    /**
     * Gets the application context.
     */
    public Context getApplicationContext();

    /**
     * Tells the IBeaconConsumer implementation to unbind from the iBeaconService with the given ServiceConnection object.
     */
    public void unbindService(android.content.ServiceConnection serviceConnection);

    /**
     * Tells the IBeaconConsumer implementation to bind to the iBeaconService with the given ServiceConnection object.
     */
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int mode);
}
