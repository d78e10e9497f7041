/*
 * Stand-in for the SPiD Android SDK's authorization listener (a sign-in service, not rebuilt
 * here): told when a sign-in or sign-up is done, or why it failed.
 */
package com.spid.android.sdk.listener;

public interface SPiDAuthorizationListener {

    void onComplete();

    void onError(Exception exception);
}
