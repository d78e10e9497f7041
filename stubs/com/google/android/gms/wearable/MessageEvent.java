/*
 * Stand-in for Google Play services' wearable MessageEvent (play-services-wearable is served only
 * with a basement that breaks analytics 8.4.0): a message from a wearable, with its payload.
 */
package com.google.android.gms.wearable;

public interface MessageEvent {

    byte[] getData();
}
