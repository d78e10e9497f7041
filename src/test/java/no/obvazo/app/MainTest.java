/*
 * Robolectric tests of Main after a full launch. They check which web views it wires up and loads,
 * and how front-page links route to the article or ad view of the web flipper and back again. They
 * also cover the share circle hiding on scroll, the header tabs, the offline dialog and its retry,
 * and the weather panel fed by served feeds and a fixed last-known location. Views are reached
 * both through findViewById and through new WebViewController and Store objects, and the tests
 * expect these to be the same views. Requests are checked through feeds.urls and feeds.https,
 * waiting with LocalFeeds.idleUntil where the work finishes later.
 */
package no.obvazo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import collection.Store;
import collection.WebFlipper;
import collection.WebViewController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testing.LocalFeeds;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Expected front-page URL after a start, after tab menu1, and after going back online.
     */
    static final String FRONT = "http://www.citysite.example/wrapper";
    /**
     * Counted in the offline test to check how often the menu is fetched.
     */
    static final String MENU_FEED = "http://mm.newspaper.example/projects/mobil/menu/menu_android.json";
    @Rule public LocalFeeds feeds = new LocalFeeds();

    static WebView web(Main main, int id) {
        return (WebView) main.findViewById(id);
    }

    /**
     * Returns null when nothing was loaded into the view, which the offline test relies on.
     */
    static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void startShowsFrontPageViewsAndMenu() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WebViewController controller = new WebViewController();
        // The controller must hand back the very WebView Main inflated, not a copy.
        assertSame(web(main, R.id.webViewMainForside), controller.getFrontpageWebView());
        assertEquals(FRONT, loaded(controller.getFrontpageWebView()));
        assertTrue(controller.getArticleWebView(false).getSettings().getJavaScriptEnabled());
        assertSame(web(main, R.id.webViewMainHIDDEN), controller.gethiddenWebView());
        assertTrue(controller.gethiddenWebView().getSettings().getDomStorageEnabled());
        // The second main web view starts hidden.
        assertEquals(View.GONE, web(main, R.id.webViewMain2).getVisibility());
        assertSame(main.findViewById(R.id.viewFlipperWeb), new Store().getWebFlipper());
        // The first group of the side menu's adapter must be the front page entry.
        assertEquals("Forside", ((ExpandableListView) main.findViewById(R.id.listMenuContent)).getExpandableListAdapter().getGroup(0));
        assertTrue(main.findViewById(R.id.linOpenW).hasOnClickListeners());

        Intent gcm = shadowOf(main).getNextStartedService(); // push registers on a fresh start
        assertEquals(GCMIntentService.class.getName(), gcm.getComponent().getClassName());
        // The started service is only recorded, so the test builds GCMIntentService with the
        // captured intent and runs onHandleIntent itself, on this thread.
        Robolectric.buildIntentService(GCMIntentService.class, gcm).create().get().onHandleIntent(gcm);
        final String token = PreferenceManager.getDefaultSharedPreferences(main).getString("regIdNew", "");
        assertFalse(token.isEmpty());
        // The registration goes over https to the push registry, with the stored regIdNew token
        // appended to the path.
        LocalFeeds.idleUntil(() -> feeds.https.contains("https://push-registry.example/reg/obvazo/google/android/" + token));
    }

    @Test
    public void frontPageLinkOpensArticleAdGoesToAdViewBackAndShare() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WebView front = web(main, R.id.webViewMainForside);
        WebViewClient client = shadowOf(front).getWebViewClient();
        WebFlipper flipper = (WebFlipper) main.findViewById(R.id.viewFlipperWeb);
        String article = "http://www.citysite.example/nyheter/article1234567.ece";

        // True means Main's client takes over the link: the article view loads it and the flipper
        // moves to the article view.
        assertTrue(client.shouldOverrideUrlLoading(front, article));
        assertEquals(article, loaded(new WebViewController().getArticleWebView(false)));
        assertTrue(flipper.isOnArticleView());
        main.onBackPressed();
        assertTrue(flipper.isOnHomeView());

        // An ad-tracking link is expected in the ad view, shown as flipper child 2.
        client.shouldOverrideUrlLoading(front, "http://track.adform.net/C/?bn=1");
        assertEquals("http://track.adform.net/C/?bn=1", loaded(web(main, R.id.webViewAd)));
        assertEquals(2, flipper.getDisplayedChild());

        main.findViewById(R.id.linShareArticleCircle).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text comes from the article opened earlier: id 1234567 taken from
        // article1234567.ece is rewritten into the id-1234567.html form. It is still used after
        // the ad view is shown.
        assertEquals("http://www.newspaper.example/article/id-1234567.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareCircleHidesOnScrollDownAndShowsOnScrollUp() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WebView article = new WebViewController().getArticleWebView(false);
        View circle = main.findViewById(R.id.linShareArticleCircle);
        // Scrolling down to 10 hides the circle, and scrolling back to 0 shows it again.
        scroll(article, 10);
        assertEquals(View.GONE, circle.getVisibility());
        scroll(article, 0);
        assertEquals(View.VISIBLE, circle.getVisibility());
    }

    /**
     * All touch coordinates are 0, and only scrollTo changes between DOWN and MOVE. A handler must
     * therefore read the view's scroll offset to tell the direction.
     */
    static void scroll(WebView view, int toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.scrollTo(0, toY);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
    }

    @Test
    public void headerTabsLoadTheirSections() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WebView front = web(main, R.id.webViewMainForside);
        main.findViewById(R.id.menu2).performClick();
        // Tabs load their section pages into the front view with hideTopBottom=true, and menu1
        // returns to FRONT.
        assertEquals("http://www.newspaper.example/nyheter/norge/?hideTopBottom=true", loaded(front));
        main.findViewById(R.id.menu5).performClick();
        assertEquals("http://www.newspaper.example/meninger/?hideTopBottom=true", loaded(front));
        main.findViewById(R.id.menu1).performClick();
        assertEquals(FRONT, loaded(front));
    }

    @Test
    public void offlineDialogRetriesUntilOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Main see itself as offline from the first launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WebView front = web(main, R.id.webViewMainForside);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While offline nothing is loaded and both the front and article views stay invisible.
        assertNull(loaded(front));
        assertEquals(View.INVISIBLE, front.getVisibility());
        assertEquals(View.INVISIBLE, new WebViewController().getArticleWebView(false).getVisibility());

        dialog.findViewById(R.id.btnTryAgain).performClick();
        // A retry while still offline shows a toast and keeps the dialog open.
        assertEquals("Finner ikke internett", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once a connected Wi-Fi network is set, the retry loads the front page, shows it and
        // closes the dialog.
        dialog.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(FRONT, loaded(front));
        assertEquals(View.VISIBLE, front.getVisibility());
        assertFalse(dialog.isShowing());
        // Waits until the menu feed has been requested exactly twice in total over the offline
        // start and the retry.
        LocalFeeds.idleUntil(() -> feeds.urls.stream().filter(MENU_FEED::equals).count() == 2);
    }

    @Test
    public void weatherFromLastLocationAndForecastToggle() {
        // Each day gets temperature "1%d.0" with its index. For Thursday, i = 3 gives "13.0",
        // which is shown as "13°".
        String day = "{\"period\":\"2\",\"time_from\":\"%s\",\"symbol_number\":\"3\",\"temperature_value\":\"1%d.0\","
                + "\"symbol_name\":\"Skyet\",\"windDirection_name\":\"Nord\",\"windSpeed_name\":\"Bris\"}";
        // A leading period-1 entry without fields comes first. The five slots still show the
        // period-2 entries for Monday to Friday, and Saturday is left out.
        StringBuilder tabular = new StringBuilder("{\"period\":\"1\"}");
        String[] days = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        for (int i = 0; i < days.length; i++)
            tabular.append(',').append(String.format(day, days[i] + "day 2015", i));
        // The forecast URL is built from local_url: "Norge/Oslo/Oslo/Oslo" plus "/varsel.json"
        // under the cache host.
        feeds.serve("http://feeds.example/yr/json/jsonweather.json", "{\"weather\":[{\"datetime\":\"now\",\"lat\":\"59.91\","
                        + "\"lon\":\"10.75\",\"place\":\"Oslo\",\"symbol\":3,\"temperature\":\"12\",\"vindhastighet\":\"2\",\"vindretning\":\"N\"}]}")
                .serve("http://tux.newspaper.example/yr/json/reverseGeoCode.json", "{\"local_url\":\"Norge/Oslo/Oslo/Oslo\"}")
                .serve("http://tuxcache.newspaper.example/yr/Norge/Oslo/Oslo/Oslo/varsel.json",
                        "{\"forecast\":{\"text_tabular\":[" + tabular + "]}}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(59.91);
        location.setLongitude(10.75);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled and a last-known fix at 59.91,10.75, Main can ask for weather without
        // waiting for a new fix.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TextView degrees = (TextView) main.findViewById(R.id.txtGrader);
        // The weather loads later, so this waits until the degrees text is filled.
        LocalFeeds.idleUntil(() -> degrees.getText().length() > 0);
        assertTrue(feeds.urls.contains("http://feeds.example/yr/json/jsonweather.json?lat=59.91&lon=10.75"));
        // The temperature "12" gains a degree sign, and the place "Oslo" is shown upper-cased.
        assertEquals("12°", degrees.getText().toString());
        assertEquals("OSLO", ((TextView) main.findViewById(R.id.txtWeather)).getText().toString());

        View panel = main.findViewById(R.id.linOpenW), forecast = main.findViewById(R.id.linWeather);
        // The first click opens the forecast and triggers the reverse geocode with latlng and
        // provider=cities.
        panel.performClick();
        assertEquals(View.VISIBLE, forecast.getVisibility());
        assertTrue(feeds.urls.contains("http://tux.newspaper.example/yr/json/reverseGeoCode.json?latlng=59.91,10.75&provider=cities"));
        int[] dayIds = {R.id.wtxtDay1, R.id.wtxtDay2, R.id.wtxtDay3, R.id.wtxtDay4, R.id.wtxtDay5};
        String[] shown = {"Man", "Tir", "Ons", "Tor", "Fre"};
        for (int i = 0; i < 5; i++)
            assertEquals(shown[i], ((TextView) main.findViewById(dayIds[i])).getText().toString());
        assertEquals("13°", ((TextView) main.findViewById(R.id.wTxtThu)).getText().toString());
        main.findViewById(R.id.wImgTue).performClick();
        // The toast lines are day name, symbol name, wind direction and wind speed, with Tuesday
        // shown as "Tirdag".
        assertEquals("Tirdag\nSkyet\nVindretning: Nord\nVindhastighet: Bris", ShadowToast.getTextOfLatestToast());
        // A second click on the same panel hides the forecast again.
        panel.performClick();
        assertEquals(View.GONE, forecast.getVisibility());
    }
}
