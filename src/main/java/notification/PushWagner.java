/*
 * Registers a push registration id with a remote push registry by sending one HTTP GET on a
 * background AsyncTask, without waiting for or reading the result. For a logged-in user it first
 * asks the SPiD client for the current user and adds that user's id as a "spidid" query parameter.
 * Otherwise it sends the bare id. Request failures are swallowed.
 */
package notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import collection.HttpGetData;
import collection.InternetConnection;

import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.listener.SPiDRequestListener;
import com.spid.android.sdk.logger.SPiDLogger;
import com.spid.android.sdk.response.SPiDResponse;

import no.obvazo.app.Main;

import org.json.JSONException;
import org.json.JSONObject;

public class PushWagner {

    public void sendPushwagner(final String regIdNew, boolean login, final Context context){
        if (login) {
            SPiDClient.getInstance().getCurrentUser(new SPiDRequestListener() {

                public void onComplete(SPiDResponse response) {
                    // On a slow or missing connection nothing is sent, and no retry follows.
                    if(InternetConnection.isConnectedFast(context)) {
                        JSONObject data;
                        // If parsing fails, spidid stays empty and the URL still ends in
                        // "?spidid=".
                        String spidid = "";
                        try {
                            data = response.getJsonObject().getJSONObject("data");
                            if (data != null) spidid = data.getString("userId");
                        } catch (JSONException e) {
                        } catch (Exception e) {
                        }
                        getWebReq("https://push-registry.example/reg/obvazo/google/android/" + regIdNew+"?spidid="+spidid);
                    }
                }

                public void onError(Exception exception) {
                    SPiDLogger.log("Error getting txtDisplayName: " + exception.getMessage());
                }
            });
        } else {
            getWebReq("https://push-registry.example/reg/obvazo/google/android/" + regIdNew);
        }
    }

    public void getWebReq(String URL) {
        new WebReqBackground().execute(URL);
    }

    public void setPushToken(Main main) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(main);
        SharedPreferences.Editor editor = pre.edit();
        if (editor != null){
            // Seeds "pushtoken" only when it is absent or empty, so a stored value is never
            // overwritten.
            if(pre.getString("pushtoken","").equals("")){
                editor.putString("pushtoken", "YOUR_GCM_SENDER_ID");
                editor.apply();
            }
        }
    }

    /**
     * Fire-and-forget: the GET runs off the UI thread, any exception is dropped and the empty
     * result is ignored.
     */
    class WebReqBackground extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... pushURL) {
            //Get push address data
            try {
                new HttpGetData().getHttpGet(pushURL[0].toString());
            } catch (Exception e) {}
            return "";
        }

        @Override
        protected void onPostExecute(String webData) {
        }
    }
}
