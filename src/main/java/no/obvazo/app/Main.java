/*
 * onCreate wires the start screen in order: link settings first, since the front-page URL and the
 * login redirect come from them, then the web views and their link routing, the drawer menu
 * (static items at once, the feed's later when JsonMenuTask calls setMenuItems), the login,
 * settings and tips buttons, weather, the stored text-size and push defaults, and the first page
 * load. The static fields hand the tracker and the drawer and login views to other classes. Later
 * callbacks handle picked images, granted location permission and the back key.
 */
package no.obvazo.app;

import JSON.ParseJSONArticle;
import JSON.ParseJSONLinks;

import SQLite.SQLiteAdapter;

import ab_test.AB_Test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import collection.HeaderMenu;
import collection.InternetConnection;
import collection.OfflineDialog;
import collection.Store;
import collection.WebFlipper;
import collection.WebViewController;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.SPiDConfiguration;

import dialog.DialogLoginSettings;
import dialog.RateDialog;

import java.util.ArrayList;
import java.util.List;

import menu.ExpandableListAdapter;
import menu.Expandlist;
import menu.JsonMenuTask;
import menu.JsonParserUtil;
import menu.MenuItemPojo;

import notification.PushWagner;

import spid.LoginDialog;

import tips.TipsDialog;

import weather.Weather;

/**
 * The start: shows activity_main and joins the web views, the drawer menu, login, tips, settings
 * and weather. The views other classes reach through Main are static, so they also work on a
 * Main made with new, as long as an activity has been created.
 */
public class Main extends BaseActivity {
    /**
     * Created in onCreate and passed to AB_Test, HeaderMenu and Weather.setForecast; null until an
     * activity has been created.
     */
    public static Tracker tracker;
    /**
     * Each picked image's Uri is appended in onActivityResult, and its size is the count shown in
     * the tip text; nothing in Main empties it.
     */
    public static ArrayList<Uri> attachedImages = new ArrayList<Uri>();
    /**
     * Assigned in onCreate; logOut and the menu overflow dialog switch their visibility between
     * the logged-in and logged-out states.
     */
    public static RelativeLayout relMenuExpandOverflow;
    public static RelativeLayout relMenuLoginButton;
    public static LinearLayout linMenuAuthorizedSpace;
    private static DrawerLayout drawer;
    private static LinearLayout drawerLin;
    /**
     * Launches before RateDialog is shown, counted in the "apprater" preferences.
     */
    private static final int launchesUntilRate = 7;
    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private static final int selectPicture = 1;
    /**
     * onRequestPermissionsResult acts only on answers that carry this request code.
     */
    private static final int locationRequest = 10;

    public static DrawerLayout getDrawer() {
        return drawer;
    }

