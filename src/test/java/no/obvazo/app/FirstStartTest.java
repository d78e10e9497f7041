/*
 * Robolectric tests that launch Main through its full lifecycle and check what a launch writes and
 * shows. They cover the defaults stored on a first start, the permission requests and how their
 * answers update canUseGps, and the rate dialog driven by the launch count in the apprater
 * preferences. They also check the A/B group stored once in the default preferences and the TNS
 * JavaScript interface on the front and article web views. Calls to start() inside one test share
 * both preference files, which is how launch counts build up across launches.
 */
package no.obvazo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testing.LocalFeeds;

/** The rate dialog, first start, A/B group and TNS bridge, all from Main's start. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Rule public LocalFeeds feeds = new LocalFeeds();

    /**
     * setup() takes the activity through create, start, resume and visible, so each call is one
     * complete launch of a new Main.
     */
    private static Main start() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Main keeps hasDecided, the news-alert switches, canUseGps and abtest_int in this store.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Mode 0 is a private file; it holds launch_count and dontshowagain.
     */
    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    /** Starts Main as its seventh launch; the rate dialog it shows. */
    private static Dialog rateDialog() {
        // Seeding 6 makes the launch below the seventh, so the count reaches 7. A plain first
        // start instead stores 1 and shows no dialog.
        rater().edit().putLong("launch_count", 6).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.ACCESS_COARSE_LOCATION);
        start();
        // The assertion that the dialog is showing makes sure the one returned was opened by this
        // launch and is still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartDecidesSettingsAndAsksForPermissions() {
        Main main = start();
        SharedPreferences sp = prefs();
        assertTrue(sp.getBoolean("hasDecided", false) && sp.getBoolean("nyhetsvarsel", false) && sp.getBoolean("nyhetsvarselvib", false));
        // The default here is true, so this passes only if false was actually stored before any
        // permission answer.
        assertFalse(sp.getBoolean("canUseGps", true));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // The permission result is delivered by hand. A denial must leave canUseGps false, and a
        // later grant must flip it to true.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(sp.getBoolean("canUseGps", false));
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(sp.getBoolean("canUseGps", false));

        // Closing the login dialog is expected to request GET_ACCOUNTS.
        main.findViewById(R.id.relMenuLoginButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        assertArrayEquals(new String[] {permission.GET_ACCOUNTS}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        main.findViewById(R.id.linTipsContainer).performClick();
        assertArrayEquals(new String[] {permission.WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Granted: not asked again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.GET_ACCOUNTS);
        main.findViewById(R.id.relMenuLoginButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        // The last request is still the storage one from the tips click, which shows the second
        // close made no new request.
        assertArrayEquals(new String[] {permission.WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void rateYesIsTwoStep() {
        Dialog dialog = rateDialog();
        TextView text = (TextView) dialog.findViewById(R.id.txtRateText);
        assertTrue(text.getText().toString().contains("Liker du"));
        // The first Yes only swaps the text to the thanks message and sets dontshowagain; no
        // activity starts yet.
        dialog.findViewById(R.id.linRateYes).performClick();
        assertTrue(text.getText().toString().startsWith("Takk!"));
        assertTrue(dialog.isShowing() && rater().getBoolean("dontshowagain", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The second Yes opens the store page for the app id and dismisses the dialog.
        dialog.findViewById(R.id.linRateYes).performClick();
        assertEquals("market://details?id=no.cita", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateShowsOnSeventhLaunchNoStopsItLaterResetsTheCount() {
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, rater().getLong("launch_count", 0));

        // Later resets the count to 0 and leaves dontshowagain unset. The next rateDialog() seeds
        // 6 again.
        rateDialog().findViewById(R.id.linRateLater).performClick();
        assertEquals(0, rater().getLong("launch_count", -1));
        assertFalse(rater().getBoolean("dontshowagain", false));

        rateDialog().findViewById(R.id.linRateNo).performClick();
        assertTrue(rater().getBoolean("dontshowagain", false));
        start();
        // The seventh launch left 7, and it is still 7 here, so once No is chosen a further launch
        // leaves the count unchanged.
        assertEquals(7, rater().getLong("launch_count", 0));
    }

    @Test
    public void abGroupIsChosenOnce() {
        start();
        // The empty default makes a missing key fail the "0" or "1" check. The group is passed as
        // the failure message.
        String group = prefs().getString("abtest_int", "");
        assertTrue(group, group.equals("0") || group.equals("1"));
        // Drawn at random: a second draw would differ in half the starts.
        for (int i = 0; i < 5; i++) {
            start();
            assertEquals(group, prefs().getString("abtest_int", ""));
        }
    }

    @Test
    public void tnsBridgeOnFrontAndArticleViews() {
        Main main = start();
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webViewMainForside)).getJavascriptInterface("TNS") instanceof TNS_Bridge);
        // A newly built WebViewController still reaches the article view Main set up, so the
        // controller's views are held in state shared across instances.
        assertTrue(shadowOf(new collection.WebViewController().getArticleWebView(false)).getJavascriptInterface("TNS") instanceof TNS_Bridge);
    }
}
