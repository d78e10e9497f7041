/*
 * Stand-in for the SPiD Android SDK's API GET request (a sign-in service, not rebuilt here):
 * GETs the configured server URL + path over HTTP off the main thread and hands the JSON that
 * comes back to the listener on the main thread.
 */
package com.spid.android.sdk.request;

import android.os.AsyncTask;

import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.listener.SPiDRequestListener;
import com.spid.android.sdk.response.SPiDResponse;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SPiDApiGetRequest extends SPiDRequest {

    private final String path;
    private final SPiDRequestListener listener;

    public SPiDApiGetRequest(String path, SPiDRequestListener listener) {
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void execute() {
        final String url = SPiDClient.getInstance().getConfig().getServerURL() + path;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder body = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line).append('\n');
                    }
                    reader.close();
                    return new JSONObject(body.toString());
                } catch (Exception e) {
                    return e;
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof JSONObject) {
                    listener.onComplete(new SPiDResponse((JSONObject) result));
                } else {
                    listener.onError((Exception) result);
                }
            }
        }.execute();
    }
}