    public static LinearLayout getDrawerLin() {
        return drawerLin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ParseJSONForecast fetches the forecast in the weather panel's click handler, on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        final Store store = new Store();
        Store.setActivityContext(this);
        Store.setManufacturer(Build.MANUFACTURER);
        // Counts as a tablet from a smallest width of 600 dp: 600 gives true, 411 gives false.
        store.setDeviceType(getResources().getConfiguration().smallestScreenWidthDp >= 600);

        tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        new AB_Test().initShareButton(this, tracker);

        final ParseJSONLinks links = new ParseJSONLinks();
        // setLinks must run before any getter of links is read, because the front page, the ad
        // hosts and the login redirect all come from it.
        links.setLinks(this);
        store.setFrontPage(links.getFrontPageURL());
        SPiDClient.getInstance().configure(new SPiDConfiguration("YOUR_CLIENT_ID", "http://payment.example", links.getServerRedirectURI(), this));

        // Web views: a front-page link opens in the article view, an ad host in the ad view.
        final WebViewController controller = new WebViewController();
        // The web views are set up before their getters are used below.
        controller.setFrontpageWebView();
        controller.setArticleWebView();
        controller.setHiddenWebView(this);
        controller.videoWebView(this);
        final WebView webFrontPage = controller.getFrontpageWebView();
        final WebView webArticle = controller.getArticleWebView(false);
        final WebView webAd = (WebView) findViewById(R.id.webViewAd);
        final WebFlipper viewFlipperWeb = (WebFlipper) findViewById(R.id.viewFlipperWeb);
        Store.setWebFlipper(viewFlipperWeb);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);
        webFrontPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the host decides: a URL whose host is in the ad list opens in the ad view,
                // any other URL in the article view.
                if (links.getAD_URLS().contains(Uri.parse(url).getHost())) {
                    webAd.loadUrl(url);
                    viewFlipperWeb.switchToAdView();
                } else {
                    store.setLastURL(url);
                    webArticle.loadUrl(url);
                    viewFlipperWeb.switchToArticleView();
                }
                // Returning true keeps the front page itself from navigating, so it always stays
                // on its own page.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page, including the pull-to-refresh reload, stops the refresh
                // spinner.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Both views get a separate bridge object under the same name, TNS.
        webFrontPage.addJavascriptInterface(new TNS_Bridge(), "TNS");
        webArticle.addJavascriptInterface(new TNS_Bridge(), "TNS");
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webFrontPage.reload();
            }
        });
        new HeaderMenu().setHeaderMenu(this, links, webFrontPage, webArticle, swipeRefreshLayout, tracker);

        // Drawer menu: the static menu first, then the menu feed through JsonMenuTask.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLin = (LinearLayout) findViewById(R.id.left_menu);
        final ExpandableListView expListView = (ExpandableListView) findViewById(R.id.listMenuContent);
        // Must come before setMenuItems, which reads the list view back through Store.
        Store.setExpandableListView(expListView);
        setMenuItems(JsonMenuTask.getStaticMenu());
        // Runs asynchronously and later calls setMenuItems again with its chosen menu, replacing
        // the static adapter.
        new JsonMenuTask(this).execute(0);
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                loadFromMenu(Expandlist.groupListURLs.get(groupPosition));
                // Returning true marks the click as handled, so the group loads its URL instead of
                // expanding.
                return true;
            }
        });
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                JsonParserUtil menuFeed = new JsonParserUtil();
                // The child's text is looked up in the feed's titles, and its position picks the
                // link: a child "Sport" at index 3 loads getLinkURL().get(3); a missing title list
                // or an unknown text gives -1 and loads nothing.
                int index = menuFeed.getTitleWhole() == null ? -1 : menuFeed.getTitleWhole().indexOf(parent.getExpandableListAdapter().getChild(groupPosition, childPosition));
                if (index >= 0)
                    loadFromMenu(menuFeed.getLinkURL().get(index));
                return true;
            }
        });

        relMenuLoginButton = (RelativeLayout) findViewById(R.id.relMenuLoginButton);
        relMenuExpandOverflow = (RelativeLayout) findViewById(R.id.relMenuExpandOverflow);
        linMenuAuthorizedSpace = (LinearLayout) findViewById(R.id.linMenuAuthorizedSpace);
        final TextView txtEmail = (TextView) findViewById(R.id.txtMenuNewEmail);
        final TextView txtName = (TextView) findViewById(R.id.txtMenuNewUsername);
        relMenuLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accounts permission is requested before the login dialog opens.
                new Permissions().allowGetAccounts();
                new LoginDialog().openLoginDialog(Main.this, false, txtEmail, txtName);
            }
        });
        relMenuExpandOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogLoginSettings().openTipDialog(Main.this, webFrontPage, drawer, drawerLin, relMenuLoginButton, txtName, txtEmail);
            }
        });
        findViewById(R.id.btn_menu_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, SettingsActivity.class));
                // Replaces the default transition with the slide animations for the settings
                // screen.
                overridePendingTransition(R.anim.slideinleft, R.anim.wslideleft);
            }
        });
        findViewById(R.id.linTipsContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Permissions().allowWriteExternalStorage();
                new TipsDialog().openTipDialog(Main.this);
            }
        });

        // Weather: the first start decides the settings, later starts follow canUseGps.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // hasDecided is false only until the first-start flow records a decision, so that flow
        // runs on the first start.
        if (!sp.getBoolean("hasDecided", false)) {
            new Permissions().allowCoarseLocation();
            new onFirstStart().checkIfGpsAllowed(this);
        } else if (sp.getBoolean("canUseGps", false)) {
            new Weather().setUpGpsListening(this);
        }
        // The forecast is set up whether or not GPS is in use.
        new Weather().setForecast(this, tracker);

        // SettingsActivity reads row 1 of the text size and push tables.
        SQLiteAdapter sqlAdapter = new SQLiteAdapter(this);
        sqlAdapter.openToWrite();
        // A count of 0 means no stored row, so a default text size of 0 is written; push starts
        // from the nyhetsvarsel preference.
        if (sqlAdapter.hasTextSize() == 0)
            sqlAdapter.setTextSize(0);
        if (sqlAdapter.hasPush() == 0)
            sqlAdapter.setPush(sp.getBoolean("nyhetsvarsel", false) ? 1 : 0);
        sqlAdapter.close();

        InternetConnection internet = new InternetConnection();
        internet.setInternet(this);
        // Offline, the front page is left to the offline dialog, which gets the front-page URL,
        // the views and the connection checker.
        if (internet.isConnected()) {
            store.setLastURL(links.getFrontPageURL());
            webFrontPage.loadUrl(links.getFrontPageURL());
        } else {
            OfflineDialog offlineDialog = new OfflineDialog();
            offlineDialog.setDialog(this);
            offlineDialog.aapneOfflineDialog(this, webFrontPage, null, links.getFrontPageURL(), webArticle, viewFlipperWeb, internet);
        }

        // A tapped notification starts Main with the article's url.
        String url = getIntent().getStringExtra("url");
        // A URL extra opens that article over the front page, which still loads behind it.
        if (url != null) {
            store.setLastURL(url);
            webArticle.loadUrl(url);
            viewFlipperWeb.switchToArticleView();
        }

        new PushWagner().setPushToken(this);
        startService(new Intent(this, GCMIntentService.class));

        SharedPreferences rater = getSharedPreferences("apprater", 0);
        if (!rater.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = rater.edit();
            // The count rises on every launch until dontshowagain is set: the 7th launch gives 7,
            // which is not below launchesUntilRate, so the dialog shows then and on every later
            // launch.
            long launchCount = rater.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);
            // commit writes the new count synchronously, and the same editor is handed to
            // RateDialog.
            editor.commit();
            if (launchCount >= launchesUntilRate)
                new RateDialog().showRateDialog(this, editor);
        }
    }

    private void loadFromMenu(String url) {
        // Same steps as a link click: remember the URL, show the home view, load the URL into the
        // front page, then close the drawer.
        new Store().setLastURL(url);
        new Store().getWebFlipper().switchToHomeView();
        new WebViewController().getFrontpageWebView().loadUrl(url);
        drawer.closeDrawer(drawerLin);
    }

    /**
     * Called by JsonMenuTask with the menu it chose; the drawer lists the Expandlist groups.
     */
    public void setMenuItems(ArrayList<MenuItemPojo> menuItems) {
        ExpandableListView expListView = new Store().getExpandableListView();
        Expandlist expandlist = new Expandlist();
        List<String> groups = expandlist.createGroupList(this, expListView, menuItems);
        // createCollection runs after createGroupList on the same Expandlist, and both results
        // feed the new adapter that replaces the old one.
        expListView.setAdapter(new ExpandableListAdapter(this, groups, expandlist.createCollection()));
    }

    public void logOut() {
        // Returns the drawer to its logged-out look: the login button shows and the account views
        // hide.
        SPiDClient.getInstance().logout();
        relMenuLoginButton.setVisibility(View.VISIBLE);
        relMenuExpandOverflow.setVisibility(View.GONE);
        linMenuAuthorizedSpace.setVisibility(View.GONE);
    }

    /**
     * Opens a share chooser with the article's link, from Store's activity context.
     */
    public void shareLink(Store store, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is what ParseJSONArticle.JSON returns for the url, not the url itself.
        shareIntent.putExtra(Intent.EXTRA_TEXT, new ParseJSONArticle().JSON(url));
        // Starts from Store's activity context, so this also works on a Main made with new.
        store.getActivityContext().startActivity(Intent.createChooser(shareIntent, "Del"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results without a Uri.
        if (requestCode == selectPicture && resultCode == RESULT_OK && data != null && data.getData() != null) {
            attachedImages.add(data.getData());
            // With two images picked the tip text reads "2 bilde(r) valgt".
            TipsDialog.getTxtTip().setText(attachedImages.size() + " bilde(r) valgt");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == locationRequest && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Storing canUseGps makes later starts begin GPS listening directly in onCreate.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("canUseGps", true).apply();
            new Weather().setUpGpsListening(this);
        }
    }

    @Override
    public void onBackPressed() {
        WebFlipper viewFlipperWeb = new Store().getWebFlipper();
        // Back leaves the activity only from the home view; from the article or ad view it returns
        // to the home view first.
        if (viewFlipperWeb.isOnHomeView())
            super.onBackPressed();
        else
            viewFlipperWeb.switchToHomeView();
    }
}
