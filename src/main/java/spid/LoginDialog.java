/*
 * Shows a SPiD email and password login dialog, at most one at a time, guarded by the static
 * showDialog flag, and handles the login result. The email box suggests device account names that
 * look like addresses. A successful token request reaches LoginListener. On API levels below 11 it
 * restarts Main. Otherwise it fetches a session code, re-sends the push registration with the user
 * id, resets the web views' caches, databases and cookies, and signs the web content in by loading
 * the session URL in the hidden web view. It then fills the user fields and reloads the visible
 * page after a delay. A failed login re-enables the form and shows a toast.
 */
package spid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import collection.Store;
import collection.WebFlipper;
import collection.WebViewController;

import com.google.android.gms.analytics.HitBuilders;
import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.listener.SPiDAuthorizationListener;
import com.spid.android.sdk.listener.SPiDRequestListener;
import com.spid.android.sdk.logger.SPiDLogger;
import com.spid.android.sdk.request.SPiDUserCredentialTokenRequest;
import com.spid.android.sdk.response.SPiDResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import no.obvazo.app.Main;
import no.obvazo.app.R;

import notification.PushWagner;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog {
    /**
     * A new dialog is built on each successful open; the button handlers and LoginListener all act
     * on the current one.
     */
    private Dialog dialog = null;
    private TextView email;
    private TextView txtDisplayName;
    private Context context;
    /**
     * Static, so it is shared by every LoginDialog instance; while true, openLoginDialog returns
     * without doing anything.
     */
    private static boolean showDialog = false;
    public static TextView txtTipsValgt;
    private EditText edtPassword;
    private TextView txtLoggingIn;
    private Button btnLogin;
    private static boolean bolPushRefresh = false; //Flagg for å oppdatere push

    /**
     * The text views and context stored here are used later by LoginListener to show the user's
     * email and display name and to reach Main.
     */
    public void openLoginDialog(final Context context, boolean refrPush, TextView txtemail, TextView txtDisplayNames) {
        if (!showDialog) {
            // Set before the dialog is built, so a second call made meanwhile returns early.
            showDialog = true;
            this.email = txtemail;
            this.txtDisplayName = txtDisplayNames;
            this.context = context;

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_spid_login);
            // However the dialog closes (back key, a touch outside, a dismiss), the flag clears.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface closed) {
                    showDialog = false;
                }
            });

            final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
            bolPushRefresh = refrPush;
            final AutoCompleteTextView edtEmailAdress = (AutoCompleteTextView) dialog.findViewById(R.id.edtEmailAddress);
            edtPassword = (EditText)dialog.findViewById(R.id.edtPassord);
            txtLoggingIn = (TextView)dialog.findViewById(R.id.txtLoggingIn);
            txtLoggingIn.setVisibility(View.INVISIBLE);

            // The set drops duplicate account names. Suggestions follow the set's iteration order,
            // not the account order.
            Set<String> emailSet = new HashSet<String>();
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (EMAIL_PATTERN.matcher(account.name).matches())
                    emailSet.add(account.name);
            }

            edtEmailAdress.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(emailSet)));

            btnLogin = (Button)dialog.findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String email = edtEmailAdress.getText().toString();
                    String password = edtPassword.getText().toString();

                    // With either field empty, the attempt is only logged: no message appears and
                    // the button stays enabled.
                    if (email.equals("") || password.equals("")) {
                        SPiDLogger.log("Missing email and/or password");
                    } else {
                        try {
                            txtLoggingIn.setVisibility(View.VISIBLE);
                            // The button stays disabled until LoginListener.onError enables it
                            // again. On success the dialog is dismissed instead.
                            v.setEnabled(false);

                            // The request runs asynchronously, and its outcome arrives through the
                            // LoginListener callbacks.
                            SPiDUserCredentialTokenRequest tokenRequest = new SPiDUserCredentialTokenRequest(email, password, new LoginListener());
                            tokenRequest.execute();
                        } catch (Exception e) {System.out.println(e);}
                    }
                }
            });

            TextView txtTerms = (TextView)dialog.findViewById(R.id.txtBrukervilkar);
            txtTerms.setText(Html.fromHtml("<u>brukeravtalen</u>"));
            txtTerms.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View view) {
                       new TermsDialog().aapneTermsDialog(context);
                }
            });

            dialog.findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the flag and closes this dialog before opening sign-up, so login can
                    // be opened again afterwards.
                    showDialog = false;
                    dialog.dismiss();
                    new SignUpDialog().aapneSignUpDialog(context);
                }
            });

            dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the keyboard through the activity context kept in Store, using the
                    // email field's window token.
                    InputMethodManager imm = (InputMethodManager)new Store().getActivityContext().getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(edtEmailAdress.getWindowToken(), 0);
                    showDialog = false;
                    dialog.dismiss();
                }
            });

            Button btnForgotPassword = (Button)dialog.findViewById(R.id.btnGlemtPassord);
            btnForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        WebView myWebView = new WebViewController().getFrontpageWebView();
                        // Opens the password flow in the front-page web view, then closes this
                        // dialog and the drawer and shows the home view. If any step throws, a
                        // toast appears, and the dialog stays open unless the dismiss already ran.
                        myWebView.loadUrl("https://payment.schibsted.no/flow/password?redirect_uri=ap.mobile&clientid=YOUR_CLIENT_ID&grant_type=authorization_code&response_type=code&platform=mobile&force=1");
                        dialog.dismiss();
                        showDialog = false;
                        Main.getDrawer().closeDrawer(Main.getDrawerLin());
                        new Store().getWebFlipper().switchToHomeView();
                    }catch(Exception e){
                        SPiDLogger.log("Error loading webbrowser: " + e.getMessage());
                        Toast.makeText(context, "Error loading webbrowser", Toast.LENGTH_LONG).show();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Receives the result of the credential token request started by the login button.
     */
    private class LoginListener implements SPiDAuthorizationListener{

        @Override
        public void onError(Exception e) {
            // Hides the progress text and re-enables the login button so the user can try again.
            txtLoggingIn.setVisibility(View.INVISIBLE);
            ((Button)dialog.findViewById(R.id.btnLogin)).setEnabled(true);
            SPiDLogger.log("Error while preforming login: " +e.getMessage());
            Toast.makeText(context, "Feil epost eller passord", Toast.LENGTH_LONG).show();
        }

        @SuppressLint("NewApi")
        @Override
        public void onComplete() {
            // Dismissing first also clears showDialog through the dismiss listener.
            dialog.dismiss();
            Main.tracker.send(new HitBuilders.EventBuilder().setCategory("Login").setAction("Login").setLabel("Successful Login").build());
            // Below API 11 the current activity is finished and Main is started again. The session
            // code, push and web view steps below run only on newer API levels. The Main instance
            // is created only for its class.
            if (Build.VERSION.SDK_INT < 11) {
                Intent intent = new Intent();
                Main k = new Main();
                ((Activity) new Store().getActivityContext()).finish();
                intent.setClass(new Store().getActivityContext(), k.getClass());
                new Store().getActivityContext().startActivity(intent);
            } else {
                // The session code from this request signs the web content in through a session
                // URL.
                SPiDClient.getInstance().getSessionCode(new SPiDRequestListener() {
                    @Override
                    public void onComplete(SPiDResponse response) {
                        try {
                            new SPiDInfo().trackSPTPulse("login");
                            txtLoggingIn.setVisibility(View.INVISIBLE);
                            if(Main.relMenuExpandOverflow != null) Main.relMenuExpandOverflow.setVisibility(View.VISIBLE);
                            if(Main.linMenuAuthorizedSpace != null) Main.linMenuAuthorizedSpace.setVisibility(View.VISIBLE);

                            try {
                                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Any failure here, such as no focused view, is ignored, and login
                                // continues.
                                if (inputManager != null && context != null) inputManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }catch(Exception e){}

                            //Utfør pushwagner
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            // Reads the stored registration id, empty if none, and re-registers it
                            // together with the SPiD user id, since login is true.
                            String regId = prefs.getString("regIdNew", "");
                            PushWagner push = new PushWagner(); push.sendPushwagner(regId, true, context);

                            // A missing "data" or "code" throws JSONException to the outer catch.
                            // The push registration has already been sent, but the reset and the
                            // web sign-in are skipped.
                            final JSONObject dataJson = response.getJsonObject().getJSONObject("data");
                            final String code = dataJson.getString("code");
                            String URLENS = SPiDClient.getInstance().getConfig().getServerURL() + "/session/" + code;

                            if(bolPushRefresh) {
                            }
                            try {
                                //Reset hvis forrige bruker var logget inn her
                                new WebViewController().getFrontpageWebView().getSettings().setJavaScriptEnabled(true);
                                new WebViewController().getArticleWebView(false).getSettings().setJavaScriptEnabled(true);

                                // Clearing both caches and deleting the two WebView databases
                                // removes pages cached for the previous user before the new
                                // session loads.
                                new WebViewController().getArticleWebView(false).clearCache(true);
                                new WebViewController().getFrontpageWebView().clearCache(true);

                                new Store().getActivityContext().deleteDatabase("webview.db");
                                new Store().getActivityContext().deleteDatabase("webviewCache.db");

                                // removeAllCookies exists only from API 21, so older devices keep
                                // their cookies.
                                if (Build.VERSION.SDK_INT >= 21) {
                                    CookieManager.getInstance().removeAllCookies(null);
                                }
                                //slutt reset

                                new Store().setProcessLogin(true);
                                // The Store process-login flag is set just before, so it is
                                // already true when the hidden web view starts loading the
                                // session.
                                new WebViewController().gethiddenWebView().loadUrl(URLENS);

                                if (email != null) {
                                    // context must be a Main. Otherwise the cast throws and the
                                    // rest of this block is skipped.
                                    final WebFlipper viewFlipperWeb = ((WebFlipper)((Main)context).findViewById(R.id.viewFlipperWeb));
                                    // Both calls fetch the current user asynchronously and fill
                                    // the text views when their callbacks arrive.
                                    new SPiDInfo().getEmail(email);
                                    new SPiDInfo().setUserName(txtDisplayName);
                                    Main.relMenuLoginButton.setVisibility(View.GONE);

                                    // The handler posts to the thread running this callback. After
                                    // 3.5 seconds, time for the hidden web view's session load,
                                    // the visible page is refreshed.
                                    final android.os.Handler handler = new android.os.Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When a child other than 0 is shown, the last URL is
                                            // reloaded in the article view and its history
                                            // cleared. Otherwise the front page reloads.
                                            if (viewFlipperWeb.getDisplayedChild() != 0) {
                                                new WebViewController().getArticleWebView(false).loadUrl(new Store().getLastURL());
                                                new WebViewController().getArticleWebView(false).clearHistory();
                                                new Store().getWebFlipper().switchToArticleView();
                                            } else {
                                                new WebViewController().getFrontpageWebView().reload();
                                            }
                                        }
                                    }, 3500);
                                }

                                // Dismissing again is harmless. The dismiss listener has already
                                // cleared the flag.
                                dialog.dismiss();
                                // Clears the flag directly as well, so it is false even when
                                // dismiss was not reached.
                                showDialog = false;
                            }catch(Exception e) {System.out.println("FEILET HER "+e);}
                        }catch(JSONException e){e.printStackTrace();}
                    }

                    @Override
                    public void onError(Exception e) {
                        // Only a toast is shown; the dialog was already dismissed in onComplete.
                        Toast.makeText(context, "Innloggingen feilet", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
