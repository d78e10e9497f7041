/*
 * Robolectric tests that drive the dialog classes directly from their public calls on a freshly
 * set up Main. Each test opens a dialog, clicks one of its views and checks what that click wrote:
 * preferences, WebView visibility and loaded URL, the login state and a register request seen by
 * the LocalFeeds server. Looper idling after each click lets posted work run before the checks.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import collection.InternetConnection;
import collection.Store;
import collection.WebViewController;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.spid.android.sdk.SPiDAccessToken;
import com.spid.android.sdk.SPiDClient;

import no.obvazo.app.Main;
import no.obvazo.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.LocalFeeds;

/** The twin classes Main does not use still work by their public calls. */
@RunWith(RobolectricTestRunner.class)
public class TwinsTest {
    /**
     * Catches the register request the logout sends, which the last test waits for.
     */
    @Rule public LocalFeeds feeds = new LocalFeeds();

    private Main main;
    private SharedPreferences sp;
    private WebView front;

    @Before
    public void openMain() {
        // A fully set up Main per test, so its static views such as relMenuLoginButton exist
        // before the dialogs use them.
        main = Robolectric.buildActivity(Main.class).setup().get();
        sp = PreferenceManager.getDefaultSharedPreferences(main);
        // The front page WebView that the dialogs load URLs into and hide or show.
        front = new WebViewController().getFrontpageWebView();
    }

    @Test
    public void vibrateDialogsWriteTheChoice() {
        // The dialog-package VibrateDialog with its positive button must store true.
        new VibrateDialog().showDialog(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default is the opposite of the expected value, so the assertion only passes if the
        // choice was written.
        assertTrue(sp.getBoolean("nyhetsvarselvib", false));
        // The collection-package twin with its negative button must store false.
        new collection.VibrateDialog().showDialog(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sp.getBoolean("nyhetsvarselvib", true));
    }

    @Test
    public void offlineDialogStaysOfflineAndReloadsOnline() {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, retry keeps the dialog up and the front page hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        OfflineDialog offline = new OfflineDialog();
        offline.setDialog(main);
        offline.showOfflineDialog(main, front, null, "http://front.example/", new WebViewController().getArticleWebView(false),
                new Store().getWebFlipper(), new InternetConnection());
        View retry = offline.getDialog().findViewById(R.id.btnTryAgain);
        retry.performClick();
        assertTrue(offline.getDialog().isShowing());
        assertEquals(View.INVISIBLE, front.getVisibility());

        // Once a network is back, retry closes the dialog, shows the front page and reloads the
        // given URL.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertFalse(offline.getDialog().isShowing());
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals("http://front.example/", shadowOf(front).getLastLoadedUrl());
    }

    @Test
    public void loginSettingsRowsLoadLinksAndLogoutClears() throws Exception {
        // Rows and links pair up by index: each row must load the URL held in the string at the
        // same index.
        int[] rows = {R.id.linMyReadingListDialog, R.id.relMyPushDialog2, R.id.relMyPageDialog};
        int[] links = {R.string.strReadinglist, R.string.strNotification, R.string.strProfile};
        TextView email = new TextView(main), user = new TextView(main);
        for (int i = 0; i < rows.length; i++) {
            // A new dialog each time, because each click closes the one it came from.
            Dialog dialog = open(email, user);
            dialog.findViewById(rows[i]).performClick();
            assertEquals(main.getString(links[i]), shadowOf(front).getLastLoadedUrl());
            assertFalse(dialog.isShowing());
        }

        // Sets a logged-in state and filled fields so the logout can be seen to clear each of
        // them.
        SPiDClient.getInstance().setAccessToken(new SPiDAccessToken("t3-twins@example.com"));
        email.setText("t3-twins@example.com");
        user.setText("t3-twins");
        Main.relMenuLoginButton.setVisibility(View.GONE);
        // An empty regId in preferences.
        sp.edit().putString("regId", "").commit();
        Dialog dialog = open(email, user);
        dialog.findViewById(R.id.relLogoutDialog).performClick();
        assertFalse(SPiDClient.getInstance().isAuthorized());
        assertEquals("", email.getText().toString());
        assertEquals("", user.getText().toString());
        assertEquals(View.VISIBLE, Main.relMenuLoginButton.getVisibility());
        assertEquals("Du er nå logget ut", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The expected register URL ends with the token that GCM register returns in this run.
        final String register = "http://lisa.newsapp.example/pushwagner/register.php?platform=a&channel=aftenposten&token="
                + GoogleCloudMessaging.getInstance(main).register("YOUR_GCM_SENDER_ID");
        // The register request is sent in the background, so the test waits until the server has
        // seen it.
        LocalFeeds.idleUntil(() -> feeds.urls.contains(register));
    }

    /**
     * Opens the login settings dialog and returns it once the main looper has run the posted work.
     */
    private Dialog open(TextView email, TextView user) {
        new collection.DialogLoginSettings().openTipDialog(main, front, Main.getDrawer(), Main.getDrawerLin(),
                Main.relMenuLoginButton, email, user);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
