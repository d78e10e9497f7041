/*
 * Stand-in for the SPiD Android SDK's request base (a sign-in service, not rebuilt here): a
 * request that runs when executed and answers its listener.
 */
package com.spid.android.sdk.request;

public abstract class SPiDRequest {

    public abstract void execute();
}
