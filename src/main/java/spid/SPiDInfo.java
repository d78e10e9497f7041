/*
 * Helper, declared as an activity, whose methods ask the SPiD client for the current user or a
 * session code and act in the asynchronous callback. The callbacks fill text fields, print log
 * lines, send push-registry GETs on background AsyncTasks, or sign a web view in through a session
 * URL. Because the work happens in callbacks, every method returns before its field update or
 * request takes place. JSON and network errors are caught and either logged or dropped.
 */
package spid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import collection.HttpGetData;
import collection.Store;
import collection.WebFlipper;
import collection.WebViewController;

import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.listener.SPiDAuthorizationListener;
import com.spid.android.sdk.listener.SPiDRequestListener;
import com.spid.android.sdk.logger.SPiDLogger;
import com.spid.android.sdk.response.SPiDResponse;

import no.obvazo.app.BaseActivity;
import no.obvazo.app.Main;
import no.obvazo.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SPiDInfo extends BaseActivity {
    /**
     * Written only by the getID callback.
     */
    String spidID = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the field to the user's "displayName". A response without that key leaves the field
     * unchanged.
     */
    public void setUserName(final TextView txtDisplayName) {

        SPiDClient.getInstance().getCurrentUser(new SPiDRequestListener() {
            public void onComplete(SPiDResponse response) {
                try {
                    final JSONObject dataJson = response.getJsonObject().getJSONObject("data");
                    txtDisplayName.setText(dataJson.getString("displayName"));
                } catch (JSONException e) {

                }
            }

            public void onError(Exception exception) {
                SPiDLogger.log("Error getting txtDisplayName: " + exception.getMessage());
            }
        });

    }

    /**
     * The name is set before the phone number is read, so a response without "phoneNumber" fills
     * the name and leaves the phone field as it was.
     */
    public void setTipsInfo(final EditText edtName, final EditText edtTlf) {;

        System.out.println("PUSHWAGNER LOGIN TIPS");
        SPiDClient.getInstance().getCurrentUser(new SPiDRequestListener() {
            public void onComplete(SPiDResponse response) {
                try{
                    final JSONObject dataJson = response.getJsonObject().getJSONObject("data");
                    edtName.setText(dataJson.getString("displayName"));
                    edtTlf.setText(dataJson.getString("phoneNumber"));
                }catch (JSONException e) {
                    System.out.println("PUSHWAGNER TEIPS ERROR "+e);
                }
            }
            public void onError(Exception exception) {
                SPiDLogger.log("Error getting txtDisplayName: " + exception.getMessage());
            }
        });
    }

    /**
     * Prints the purpose only when the current-user response carries a "data" object.
     */
    public void trackSPTPulse(final String purpose) {
        SPiDClient.getInstance().getCurrentUser(new SPiDRequestListener() {
            public void onComplete(SPiDResponse response) {
                JSONObject data;
                try {
                    data = response.getJsonObject().getJSONObject("data");
                    if (data != null) {
                        System.out.println("TRACK SPT PULSE "+purpose);
                    }
                } catch (Exception e) {}
            }

            public void onError(Exception exception) {
                SPiDLogger.log("Error getting txtDisplayName: " + exception.getMessage());
            }
        });
    }

    /**
     * A response without an "email" key throws before setText, so the field keeps its old text.
     */
    public void getEmail(final TextView txtBruker) {

        SPiDClient.getInstance().getCurrentUser(new SPiDRequestListener() {

            public void onComplete(SPiDResponse response) {

                JSONObject data;
                String email = "";
                try {
                    data = response.getJsonObject().getJSONObject("data");
                    if (data != null) {
                        email = data.getString("email");
                    }
                    txtBruker.setText(email);
                }catch (JSONException e) {
                }catch (Exception e) {
                    System.out.println("error pushwagner getemail");
                }
            }
            public void onError(Exception exception) {
                SPiDLogger.log("Error getting txtDisplayName: " + exception.getMessage());
            }
        });
    }
    /**
     * Sends the registry GET built by Store from the registration id and the user's email, and
     * only after the current-user request succeeds.
     */
    public void setPushwagnerPostNew(final String regId) {
        SPiDClient.getInstance().getCurrentUser(new SPiDRequestListener() {
            @Override
            public void onComplete(SPiDResponse response) {
                try {
                    final JSONObject dataJson = response.getJsonObject().getJSONObject("data");
                    String email = dataJson.getString("email");
                    getWebReqNewPush(new Store().getPushWagnerTestLogin(regId, email));
                } catch (JSONException e) {
                    System.out.println("hei");
                }
            }

            @Override
            public void onError(Exception e) {
                SPiDLogger.log("Error getting txtDisplayName: " +e.getMessage());
            }
        });
    }
    /**
     * Sends the register URL built from Store's platform and channel and the given token at once,
     * without a SPiD request. Any exception while building it is dropped.
     */
    public void closePushwagnerPost(SPiDAuthorizationListener listener, String regId) {
        try {
            String url = "https://push.news-site.example/pushwagner/register.php?platform="+new Store().getPlatform()+"&channel="+new Store().getChannel()+"&token="+regId;
            getWebReq(url);
        }catch(Exception e) {}
    }

    /**
     * Returns spidID as it stands when the method exits. The callback sets the field later, so a
     * fresh instance returns an empty string unless the callback has already run.
     */
    public String getID() {
        SPiDClient.getInstance().getCurrentUser(new SPiDRequestListener() {
            public void onComplete(SPiDResponse response) {
                JSONObject data;
                try {
                    data = response.getJsonObject().getJSONObject("data");
                    if (data != null) {
                        spidID = data.getString("id");
                    }
                } catch (JSONException e) {
                } catch (Exception e) {
                    System.out.println("error pushwagner getID");
                }
            }
            public void onError(Exception exception) {
                SPiDLogger.log("Error getting txtDisplayName: " + exception.getMessage()); }
        });
        return spidID;
    }

    @SuppressLint("NewApi")
    public void getWebReq(String URL) {
        System.out.println("PUSHWAGNER "+URL);
         new WebReqBackground().execute(URL);
    }
    @SuppressLint("NewApi")
    public void getWebReqNewPush(String URL) {
        new WebReqBackgroundNewPush().execute(URL);
    }

    /**
     * Runs one GET for the first URL argument off the UI thread, drops any exception and returns
     * an empty string that onPostExecute ignores.
     */
    class WebReqBackgroundNewPush extends AsyncTask<String, String, String> {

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
    /**
     * Same behaviour as WebReqBackgroundNewPush: one GET, errors dropped, result unused.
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

    /**
     * Signs the web content in without a dialog: the session code becomes the URL
     * "<server>/session/<code>", loaded in whichever web view is visible.
     */
    public static void login(final Context context) {
        SPiDClient.getInstance().getSessionCode(new SPiDRequestListener() {

            @SuppressLint("NewApi")
            @Override
            public void onComplete(SPiDResponse response) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    String regId = prefs.getString("regId", "");
                    if (regId.equals("")) {
                    }
                    final JSONObject dataJson = response.getJsonObject().getJSONObject("data");
                    final String code = dataJson.getString("code");
                    String URLENS = SPiDClient.getInstance().getConfig().getServerURL() + "/session/" + code;

                    // Set before the load starts, so the flag is already true while the session
                    // page loads.
                    new Store().setProcessLogin(true);
                    try {
                        // The context must be a Main. Otherwise the cast throws and, silently, no
                        // web view loads the session. Child 0 selects the front-page view; any
                        // other child selects the article view.
                        WebFlipper temp_viewFlipper = (WebFlipper) ((Main) context).findViewById(R.id.viewFlipperWeb);
                        if (temp_viewFlipper.getDisplayedChild() == 0) {
                            WebView hiddenWebView = new WebViewController().getFrontpageWebView();
                            hiddenWebView.loadUrl(URLENS);
                        }else {
                            WebView hiddenWebView = new WebViewController().getArticleWebView(false);
                            hiddenWebView.loadUrl(URLENS);
                        }
                    } catch (Exception e) {}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                System.out.println(" 3 "+e);
            }
        });
    }
}
