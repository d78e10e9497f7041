/*
 * Sets up the hidden, front page, article and video WebViews with shared settings such as
 * JavaScript, DOM storage, wide viewport, cookies and a custom user agent, and keeps the first
 * three in static fields that the getters return. The setters look views up through an Activity,
 * either the passed Main or the context from Store, so they must run after that layout exists and
 * before the matching getter, which otherwise returns null. setArticleWebView also wires a
 * floating share button: a touch listener slides it away while the article scrolls down and back
 * when it scrolls up, and a click sends analytics events and shares the last URL.
 */
package collection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import no.obvazo.app.Main;
import no.obvazo.app.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class WebViewController {
    /**
     * Static, so every instance of this controller sees the same views, and a later set call
     * replaces them for all holders.
     */
    public static WebView webArticle, webFrontPage;
    private static WebView hiddenWeb;
    /**
     * Scroll offsets captured by the touch listener: yDownPress at the finger-down event, yPos on
     * each move.
     */
    private int yDownPress, yPos = 0;
    private String strABTest;
    private Animation jumpIn;
    private static Animation jumpOut;
    private static RelativeLayout imgShareArticle;
    /**
     * True while the share button is hidden or sliding out; it gates both hide() and the touch
     * listener so each slide animation starts once per direction.
     */
    private static boolean animate;

    public WebViewController getWVContoller() {
        return this;
    }

    /**
     * Does nothing before setArticleWebView has found the share button, on API levels below 16
     * where that method never looks it up, or when the button is already hidden.
     */
    public void hide() {
        if (imgShareArticle != null && !animate)
            if (Build.VERSION.SDK_INT >= 16) {
                animate = true;
                imgShareArticle.startAnimation(jumpOut);
                imgShareArticle.setVisibility(View.GONE);
            }
    }

    /**
     * Attached only on API 16 and later, after imgShareArticle and both animations are loaded; it
     * reads the article view's scroll position rather than that of the touched view.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility") @SuppressWarnings("deprecation") @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                // Baseline for this gesture; every later move event compares against it.
                yDownPress = webArticle.getScrollY();
            }

            if (action == MotionEvent.ACTION_MOVE) {
                yPos = webArticle.getScrollY();

                // Hides once the page has scrolled more than 5 pixels below the press point.
                // Example: pressed at scrollY 100, a move to 106 passes (105 < 106) and hides; a
                // move to 104 leaves the button as it is.
                if (yDownPress + 5 < yPos) // on down
                {
                    if (!animate) {
                        imgShareArticle.startAnimation(jumpOut);
                        animate = true;
                        if (imgShareArticle.getVisibility() != View.GONE)
                            imgShareArticle.setVisibility(View.GONE);
                    }
                } else if (yDownPress > yPos) // on up
                {
                    // Shows again as soon as the page is above the press point, e.g. from 100 back
                    // to 99; positions from 100 to 105 change nothing.
                    if (animate) {
                        if (imgShareArticle.getVisibility() != View.VISIBLE)
                            imgShareArticle.setVisibility(View.VISIBLE);
                        imgShareArticle.startAnimation(jumpIn);
                        animate = false;
                    }

                }

            }
            // Returning false leaves the event unconsumed, so the WebView still scrolls and
            // handles taps itself.
            return false;
        }
    };

    /**
     * Both user-agent strings end with the same AndroidWrapper _app_ token; the branch chosen by
     * Store.getDeviceType() decides whether the string carries the Mobile marker.
     */
    public void setUserAgent(WebSettings webSettings) {
        if (Store.getDeviceType()) {
            webSettings
                    .setUserAgentString("Mozilla/5.0 (Linux; Android 5.0.1; Nexus 9 Build/LRX22C) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2311.111 Safari/537.36 AndroidWrapper _app_");
        } else {
            webSettings
                    .setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv)" +
                                        " AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36" +
                                        " AndroidWrapper _app_");
        }
    }

    public void setHiddenWebView(Main main) {

        hiddenWeb = (WebView) main.findViewById(R.id.webViewMainHIDDEN);
        WebSettings webHiddenSettings = hiddenWeb.getSettings();
        webHiddenSettings.setLoadWithOverviewMode(true);
        webHiddenSettings.setUseWideViewPort(true);
        webHiddenSettings.setJavaScriptEnabled(true);
        webHiddenSettings.setBuiltInZoomControls(false);
        hiddenWeb.setBackgroundColor(Color.parseColor("#FFFFFF"));
        hiddenWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webHiddenSettings.setDomStorageEnabled(true);
        webHiddenSettings.setDatabaseEnabled(true);

        // CookieManager is a process-wide singleton, so setAcceptCookie(true) here turns cookies
        // on for every WebView in the app, not only the hidden one.
        CookieManager cookieManager = CookieManager.getInstance();

        // Mixed-content mode and per-view third-party cookies are set only from API 21; older
        // versions skip both.
        if (Build.VERSION.SDK_INT >= 21) {
            webHiddenSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(hiddenWeb, true);
        }
        cookieManager.setAcceptCookie(true);

        setUserAgent(webHiddenSettings);

    }

    public void setFrontpageWebView() {
        // Casts the context held by Store to Activity, so that context must be an Activity whose
        // layout contains this view.
        webFrontPage = (WebView) ((Activity) new Store().getActivityContext()).findViewById(R.id.webViewMainForside);
        WebSettings webSettingsFrontPage = webFrontPage.getSettings();
        webSettingsFrontPage.setLoadWithOverviewMode(true);
        webSettingsFrontPage.setUseWideViewPort(true);
        webSettingsFrontPage.setJavaScriptEnabled(true);
        webFrontPage.setBackgroundColor(Color.parseColor("#FFFFFF"));
        webFrontPage.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettingsFrontPage.setDomStorageEnabled(true);
        webSettingsFrontPage.setDatabaseEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= 20) {
            webSettingsFrontPage.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webFrontPage, true);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(new Store().getActivityContext());
        // Zoom is on when Store.getDeviceType() is true or the canZoom preference is set (false
        // when absent). Both branches hide the on-screen zoom buttons, so zooming is by pinch
        // only.
        if (Store.getDeviceType() || sp.getBoolean("canZoom", false)) {
            webSettingsFrontPage.setSupportZoom(true);
            webSettingsFrontPage.setBuiltInZoomControls(true);
            webSettingsFrontPage.setDisplayZoomControls(false);

        } else {
            webSettingsFrontPage.setBuiltInZoomControls(false);
            webSettingsFrontPage.setDisplayZoomControls(false);

        }

        setUserAgent(webSettingsFrontPage);
    }

    public WebView gethiddenWebView() {
        return hiddenWeb;
    }

    public WebView getFrontpageWebView() {
        return webFrontPage;
    }

    /**
     * Returns the static webArticle set by setArticleWebView; the boolean does not affect the
     * result.
     */
    public WebView getArticleWebView(boolean loadUrl) {

        return webArticle;

    }

    public void setArticleWebView() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(new Store().getActivityContext());
        strABTest = sp.getString("androidAppMenu", "");
        PullToRefreshWebView mPullRefreshWebView = (PullToRefreshWebView) ((Activity) new Store().getActivityContext())
                .findViewById(R.id.webViewMain);
        // The WebView configured from here on is the one inside the pull-to-refresh wrapper, not
        // the wrapper itself.
        webArticle = mPullRefreshWebView.getRefreshableView();
        WebSettings webSettingsArticlePage = webArticle.getSettings();
        webSettingsArticlePage.setLoadWithOverviewMode(true);
        webSettingsArticlePage.setUseWideViewPort(true);
        webSettingsArticlePage.setJavaScriptEnabled(true);
        webSettingsArticlePage.setBuiltInZoomControls(false);
        webSettingsArticlePage.setDisplayZoomControls(false);
        webSettingsArticlePage.setDomStorageEnabled(true);
        webSettingsArticlePage.setDatabaseEnabled(true);
        webArticle.setBackgroundColor(Color.parseColor("#f8f8f8"));
        webArticle.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= 20) {
            webSettingsArticlePage.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webArticle, true);
        }
        // Device-specific settings for this model
        if (Build.MODEL.equals("GT-I9300")) {
            webSettingsArticlePage.setAllowFileAccess(true);
            webSettingsArticlePage.setPluginState(WebSettings.PluginState.ON);
            webSettingsArticlePage.setPluginState(WebSettings.PluginState.ON);
            webSettingsArticlePage.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettingsArticlePage.setDomStorageEnabled(true);
            webArticle.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        setUserAgent(webSettingsArticlePage);

        // Attached under the same API 16 check that guards the share-button setup below, so the
        // listener only runs where its button and animations exist.
        if (Build.VERSION.SDK_INT >= 16) webArticle.setOnTouchListener(onTouchListener);

        // Device-specific settings for these models
        if (Build.MODEL.equals("GT-I9505") || Build.MODEL.equals("GT-I9506")) {
            webSettingsArticlePage.setAllowFileAccess(true);
            webSettingsArticlePage.setPluginState(WebSettings.PluginState.ON);
            webSettingsArticlePage.setPluginState(WebSettings.PluginState.ON);
            webSettingsArticlePage.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettingsArticlePage.setDomStorageEnabled(true);
            webArticle.setLayerType(View.LAYER_TYPE_NONE, null);


        }
        // Same zoom rule as the front page, but with no else branch: when neither condition holds,
        // zoom stays off from the earlier setBuiltInZoomControls(false).
        if (Store.getDeviceType() || sp.getBoolean("canZoom", false)) {
            webSettingsArticlePage.setSupportZoom(true);
            webSettingsArticlePage.setBuiltInZoomControls(true);
            webSettingsArticlePage.setDisplayZoomControls(false);

        }


        if (Build.VERSION.SDK_INT >= 16) {
            // Below API 16 none of this runs, imgShareArticle stays null and hide() returns early.
            imgShareArticle = (RelativeLayout) ((Activity) new Store().getActivityContext()).findViewById(R.id.linShareArticleCircle);
            jumpIn = AnimationUtils.loadAnimation(new Store().getActivityContext(), R.anim.slide_in_from_bottom_share);
            jumpOut = AnimationUtils.loadAnimation(new Store().getActivityContext(), R.anim.slide_out_to_bottom_share);


            if (!Store.getManufacturer().contains("samsung")) {

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imgShareArticle.getLayoutParams();
                // LayoutParams margins are in pixels, so 70 is a raw pixel value, not scaled by
                // screen density; the cast needs the parent layout to supply margin-capable
                // params.
                params.bottomMargin = 70;
                imgShareArticle.setLayoutParams(params);
            }
            imgShareArticle.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {

                    // Every click first logs a generic Share/SharePopup event, then one A/B event
                    // chosen by two preferences.
                    Main.tracker.send(new HitBuilders.EventBuilder()
                                              .setCategory("Share")
                                              .setAction("SharePopup")
                                              .setLabel("clicks")
                                              .build());

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(new Store().getActivityContext());
                    // trackNewUsers equal to "1" selects the new-user action; abtest_int equal to
                    // "0" selects the Generic icons label, and any other value, an absent one
                    // included, gives AP icons. Example: trackNewUsers absent and abtest_int "2"
                    // send Popup article with AP icons.
                    if (sp.getString("trackNewUsers", "")
                            .equals("1")) {
                        if (sp.getString("abtest_int", "")
                                .equals("0")) {
                            Main.tracker.send(new HitBuilders.EventBuilder()
                                                      .setCategory("AB_Share")
                                                      .setAction("Popup article - new user")
                                                      .setLabel("Generic icons")
                                                      .build());
                        } else {

                            Main.tracker.send(new HitBuilders.EventBuilder()
                                                      .setCategory("AB_Share")
                                                      .setAction("Popup article - new user")
                                                      .setLabel("AP icons")
                                                      .build());
                        }

                    } else {


                        if (sp.getString("abtest_int", "")
                                .equals("0")) {
                            Main.tracker.send(new HitBuilders.EventBuilder()
                                                      .setCategory("AB_Share")
                                                      .setAction("Popup article")
                                                      .setLabel("Generic icons")
                                                      .build());
                        } else {
                            Main.tracker.send(new HitBuilders.EventBuilder()
                                                      .setCategory("AB_Share")
                                                      .setAction("Popup article")
                                                      .setLabel("AP icons")
                                                      .build());
                        }

                    }


                    // Shares the URL that Store last recorded, after both analytics events are
                    // sent.
                    new Main().shareLink(new Store(), new Store().getLastURL());


                }
            });
        }

    }

    /**
     * Unlike the other setters, this keeps no reference: each call looks the view up again,
     * reapplies the settings and returns it hidden, so the caller must make it visible.
     */
    public WebView videoWebView(Main main) {
        WebView webVideo = (WebView) main.findViewById(R.id.webViewMain2);
        webVideo.setVisibility(View.GONE);
        WebSettings webVideoSettings = webVideo.getSettings();
        webVideoSettings.setLoadWithOverviewMode(true);
        webVideoSettings.setUseWideViewPort(true);
        webVideoSettings.setJavaScriptEnabled(true);
        webVideoSettings.setAllowFileAccess(true);
        webVideoSettings.setPluginState(WebSettings.PluginState.ON);
        webVideoSettings.setPluginState(WebSettings.PluginState.ON);
        webVideoSettings.setBuiltInZoomControls(false);
        // With no HTTP cache and no app cache, each load of this view goes to the network.
        webVideoSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webVideoSettings.setAppCacheEnabled(false);
        webVideoSettings.setDomStorageEnabled(true);
        webVideo.setBackgroundColor(Color.parseColor("#FFFFFF"));
        webVideo.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


        webVideo.setWebChromeClient(new WebChromeClient());
        return webVideo;

    }
}
