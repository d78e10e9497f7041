/*
 * Stand-in for the SPiD Android SDK's request listener (a sign-in service, not rebuilt here):
 * receives the JSON answer of a request, or the error.
 */
package com.spid.android.sdk.listener;

import com.spid.android.sdk.response.SPiDResponse;

public interface SPiDRequestListener {

    void onComplete(SPiDResponse response);

    void onError(Exception exception);
}
