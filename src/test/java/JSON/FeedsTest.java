/*
 * Robolectric tests that serve canned bodies through the LocalFeeds rule and check what each feed
 * parser keeps from them. They also cover the menu file's save and load round trip, the two image
 * loaders on a good and a missing URL, and the settings held in SQLite row one. The app and its
 * default SharedPreferences are shared by the tests, and several assertions read values the code
 * under test wrote there.
 */
package JSON;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import SQLite.SQLiteAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import collection.Store;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import menu.DisplayMenuImageUrl;
import menu.JsonParserUtil;
import menu.MenuItemPojo;

import notification.PushImagesLive;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.LocalFeeds;

/** The feed parsers, the menu file, image loads and the SQLite rows. */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    /**
     * Each served body is registered against the exact URL the parser fetches, so a URL not served
     * here makes that fetch fail.
     */
    @Rule public LocalFeeds feeds = new LocalFeeds();

    /**
     * Taken once per test instance; sp reads the same default preferences the parsers write, such
     * as lastReadURL and pushImageError.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void mostSharedSkipsDomainFalseAndShortUrls() {
        // setLinks runs first because the most-shared feed URL is read from
        // ParseJSONLinks.getMostShared(), which is served on the next line.
        new ParseJSONLinks().setLinks(app);
        feeds.serve(ParseJSONLinks.getMostShared(), "{\"articles\":[" + shared("http://a.example/one", "a.example") + ","
                + shared("http://b.example/two", "false") + "," + shared("http://c", "c.example") + "]}");
        ParseJSONShared parser = new ParseJSONShared();
        parser.setLinks(app);
        assertEquals(Arrays.asList("http://a.example/one"), parser.getArrUrl());
        // The padded title " Tittel " comes back trimmed.
        assertEquals(Arrays.asList("Tittel"), parser.getArrTitle());
    }

    /**
     * Builds one most-shared article whose title carries a space on each side, so the trimming can
     * be seen.
     */
    private static String shared(String url, String domain) {
        return "{\"url\":\"" + url + "\",\"title\":\" Tittel \",\"scores\":\"5\",\"domain\":\"" + domain + "\"}";
    }

    @Test
    public void pushListCountsUnreadSkipsRepeatsAndAddsBlankOffSamsung() {
        // Four entries, where message A appears twice with different URLs.
        feeds.serve("http://mm.newspaper.example/projects/apmobil/sistepush/pushlist.json",
                "[" + push("A", "u1") + "," + push("A", "u2") + "," + push("B", "u3") + "," + push("C", "u4") + "]");
        ParseJSONPush parser = new ParseJSONPush();
        Store.setManufacturer("robolectric");
        // Off Samsung, with "u4" as the last-read URL: the unread count is 3 and the URLs are u1
        // and u3 plus a trailing " " entry, so the repeated A (u2) is dropped.
        parser.setValues(app, false, "u4", sp, 1000);
        assertEquals(3, ParseJSONPush.getNumberUnRead());
        assertEquals(Arrays.asList("u1", "u3", " "), parser.getArrUrl());

        // On Samsung with an empty last-read URL the same feed stores u1 as lastReadURL, leaves no
        // unread count and keeps the messages B and C.
        Store.setManufacturer("samsung");
        parser.setValues(app, false, "", sp, 1000);
        assertEquals("u1", sp.getString("lastReadURL", ""));
        assertEquals(0, ParseJSONPush.getNumberUnRead());
        assertEquals(Arrays.asList("B", "C"), parser.getArrMsg());
    }

    /**
     * Every push entry shares the same time and image, so only msg and url tell them apart.
     */
    private static String push(String msg, String url) {
        return "{\"msg\":\"" + msg + "\",\"url\":\"" + url + "\",\"timepushed\":\"12:00\",\"image\":\"http://i.example/w480c169/x.jpg\"}";
    }

    @Test
    public void widgetKeepsSevenArticlesAndSeedsSubject() {
        // Eight articles: article 0 has no teaser image, article 1 is published in January and the
        // rest in June, all at 23:10 UTC.
        StringBuilder feed = new StringBuilder("{\"articles\":[");
        for (int i = 0; i < 8; i++)
            feed.append(i == 0 ? "" : ",").append("{\"title\":\"T").append(i).append("\",\"urls\":{\"presentation\":\"http://w.example/")
                    .append(i).append("\"},\"dates\":{\"published\":\"2015-0").append(i == 1 ? 1 : 6).append("-01T23:10:00.000Z\"}")
                    .append(i == 0 ? "" : ",\"related\":{\"images\":{\"teaser\":{\"src\":\"http://w.example/" + i + ".jpg\"}}}").append("}");
        feeds.serve("http://mobilweb.newspaper.example/json/widget/widget.json", feed + "]}");
        ParseJSONWidget widget = new ParseJSONWidget();
        TimeZone zone = TimeZone.getDefault();
        // The published times are converted in the default zone; it is restored in finally so
        // later tests keep their own zone even if JSON throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
        try {
            widget.JSON(app);
        } finally {
            TimeZone.setDefault(zone);
        }
        // Only seven of the eight articles are kept.
        assertEquals(7, widget.getArrayTitle().size());
        // Oslo is UTC+2 in June and UTC+1 in January, so 23:10Z becomes 01:10 for article 0 and
        // 00:10 for article 1.
        assertEquals(Arrays.asList("01:10", "00:10"), widget.getArrayPublished().subList(0, 2));
        // The article without a teaser image gets "placeholder" in its slot, keeping the image
        // list aligned with the titles.
        assertEquals(Arrays.asList("placeholder", "http://w.example/1.jpg"), widget.getImageLinks().subList(0, 2));
        // Parsing the widget feed also leaves exactly one row in SQLite, whose subject is "0".
        SQLiteAdapter db = new SQLiteAdapter(app).openToRead();
        assertEquals(1, db.countRows());
        assertEquals("0", db.getSubject(null));
        db.close();
    }

    @Test
    public void articleLinkFromSevenSixFiveDigitsElseWrapper() {
        ParseJSONArticle article = new ParseJSONArticle();
        // From "12345678" the first seven digits build an id- link; six or five digits build a
        // common- link, and four fall back to the wrapper page.
        assertEquals("http://www.newspaper.example/article/id-1234567.html", article.JSON("a/12345678"));
        assertEquals("http://www.newspaper.example/article/common-123456.snd", article.JSON("a/123456"));
        assertEquals("http://www.newspaper.example/article/common-12345.snd", article.JSON("a/12345"));
        assertEquals("http://www.newspaper.example/wrapper", article.JSON("a/1234"));
    }

    @Test
    public void menuFileSavedThenLoadedFromFilesDir() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Before anything is saved the loader gives an empty string.
        assertEquals("", JsonParserUtil.loadJsonObjectFromDisk(activity));
        MenuItemPojo news = new MenuItemPojo("Nyheter", "http://n.example/");
        MenuItemPojo sport = new MenuItemPojo("Sport", "http://s.example/");
        JsonParserUtil.saveJsonMenuArrayList(activity, new ArrayList<MenuItemPojo>(Arrays.asList(news, sport)));
        // The saved file joins the items' JSON with ", " and carries a fixed updated stamp.
        assertEquals("{\"menuItems\":[" + news.toJson() + ", " + sport.toJson() + "], \"updated\": \"2010.10.09 10:00\"}",
                JsonParserUtil.loadJsonObjectFromDisk(activity));
    }

    @Test
    public void imageLoadsAndTheirFailures() throws Exception {
        // Not image/png: on the JVM URL.getContent() hands image types to AWT, not as a stream.
        feeds.serve("http://img.example/ok.png", new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher_obvazo.png")))));
        Drawable menuImage = DisplayMenuImageUrl.LoadImageFromWebOperations("http://img.example/ok.png", app);
        assertNotNull(menuImage);
        // A failed menu image load returns the very Drawable from the previous successful load,
        // not a new one.
        assertSame(menuImage, DisplayMenuImageUrl.LoadImageFromWebOperations("http://img.example/missing.png", app));

        assertNotNull(PushImagesLive.LoadImageFromWebOperations("http://img.example/ok.png", app));
        // The push loader instead returns null on a failed load.
        assertNull(PushImagesLive.LoadImageFromWebOperations("http://img.example/missing.png", app));
        // An unserved path fails with FileNotFoundException, and its text is stored under
        // pushImageError.
        assertTrue(sp.getString("pushImageError", "").contains("FileNotFoundException"));
    }

    @Test
    public void sqliteRowOneHoldsTextSizePushAndSubject() {
        SQLiteAdapter db = new SQLiteAdapter(app).openToWrite();
        // An empty table reports no text size row.
        assertEquals(0, db.hasTextSize());
        db.setTextSize(0);
        // The second setTextSize does not replace the first, so 0 stays; only updateTextSize
        // changes the stored value.
        db.setTextSize(1);
        assertEquals(0, db.getTextSize());
        db.updateTextSize(1);
        assertEquals(1, db.getTextSize());
        db.setPush(0);
        db.updatePush(1);
        assertEquals(1, db.hasPush());
        assertEquals(1, db.getPush());
        // insertSubject creates the row that setSubject then writes.
        db.insertSubject();
        db.setSubject("sport");
        assertEquals("sport", db.getSubject(null));
        db.close();
    }
}
