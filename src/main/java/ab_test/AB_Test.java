/*
 * Puts the device into one of two groups once and reports that group to analytics. The group is
 * kept in default shared preferences under "abtest_int", so any later call finds a non-empty value
 * and does nothing.
 */
package ab_test;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class AB_Test {

    public void initShareButton(Context context, Tracker tracker){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String abtest_int = sp.getString("abtest_int", "");
        // An empty string is the default returned when no group has been stored yet.
        if(abtest_int.equals("")){// No prefs
            Random rand = new Random();
            int int_abtest = rand.nextInt(2); // 0 or 1
            SharedPreferences.Editor editor = sp.edit();
            if(null != editor){
                // Stored as text, e.g. "1", and sent as the event label, so each device sends this
                // event only on the call that first stores its group.
                editor.putString("abtest_int", int_abtest+"");
                editor.apply();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("AB_Share")
                        .setAction("Total devices")
                        .setLabel(int_abtest+"")
                        .build());
            }
        }
    }
}
