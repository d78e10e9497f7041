/*
 * Receives messages from a paired wearable through Google Play services. Each received message
 * stores this service instance in the static ctxWear field, where other code can reach it. Of the
 * connection callbacks, only a successful connection does anything, and it just logs.
 */
package no.obvazo.app;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ListenerServiceFromWear extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Null until the first wearable message arrives, then the instance that handled it.
	 */
	public static ListenerServiceFromWear ctxWear;

	public ListenerServiceFromWear() {
	}
	 
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {}

	@Override
	public void onConnected(Bundle connectionHint) {
		System.out.println("Mottok wear connected");
	}

	@Override
	public void onConnectionSuspended(int cause) {}
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		ctxWear = this;
		
		new String(messageEvent.getData());
	}

}
