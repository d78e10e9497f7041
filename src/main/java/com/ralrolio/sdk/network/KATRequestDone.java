package com.ralrolio.sdk.network;

/**
 * Result of a KATPostReqAsync: success for a 2xx answer, else failure with the status code (0 when
 * no answer came) and message.
 */
public interface KATRequestDone {
    public void KATRequestSuccess(KATResponse response);

    public void KATRequestFailed(int code, String message);
}
