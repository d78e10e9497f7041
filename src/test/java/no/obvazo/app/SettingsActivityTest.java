/*
 * Robolectric tests for the settings screen reached through Main's settings button: stored state
 * shown on open, what each toggle writes, the feedback and customer-service forms, and the
 * signed-in account row. Each test builds a fresh Main first, because open() relies on Main's
 * click to produce the intent that starts SettingsActivity. Results are read back from the default
 * SharedPreferences, from the SQLite row through row(), and from the https URLs that LocalFeeds
 * records. The SPiD client is a process-wide singleton, so end() logs out after every test to keep
 * one test's login from reaching the next.
 */
package no.obvazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import SQLite.SQLiteAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.spid.android.sdk.SPiDAccessToken;
import com.spid.android.sdk.SPiDClient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.LocalFeeds;
import tips.TipsDialogTest;

/** SettingsActivity opened from Main's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Routes the app's http feeds to a local server and records each https URL; the push test
     * counts those records to know when a registration request has gone out.
     */
    @Rule public LocalFeeds feeds = new LocalFeeds();
    Main main;
    SharedPreferences sp;

    @Before
    public void start() {
        // The permission is granted before Main is built, so Main's first start already finds it
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // The same default preferences that Main and SettingsActivity write; the tests read
        // canUseGps, regIdNew, nyhetsvarsel and nyhetsvarselvib from them.
        sp = PreferenceManager.getDefaultSharedPreferences(main);
    }

    @After
    public void end() {
        SPiDClient.getInstance().logout();
    }

    /**
     * Clicks Main's settings button, takes the intent Main started from its shadow and builds
     * SettingsActivity from it, so the activity receives exactly what Main sends it.
     */
    private SettingsActivity open() {
        main.findViewById(R.id.btn_menu_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Opens the database read-only, reads the push or the text-size column and closes it again, so
     * each check sees what the last toggle committed.
     */
    private int row(boolean push) {
        SQLiteAdapter db = new SQLiteAdapter(main).openToRead();
        int value = push ? db.getPush() : db.getTextSize();
        db.close();
        return value;
    }

    /** Taps a MaterialRippleLayout row: its click listener sits on the row's child. */
    private static void tap(View row) {
        ((ViewGroup) row).getChildAt(0).performClick();
        // Advances the looper's clock 250 ms so that work the ripple row posts with a delay runs
        // before the caller checks for finishing or started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    @Test
    public void showsStoredStateAndRowsOpenTheirPages() {
        SettingsActivity settings = open();
        CheckBox text = (CheckBox) settings.findViewById(R.id.cxbSkriftStor);
        CheckBox weather = (CheckBox) settings.findViewById(R.id.cxbWeather);
        // With no earlier toggles, the text-size and weather boxes start unchecked.
        assertFalse(text.isChecked());
        // Main's first start turned news alerts on, and seeded the push row from that.
        assertTrue(((CheckBox) settings.findViewById(R.id.cxbPush)).isChecked());
        assertFalse(weather.isChecked());
        assertEquals("Appversjon: 1.0", ((TextView) settings.findViewById(R.id.txtAppVersion)).getText().toString());
        // The account container stays hidden because no test before this point has signed in;
        // end() logs out after every test.
        assertEquals(View.GONE, settings.findViewById(R.id.linSPiDContainer).getVisibility());

        // Checking large text stores 1 in the database's text-size column.
        text.performClick();
        assertEquals(1, row(false));
        weather.performClick();
        // Checking weather turns canUseGps on in the preferences.
        assertTrue(sp.getBoolean("canUseGps", false));

        tap(settings.findViewById(R.id.linReadTodayPaperRip));
        Intent paper = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://eavis.example/avis", paper.getAction() + " " + paper.getDataString());
        // The paper row only starts a view intent and leaves settings open, while the buy row
        // closes settings.
        assertFalse(settings.isFinishing());
        tap(settings.findViewById(R.id.linBuyAbRip));
        assertTrue(settings.isFinishing());
        // The URL is read through a new WebViewController, so the article web view it returns is
        // the one the buy row loaded into.
        assertEquals("https://kundeportal.example/abonnement/avis/",
                shadowOf(new collection.WebViewController().getArticleWebView(false)).getLastLoadedUrl());
    }

    @Test
    public void pushToggleRegistersAndStoresOnlyOnline() {
        SettingsActivity settings = open();
        CheckBox push = (CheckBox) settings.findViewById(R.id.cxbPush);
        // Push starts on, so this first click turns it off; the registration request runs off the
        // main thread, hence the wait until LocalFeeds has recorded it.
        push.performClick();
        LocalFeeds.idleUntil(() -> feeds.https.size() == 1);
        // The token that the registration saved under regIdNew ends the registry URL and must not
        // be empty.
        String token = sp.getString("regIdNew", "");
        assertFalse(token.isEmpty());
        assertEquals("https://push-registry.example/reg/obvazo/google/android/" + token, feeds.https.get(0));
        assertEquals(0, row(true));
        // Turning push off clears the database row and both alert preferences together.
        assertFalse(sp.getBoolean("nyhetsvarsel", true) || sp.getBoolean("nyhetsvarselvib", true));

        push.performClick();
        // Turning it back on sends a second request and sets the row and both preferences back to
        // 1 and true.
        LocalFeeds.idleUntil(() -> feeds.https.size() == 2);
        assertEquals(1, row(true));
        assertTrue(sp.getBoolean("nyhetsvarsel", false) && sp.getBoolean("nyhetsvarselvib", false));

        // With no active network the click only shows a toast; the row and the preferences keep
        // the values from the previous toggle.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        push.performClick();
        assertEquals("Finner ikke internett", ShadowToast.getTextOfLatestToast());
        assertEquals(1, row(true));
        assertTrue(sp.getBoolean("nyhetsvarsel", false));
    }

    @Test
    public void feedbackAndCustomerServiceForms() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.btnContactCustomerService).performClick();
        assertEquals("Din melding", title(ShadowDialog.getLatestDialog()));
        settings.findViewById(R.id.btnTilbakemelding).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Din tilbakemelding", title(form));
        assertEquals(View.INVISIBLE, form.findViewById(R.id.tips_tips_tip_button).getVisibility());
        // The feedback form is filled and sent through the tips helpers, which wait for the
        // delayed send and unwrap the mail from the chooser.
        TipsDialogTest.send(form, "Bra app", "Ola", "12345678");
        Intent mail = TipsDialogTest.mail(settings);
        assertEquals("feedback@news.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body is the text, a blank line, " Fra: " with the name, then the app version and API
        // level; the phone number is not part of it.
        assertEquals("Bra app\n\n Fra: Ola\n\nAppversjon: 1.0\nAndroidAPI: " + Build.VERSION.SDK_INT,
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String title(Dialog form) {
        return ((TextView) form.findViewById(R.id.tips_tips_tv_title)).getText().toString();
    }

    @Test
    public void accountRowWhenSignedInAndCloseAndBackFinish() {
        // A token is set before settings opens, so the account container is shown.
        SPiDClient.getInstance().setAccessToken(new SPiDAccessToken("kari@mail.example"));
        SettingsActivity settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linSPiDContainer).getVisibility());
        // The e-mail text is filled by work posted to the main looper, so it is read only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kari@mail.example", ((TextView) settings.findViewById(R.id.txtLoginMail)).getText().toString());
        settings.findViewById(R.id.linCloseSettings).performClick();
        assertTrue(settings.isFinishing());

        SettingsActivity again = open();
        // The back key is handled, returning true, and finishes the activity just as the close row
        // does.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(again.isFinishing());
    }
}
