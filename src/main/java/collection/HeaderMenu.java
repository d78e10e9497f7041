/*
 * Binds four header tabs to the front page web view. A tap loads that tab's URL and sends an
 * analytics event with the URL as its label. It also shows the pull-to-refresh spinner for about
 * two seconds as loading feedback. When all tabs are bound, it sets headerMenuDone in Store.
 */
package collection;

import JSON.ParseJSONLinks;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import no.obvazo.app.Main;
import no.obvazo.app.R;

public class HeaderMenu {
    /**
     * Binds the header tabs: the first loads the front page from links, the others their section.
     */
    public void setHeaderMenu(final Main main, final ParseJSONLinks links, final WebView webFrontPage, final WebView webArticle, final SwipeRefreshLayout swipeRefreshLayout, final Tracker tracker){
        // tabs and urls are paired by index, so both arrays must keep the same length and order;
        // the first tab gets the front page URL from links.
        int[] tabs = {R.id.menu1, R.id.menu2, R.id.menu4, R.id.menu5};
        final String[] urls = {links.getFrontPageURL(), "http://www.newspaper.example/nyheter/norge/?hideTopBottom=true",
                "http://www.newspaper.example/nyheter/uriks/?hideTopBottom=true", "http://www.newspaper.example/meninger/?hideTopBottom=true"};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so that each listener keeps its own URL instead of reading
            // the loop variable.
            final String url = urls[i];
            main.findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabClick(url, webFrontPage, webArticle, swipeRefreshLayout, tracker);
                }
            });
        }
        new Store().setHeaderMenuDone(true);
    }

    private void setTabClick(final String url, final WebView webFrontPage, final WebView webArticle, final SwipeRefreshLayout swipeRefreshLayout, final Tracker tracker) {
        // JavaScript is switched on in both views on every tap, before the page loads.
        webFrontPage.getSettings().setJavaScriptEnabled(true);
        webArticle.getSettings().setJavaScriptEnabled(true);
        webFrontPage.loadUrl(url);
        //Analytics
        tracker.send(new HitBuilders.EventBuilder().setCategory("MainTabs").setAction("Clicks").setLabel(url).build());

        //SwipeRefreshLayout
        if(url.contains("uriks") || url.contains("norge") || url.contains("meninger")){
            // URLs containing "uriks", "norge" or "meninger" get one spinner colour; any other URL
            // gets the other colour.
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#2e87ba"));
        }else{
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#333333"));
        }
        // The spinner shows at once and a Handler on the current thread turns it off after 1990
        // ms, whether or not the page has finished loading.
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1990);
    }
}
