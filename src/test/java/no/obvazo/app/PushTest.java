/*
 * Robolectric tests of push handling. A GCM receive broadcast passes through the app's receiver to
 * GCMIntentService, which registers the device token, posts a notification with a share action,
 * and opens the article when that notification starts Main. Posting depends on the nyhetsvarsel
 * switch, duplicate texts and the sound and night settings. Further tests cover ShareDialogPush's
 * share text, the wear message listener, PushWagner's registration with the signed-in user's id
 * and its token default, and SPiDInfo's user helpers. State between steps lives in the default
 * SharedPreferences and in the SPiD client's access token, which every test that sets it clears
 * again in a finally block.
 */
package no.obvazo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import collection.Store;
import collection.WebViewController;

import com.google.android.gms.iid.InstanceID;
import com.spid.android.sdk.SPiDAccessToken;
import com.spid.android.sdk.SPiDClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import notification.PushWagner;
import notification.ShareDialogPush;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import spid.SPiDInfo;
import testing.LocalFeeds;

/** The GCM push, its share activity, the wear listener, PushWagner and SPiDInfo. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule public LocalFeeds feeds = new LocalFeeds();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Registry prefix: the token follows it, and for a signed-in user a ?spidid query is added.
     */
    private static final String REG = "https://push-registry.example/reg/obvazo/google/android/";

    /** GCM's receive broadcast as the manifest declares it; runs the service intent the receiver starts. */
    private void push(String message, String url, String image) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("no.obvazo.app")
                .putExtra("message", message).putExtra("url", url).putExtra("image", image);
        app.sendBroadcast(gcm);
        // The broadcast reaches the receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // The started service is only recorded, so it is built and its onHandleIntent is called
        // directly.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().get().onHandleIntent(service);
    }

    @Test
    public void gcmPushRegistersNotifiesAndOpensArticle() throws Exception {
        // Not image/png: on the JVM URL.getContent() hands image types to AWT, not as a stream.
        feeds.serve("http://img.example/", new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(
                Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher_obvazo.png")))));
        sp.edit().putBoolean("nyhetsvarsel", true).commit();
        String url = "http://www.newspaper.example/article/id-1234567.html";
        push("Brann i sentrum", url, "http://img.example/w1440c/x.png");

        // The token GCMIntentService is expected to have stored, fetched from InstanceID with the
        // same sender id.
        final String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        assertEquals(token, sp.getString("regIdNew", ""));
        LocalFeeds.idleUntil(() -> feeds.https.contains(REG + token));
        // The image URL's w1440c size segment is rewritten to w480c before the download.
        assertTrue(feeds.urls.contains("http://img.example/w480c/x.png"));

        // The first post stores pushID 1 and uses it as the notification id.
        assertEquals(1, sp.getInt("pushID", 0));
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Nyhetsvarsel", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Brann i sentrum", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // The "Del" action opens ShareDialogPush carrying the article URL.
        assertEquals("Del", n.actions[0].title);
        Intent share = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(ShareDialogPush.class.getName(), share.getComponent().getClassName());
        assertEquals(url, share.getStringExtra("url"));

        // Launching Main with the notification's content intent loads the article URL and moves
        // the flipper to the article view.
        Robolectric.buildActivity(Main.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        assertEquals(url, shadowOf(new WebViewController().getArticleWebView(false)).getLastLoadedUrl());
        assertTrue(new Store().getWebFlipper().isOnArticleView());
    }

    @Test
    public void pushOffPostsNothingAndSameTextOnce() {
        // A preset regIdNew is stored here. With alerts off, the push posts nothing.
        sp.edit().putString("regIdNew", "registered").putBoolean("nyhetsvarsel", false).commit();
        push("Av", "http://a.example/1", null);
        assertEquals(0, shadowOf(nm).size());

        sp.edit().putBoolean("nyhetsvarsel", true).putInt("pushID", 6).commit();
        push("Samme", "http://a.example/2", null);
        push("Samme", "http://a.example/3", null);
        // A second push with the same text as the last one is dropped.
        assertEquals(1, shadowOf(nm).size());
        // Although pushID was seeded at 6, the notification is expected under id 0, so the posted
        // id does not just count up from the seed.
        assertNotNull(shadowOf(nm).getNotification(0));

        // A push without a URL posts nothing.
        push("Uten lenke", null, null);
        assertEquals(1, shadowOf(nm).size());
        // After handling, the most recent wake lock must be released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void soundRules() {
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class).create().get();
        sp.edit().putBoolean("nyhetsvarselvib", true).putString("pushsound", "vibrate").commit();
        // The "vibrate" setting gives the pattern 500 ms then 2000 ms.
        assertArrayEquals(new long[] {500, 2000}, post(service, "a").vibrate);
        // An empty setting falls back to the default notification sound, and "mute" gives no
        // sound.
        sp.edit().putString("pushsound", "").commit();
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), post(service, "b").sound);
        sp.edit().putString("pushsound", "mute").commit();
        assertNull(post(service, "c").sound);
        sp.edit().putString("pushsound", "").putBoolean("nyhetsvarselNight", true).commit();
        TimeZone zone = TimeZone.getDefault();
        // The offset puts local time at 03:00. For example, UTC hour 10 gives (27 - 10) % 24 = 17;
        // since that exceeds 14 it becomes -7, and 10 - 7 = 3. UTC hour 1 gives +2, and 1 + 2 = 3.
        // The offsets stay within -9 to +14 hours.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24), offset = (27 - utcHour) % 24;
        TimeZone.setDefault(new SimpleTimeZone((offset > 14 ? offset - 24 : offset) * 3600000, "03"));
        try {
            // With night mode on and the local hour at 3, the notification must be silent.
            assertNull(post(service, "d").sound);
        } finally {
            // The default zone is restored so later tests see the real time zone.
            TimeZone.setDefault(zone);
        }
    }

    private Notification post(GCMIntentService service, String text) {
        service.sendNotification("http://a.example/" + text, text, "true", "Nyhetsvarsel", sp, service, null);
        // Reads the notification under the pushID current after the post, which is the one just
        // sent.
        return shadowOf(nm).getNotification(sp.getInt("pushID", 0));
    }

    @Test
    public void shareDialogPushSharesHeaderAndLink() {
        // A 7-digit id becomes an id-<n>.html link, a 6-digit id becomes a common-<n>.snd link,
        // and a URL without an id is shared unchanged.
        String[][] cases = {{"http://x.example/a-1234567.html", "http://www.news-site.example/article/id-1234567.html"},
                {"http://x.example/a-123456.html", "http://www.news-site.example/article/common-123456.snd"},
                {"http://x.example/a.html", "http://x.example/a.html"}};
        for (String[] c : cases) {
            Intent start = new Intent(app, ShareDialogPush.class).putExtra("url", c[0]).putExtra("header", "Tittel");
            ActivityController<ShareDialogPush> share = Robolectric.buildActivity(ShareDialogPush.class, start).create();
            Intent chooser = shadowOf(share.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The text is the header, " - ", then the rewritten link. The activity finishes right
            // after starting the chooser.
            assertEquals("Tittel - " + c[1], send.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(share.get().isFinishing());
        }
    }

    @Test
    public void wearMessageReachesListener() {
        ListenerServiceFromWear service = Robolectric.buildService(ListenerServiceFromWear.class).create().get();
        service.onMessageReceived(() -> "hei".getBytes());
        // After a message, the static ctxWear field holds the service that received it.
        assertSame(service, ListenerServiceFromWear.ctxWear);
    }

    @Test
    public void signedInRegistrationSendsUserIdOnFastNetworkOnly() {
        String email = "t3-pushwagner@example.com";
        // An access token built from the email makes the SPiD client treat the user as signed in.
        SPiDClient.getInstance().setAccessToken(new SPiDAccessToken(email));
        try {
            new PushWagner().sendPushwagner("slow", true, app); // Robolectric's default network is EDGE
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
            push("Registrering", "http://a.example/r", null);
            LocalFeeds.idleUntil(() -> !feeds.https.isEmpty());
            // The first https request is the one made on Wi-Fi, so the EDGE call sent nothing. The
            // spidid is email.hashCode() & 0x7fffffff, which clears the sign bit so the id is
            // never negative.
            assertEquals(REG + sp.getString("regIdNew", "") + "?spidid=" + (email.hashCode() & 0x7fffffff), feeds.https.get(0));
        } finally {
            // Logging out keeps the access token from reaching later tests.
            SPiDClient.getInstance().logout();
        }
    }

    @Test
    public void spidInfoHelpersUseTheSignedInUser() {
        sp.edit().putString("pushtoken", "").commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Starting Main fills an empty pushtoken with the sender id, and setPushToken keeps a
        // value that is already there.
        assertEquals("YOUR_GCM_SENDER_ID", sp.getString("pushtoken", ""));
        sp.edit().putString("pushtoken", "own").commit();
        new PushWagner().setPushToken(main);
        assertEquals("own", sp.getString("pushtoken", ""));

        String email = "t3-info@example.com";
        SPiDClient.getInstance().setAccessToken(new SPiDAccessToken(email));
        try {
            SPiDInfo info = new SPiDInfo();
            TextView mail = new TextView(app), name = new TextView(app);
            EditText tipName = new EditText(app), tipPhone = new EditText(app);
            tipPhone.setText("999");
            info.getEmail(mail);
            info.setUserName(name);
            info.setTipsInfo(tipName, tipPhone);
            // Before login the ID is empty.
            assertEquals("", info.getID());
            info.setPushwagnerPostNew("reg1");
            info.closePushwagnerPost(null, "reg2");
            // Idling runs the updates posted after login. They fill the views with the email, the
            // name taken from the part before "@", and a name-based UUID of the email bytes as the
            // ID.
            SPiDInfo.login(main);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(email, mail.getText().toString());
            assertEquals("t3-info", name.getText().toString());
            assertEquals("t3-info", tipName.getText().toString());
            assertEquals("999", tipPhone.getText().toString()); // the user has no phoneNumber
            assertEquals(UUID.nameUUIDFromBytes(email.getBytes()).toString(), info.getID());
            assertTrue(shadowOf(new WebViewController().getFrontpageWebView()).getLastLoadedUrl()
                    .startsWith("http://payment.example/session/"));
            // Both posts were set up before login. reg1's registration is expected to carry the
            // signed-in email as its name, and reg2 goes to the register endpoint.
            LocalFeeds.idleUntil(() -> feeds.https.size() >= 2);
            assertTrue(feeds.https.contains("https://pushwagner.example/register/newsapp/android/reg1?name=" + email + "&tag=androidwrapper"));
            assertTrue(feeds.https.contains("https://push.news-site.example/pushwagner/register.php?platform=a&channel=aftenposten&token=reg2"));
        } finally {
            SPiDClient.getInstance().logout();
        }
    }
}
