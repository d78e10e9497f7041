/*
 * Holds the status code and body text of one answer; KATPostReqAsync uses status 0 when none came.
 */
package com.ralrolio.sdk.network;

/**
 * An HTTP answer: status code and body.
 */
public class KATResponse {
    private final int statusCode;
    private final String body;

    public KATResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
