/*
 * Activity with no view of its own that logs a share event to Google Analytics and turns the "url"
 * extra into a share link. It then opens the system share chooser with "header - link" as plain
 * text and finishes itself at once. The link is rebuilt from the first run of seven digits in the
 * URL, or failing that of six digits. If neither is found, the raw URL is used.
 */
package notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareDialogPush extends Activity {

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = GoogleAnalytics.getInstance(this);
        // Hits are batched locally and dispatched every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        tracker.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("SharePush").setLabel("Share from push").build());


        Intent in = getIntent();
        String url = in.getStringExtra("url");
        String header = in.getStringExtra("header");
        String linkShare = url;
        try {
            // If no seven-digit run exists, find() returns false and group(1) throws, which moves
            // control to the six-digit attempt. For example, "/a/12345678" matches "1234567" and
            // gives ".../article/id-1234567.html".
            Pattern p = Pattern.compile("(\\d{7})");
            Matcher m = p.matcher(linkShare);
            m.find();

            String urlID = m.group(1);
            if (urlID.length() < 7) linkShare = url;
            else {
                linkShare = "http://www.news-site.example/article/id-" + urlID + ".html";
            }

            System.out.println("LINKE " + urlID + " " + linkShare);
        } catch (Exception e) {
            try {
                // Reached only when no seven-digit run exists, so "/x/123456" gives
                // ".../article/common-123456.snd". A null url fails both patterns.
                Pattern p = Pattern.compile("(\\d{6})");
                Matcher m = p.matcher(linkShare);
                m.find();

                String urlID = m.group(1);
                linkShare = "http://www.news-site.example/article/common-" + urlID + ".snd";
                System.out.println("LINKE COMMON" + urlID + " " + linkShare);
            } catch (Exception ef) {
                // With no digit run at all, the untouched URL is shared.
                linkShare = url;
                System.out.println("LINKEFEIL " + e);
            }
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, header + " - " + linkShare);

        startActivity(Intent.createChooser(shareIntent, "Del"));
        // Finishing right after starting the chooser leaves no blank activity on the back stack.
        finish();
    }

}
