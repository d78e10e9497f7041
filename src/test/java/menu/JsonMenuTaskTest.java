/*
 * Robolectric tests for the menu fetch that runs when Main starts: a placeholder menu is handed to
 * Main first, then either the served feed or the menu stored in MenuDbHelper. A stored menu is
 * kept when the fetch fails or when the stored API version and month still hold; otherwise the
 * feed replaces it in the database. The feed's groups drive the expandable drawer list, where only
 * groups with sub-items show an expand button and clicks load group or child URLs into the front
 * page.
 */
package menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import no.obvazo.app.Main;
import no.obvazo.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.LocalFeeds;

/**
 * Each test starts its own Main through start(), after seeding any stored menu.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonMenuTaskTest {
    /**
     * Two top-level items, where only Oslopuls has sub-items (Musikk, then Film).
     */
    static final String FEED = "{\"menuItems\":[{\"title\":\"Forside\",\"url\":\"http://www.citysite.example/wrapper\",\"default\":true},"
            + "{\"title\":\"Oslopuls\",\"url\":\"http://www.citysite.example/oslopuls/\",\"subMenuItems\":["
            + "{\"title\":\"Musikk\",\"url\":\"http://www.citysite.example/oslopuls/musikk/\"},"
            + "{\"title\":\"Film\",\"url\":\"http://www.citysite.example/oslopuls/film/\"}]}],\"updated\":\"2015.01.01 10:00\"}";
    @Rule public LocalFeeds feeds = new LocalFeeds();

    /** Main that records the items JsonMenuTask hands it (the first call is the static menu). */
    public static class RecordingMain extends Main {
        /**
         * One entry per setMenuItems call, in call order, holding that call's titles.
         */
        final List<List<String>> handed = new ArrayList<List<String>>();

        @Override
        public void setMenuItems(ArrayList<MenuItemPojo> menuItems) {
            // The titles are recorded before super runs, so a failure in Main still leaves the
            // record.
            handed.add(titles(menuItems));
            super.setMenuItems(menuItems);
        }
    }

    static List<String> titles(List<MenuItemPojo> items) {
        List<String> titles = new ArrayList<String>();
        for (MenuItemPojo item : items) titles.add(item.getTitle());
        return titles;
    }

    /** Starts the app with the feed served and waits for the items JsonMenuTask chose. */
    RecordingMain start() {
        // Serves FEED at the menu URL the app fetches.
        return start(FEED);
    }

    /** As start(), with this feed, or none (the fetch fails) for null. */
    RecordingMain start(String feed) {
        // With null nothing is served, so the fetch fails.
        if (feed != null) feeds.serve("http://mm.newspaper.example/projects/mobil/menu/menu_android.json", feed);
        RecordingMain main = Robolectric.buildActivity(RecordingMain.class).setup().get();
        // The first items handed are always the single placeholder "Laster meny".
        assertEquals(Arrays.asList("Laster meny"), main.handed.get(0));
        // The second call is the menu that was chosen after the fetch.
        LocalFeeds.idleUntil(() -> main.handed.size() == 2);
        return main;
    }

    /** Stores an older menu with the given version and time, as a previous run would have. */
    static void stored(String version, String updated) {
        // Writes the updated stamp, one item "Gammel", and the API version in preferences.
        MenuDbHelper db = new MenuDbHelper(RuntimeEnvironment.getApplication());
        db.insertUpdated(updated);
        db.insert(new ArrayList<MenuItemPojo>(Arrays.asList(new MenuItemPojo("Gammel", "http://old.example/"))), true);
        db.close();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("androidAppAPI", version).commit();
    }

    static List<String> inDb() {
        return titles(new MenuDbHelper(RuntimeEnvironment.getApplication()).getMenuItems());
    }

    static String now() {
        // Same pattern as the stored stamps, so now() counts as the current month.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(Calendar.getInstance().getTime());
    }

    @Test
    public void feedMenuDrivesDrawerExpandButtonsAndClicks() {
        RecordingMain main = start();
        assertEquals(Arrays.asList("Forside", "Oslopuls"), main.handed.get(1));
        assertEquals(Arrays.asList("Forside", "Oslopuls"), inDb());

        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listMenuContent);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int puls = Expandlist.groupList.indexOf("Oslopuls");
        // Group rows are built directly from the adapter so their expand buttons can be checked
        // and clicked.
        View pulsRow = adapter.getGroupView(puls, false, null, list);
        assertEquals(View.VISIBLE, pulsRow.findViewById(R.id.btnExpandListe).getVisibility());
        // Forside has no sub-items, so its expand button is invisible.
        assertEquals(View.INVISIBLE, adapter.getGroupView(0, false, null, list).findViewById(R.id.btnExpandListe).getVisibility());

        WebView front = (WebView) main.findViewById(R.id.webViewMainForside);
        list.performItemClick(pulsRow, puls, puls);
        // A group click loads the group URL with ?hideTopBottom=true appended.
        assertEquals("http://www.citysite.example/oslopuls/?hideTopBottom=true", shadowOf(front).getLastLoadedUrl());

        pulsRow.findViewById(R.id.btnExpandListe).performClick();
        assertTrue(list.isGroupExpanded(puls));
        // The first child is Film, although Musikk comes first in the feed.
        assertEquals("Film", adapter.getChild(puls, 0));
        // With the group expanded, flat position puls + 1 is its first child, whose URL loads
        // without the suffix.
        list.performItemClick(null, puls + 1, 0);
        assertEquals("http://www.citysite.example/oslopuls/film/", shadowOf(front).getLastLoadedUrl());
    }

    @Test
    public void eachExpandButtonFollowsItsOwnGroup() {
        // Inserts a third group, Sulten, right after Oslopuls's sub-list by replacing the first
        // "]}]," in the feed.
        RecordingMain main = start(FEED.replace("]}],", "]},{\"title\":\"Sulten\",\"url\":\"http://www.citysite.example/sulten/\",\"subMenuItems\":["
                + "{\"title\":\"Anmeldelser\",\"url\":\"http://www.citysite.example/sulten/sok/\"}]}],"));
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listMenuContent);
        int puls = Expandlist.groupList.indexOf("Oslopuls"), sulten = Expandlist.groupList.indexOf("Sulten");
        list.getExpandableListAdapter().getGroupView(puls, false, null, list).findViewById(R.id.btnExpandListe).performClick();
        View sultenButton = list.getExpandableListAdapter().getGroupView(sulten, false, null, list).findViewById(R.id.btnExpandListe);
        assertEquals(View.VISIBLE, sultenButton.getVisibility());
        sultenButton.performClick();
        // Expanding Sulten leaves Oslopuls expanded.
        assertTrue(list.isGroupExpanded(puls));
        assertTrue(list.isGroupExpanded(sulten));
        // A second click on the same button collapses only that group.
        sultenButton.performClick();
        assertFalse(list.isGroupExpanded(sulten));
    }

    @Test
    public void failedFetchKeepsStoredMenu() {
        stored("0.9", "2015.01.01 10:00");
        // The failed fetch hands over the stored menu and leaves the database as it was.
        assertEquals(Arrays.asList("Gammel"), start(null).handed.get(1));
        assertEquals(Arrays.asList("Gammel"), inDb());
    }

    @Test
    public void changedVersionReplacesStoredMenuWithFeed() {
        // A stored version of 0.9 differs, so even a menu stored this minute is replaced.
        stored("0.9", now());
        assertEquals(Arrays.asList("Forside", "Oslopuls"), start().handed.get(1));
        assertEquals(Arrays.asList("Forside", "Oslopuls"), inDb());
        // The stored version ends up as "1.0" after the feed is taken.
        assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("androidAppAPI", ""));
    }

    @Test
    public void sameVersionAndMonthKeepsStoredMenu() {
        // With version "1.0" and a stamp from this month, the stored menu wins over the feed.
        stored("1.0", now());
        assertEquals(Arrays.asList("Gammel"), start().handed.get(1));
        assertEquals(Arrays.asList("Gammel"), inDb());
    }

    @Test
    public void storedMenuFromAnotherMonthIsReplaced() {
        Calendar lastMonth = Calendar.getInstance();
        // One month back makes the stored stamp's month differ from the current one.
        lastMonth.add(Calendar.MONTH, -1);
        stored("1.0", new SimpleDateFormat("yyyy.MM.dd HH:mm").format(lastMonth.getTime()));
        assertEquals(Arrays.asList("Forside", "Oslopuls"), start().handed.get(1));
        assertEquals(Arrays.asList("Forside", "Oslopuls"), inDb());
    }
}
