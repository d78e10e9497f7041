/*
 * Robolectric tests for the login dialog, the sign-up and terms dialogs, and the user popup, all
 * opened from Main's menu. start() builds Main, gives it a Wi-Fi connection and stores the push
 * token "tok", so every push registration URL the tests check ends in "tok". Helpers fill fields,
 * click, idle the main looper and read the latest dialog or toast; signedIn() chains sign-up and
 * login with a new address each time, because signing up twice with one address fails, as
 * signUpRulesAndTerms shows. end() logs out of the shared SPiD client so the next test starts
 * signed out.
 */
package spid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.spid.android.sdk.SPiDClient;

import no.obvazo.app.Main;
import no.obvazo.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testing.LocalFeeds;

/** Login, sign-up, terms and the user popup, from Main's menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * The registry prefix that the app's https push requests start with; LocalFeeds records these
     * without serving them.
     */
    static final String push = "https://push-registry.example/reg/obvazo/google/android/";
    @Rule public LocalFeeds feeds = new LocalFeeds();
    Main main;
    @Before
    public void start() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Login registers push only on a fast connection; Robolectric's default network is EDGE.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // commit() writes synchronously, so the token is stored before any login reads it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("regIdNew", "tok").commit();
    }

    @After
    public void end() {
        SPiDClient.getInstance().logout();
    }

    /**
     * Runs tasks already queued on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private Dialog openLogin() {
        main.findViewById(R.id.relMenuLoginButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the login button so a test can check that it is enabled again after a failed
     * attempt.
     */
    private View logIn(String email, String password) {
        Dialog dialog = openLogin();
        type(dialog, R.id.edtEmailAddress, email);
        type(dialog, R.id.edtPassord, password);
        dialog.findViewById(R.id.btnLogin).performClick();
        idle();
        return dialog.findViewById(R.id.btnLogin);
    }

    /**
     * Sign-up is reached only through the login dialog's sign-up button.
     */
    private Dialog openSignUp() {
        openLogin().findViewById(R.id.btnSignUp).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the sign-up form and taps sign up; the toast it leaves. */
    private static String signUp(Dialog dialog, String email, String again, String password) {
        type(dialog, R.id.dialog_signup_edittext_username, email);
        type(dialog, R.id.dialog_signup_edittext_username_again, again);
        type(dialog, R.id.dialog_signup_edittext_password, password);
        dialog.findViewById(R.id.dialog_signup_button_signup).performClick();
        // Idling lets the sign-up result post its toast before it is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String signedIn() {
        // nanoTime gives each call a fresh address; reusing one makes the second sign-up fail.
        final String email = "u" + System.nanoTime() + "@mail.example";
        Dialog dialog = openSignUp();
        ((CheckBox) dialog.findViewById(R.id.cbxAcceptTerms)).setChecked(true);
        assertEquals("En epost er sendt til din epost-adresse", signUp(dialog, email, email, "pw"));
        // A successful sign-up closes its dialog; a failed one leaves it open.
        assertFalse(dialog.isShowing());
        logIn(email, "pw");
        // Waits both for the menu to show the address and for login's push registration to be
        // recorded.
        LocalFeeds.idleUntil(() -> email.equals(text(R.id.txtMenuNewEmail)) && !feeds.https.isEmpty());
        return email;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signedUpUserLogsIn() {
        String email = signedIn();
        assertEquals(email.substring(0, email.indexOf('@')), text(R.id.txtMenuNewUsername));
        assertEquals(View.VISIBLE, main.findViewById(R.id.relMenuExpandOverflow).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relMenuLoginButton).getVisibility());
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webViewMainHIDDEN)).getLastLoadedUrl()
                .matches("http://payment\\.example/session/\\w+"));
        // Dots are escaped so the prefix matches literally; after login the registration URL
        // carries the token and ?spidid= with a number. The recorded list is the failure message.
        assertTrue(feeds.https.toString(), feeds.https.get(0).matches(push.replace(".", "\\.") + "tok\\?spidid=\\d+"));
    }

    @Test
    public void emptyOrWrongLoginAndForgottenPassword() {
        // Empty fields show no toast and leave the button enabled.
        View button = logIn("", "");
        assertTrue(button.isEnabled());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        logIn("nobody@mail.example", "x");
        assertTrue(button.isEnabled());
        // A wrong password gives this toast and leaves the client unauthorized.
        assertEquals("Feil epost eller passord", ShadowToast.getTextOfLatestToast());
        assertFalse(SPiDClient.getInstance().isAuthorized());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnGlemtPassord).performClick();
        // Forgot-password loads the password flow into the front page web view and closes the
        // login dialog.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webViewMainForside)).getLastLoadedUrl().contains("/flow/password?"));
        assertFalse(dialog.isShowing());

        // After back closes a login dialog, the menu button still opens a new one.
        openLogin().onBackPressed();
        idle();
        assertTrue(openLogin().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
    }

    @Test
    public void signUpRulesAndTerms() {
        Dialog dialog = openSignUp();
        // No terms route is registered yet, so LocalFeeds answers 404 and the app shows this
        // toast.
        dialog.findViewById(R.id.txtBrukervilkarr).performClick();
        LocalFeeds.idleUntil(() -> "Unable to load terms of use".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        feeds.serve("http://payment.example/terms", "{\"data\":{\"terms\":\"<h2>Vilkaar</h2>\"}}");
        // Once the terms page is served, the first rule checked is that the terms box is ticked.
        assertEquals("Du m\u00e5 akseptere brukeravtalen", signUp(dialog, "a@b.example", "a@b.example", "pw"));
        ((CheckBox) dialog.findViewById(R.id.cbxAcceptTerms)).setChecked(true);
        assertEquals("Tast inn gyldige og like epostadresser", signUp(dialog, "a@b.example", "c@b.example", "pw"));
        // The toast is reset so the next identical text proves that a new toast was shown for the
        // address without "@".
        ShadowToast.reset();
        assertEquals("Tast inn gyldige og like epostadresser", signUp(dialog, "ab.example", "ab.example", "pw"));
        // Matching addresses with an empty password fail on the missing password.
        assertEquals("Mangler epost og/eller passord", signUp(dialog, "a@b.example", "a@b.example", ""));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.txtBrukervilkarr).performClick();
        final WebView terms = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_terms_webview);
        LocalFeeds.idleUntil(() -> shadowOf(terms).getLastLoadData() != null);
        // The terms request carries client_id in its query, and the HTML from data.terms is handed
        // to the dialog's web view through loadData.
        assertTrue(feeds.urls.contains("http://payment.example/terms?client_id=YOUR_CLIENT_ID"));
        assertTrue(shadowOf(terms).getLastLoadData().data.contains("<h2>Vilkaar</h2>"));
        dialog.findViewById(R.id.btnClose).performClick();

        String email = "dup" + System.nanoTime() + "@mail.example";
        // The same address is signed up twice: the first succeeds, the second fails and leaves its
        // dialog open.
        for (String toast : new String[] {"En epost er sendt til din epost-adresse", "Registreringen feilet"}) {
            dialog = openSignUp();
            ((CheckBox) dialog.findViewById(R.id.cbxAcceptTerms)).setChecked(true);
            assertEquals(toast, signUp(dialog, email, email, "pw"));
        }
        assertTrue(dialog.isShowing());
    }

    @Test
    public void userPopupLoadsLinksAndLogsOut() {
        signedIn();
        // Clears the login's push request so the logout request is the first one recorded.
        feeds.https.clear();
        WebView front = (WebView) main.findViewById(R.id.webViewMainForside);
        int[] rows = {R.id.linMyReadingListDialog, R.id.relMyPushDialog2, R.id.relMyPageDialog};
        // Paired with rows by index: each popup row must load its string resource's URL into the
        // front page web view.
        int[] urls = {R.string.strReadinglist, R.string.strNotification, R.string.strProfile};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(R.id.relMenuExpandOverflow).performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            popup.findViewById(rows[i]).performClick();
            assertEquals(main.getString(urls[i]), shadowOf(front).getLastLoadedUrl());
            assertFalse(popup.isShowing());
        }

        main.findViewById(R.id.relMenuExpandOverflow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relLogoutDialog).performClick();
        LocalFeeds.idleUntil(() -> !feeds.https.isEmpty());
        // Logout re-registers push with the bare token, without spidid.
        assertEquals(push + "tok", feeds.https.get(0));
        assertFalse(SPiDClient.getInstance().isAuthorized());
        assertEquals(View.VISIBLE, main.findViewById(R.id.relMenuLoginButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relMenuExpandOverflow).getVisibility());
        assertEquals("", text(R.id.txtMenuNewEmail));
        // Logout restores the login button, hides the overflow button and empties the name and
        // address fields.
        assertEquals("", text(R.id.txtMenuNewUsername));
    }
}
