/*
 * Runs one KATRequest off the main thread: the payload's JSON plus api_token is sent as the POST
 * body, the status and body text come back as a KATResponse, and onPostExecute picks the success
 * or failure callback of KATRequestDone.
 */
package com.ralrolio.sdk.network;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.ralrolio.sdk.utils.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**
 * POSTs a request's payload as JSON, with the api token added to it as "api_token", and hands the
 * answer to KATRequestDone on the main thread.
 */
public class KATPostReqAsync extends AsyncTask<KATRequest, Void, KATResponse> {
    private static final String LOGTAG = KATPostReqAsync.class.getSimpleName();
    private final String apiToken;
    private final KATRequestDone done;

    public KATPostReqAsync(String apiToken, KATRequestDone done) {
        this.apiToken = apiToken;
        this.done = done;
    }

    @Override
    protected KATResponse doInBackground(KATRequest... requests) {
        // Only the first request is sent; any further ones passed to execute are ignored.
        KATRequest request = requests[0];
        try {
            JsonObject body = request.getPayload().toJson();
            body.addProperty("api_token", apiToken);

            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    // Custom headers are set after Content-Type, so a header named Content-Type
                    // replaces the JSON one.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // From status 400 up the body comes from the error stream, which can be null; in that
            // case the body is empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The start-of-input delimiter makes the whole stream a single token, and an empty
            // stream gives an empty body.
            Scanner text = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
            return new KATResponse(code, text != null && text.hasNext() ? text.next() : "");
        } catch (IOException e) {
            KLog.e(LOGTAG, "POST " + request.getUrl() + " failed: " + e.getMessage());
            // Status 0 marks a request that got no answer; the body then holds the exception
            // message.
            return new KATResponse(0, e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(KATResponse response) {
        // Only 2xx counts as success, so a 3xx that reaches here goes to KATRequestFailed with its
        // code and body.
        if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
            done.KATRequestSuccess(response);
        } else {
            done.KATRequestFailed(response.getStatusCode(), response.getBody());
        }
    }
}
