/*
 * Seeds first-start defaults in the default shared preferences. canUseGps starts false on API
 * level 23 and above and true below that, GPS listening is started through Weather, and
 * nyhetsvarsel, hasDecided and nyhetsvarselvib are set to true. The context must be a Main,
 * because checkIfGpsAllowed casts it and stores it in main. The private helpers use main, so
 * checkIfNewsAlert relies on checkIfGpsAllowed having run first on the same instance.
 */
package no.obvazo.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import weather.Weather;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class onFirstStart
{
    private Main main;
    public void checkIfGpsAllowed(Context context)
    {
        main = (Main) context;
            // The condition is greater than 22, so level 22 stores true and level 23 stores false.
            if(Build.VERSION.SDK_INT > 22)
                setChosenPropertiesGPS(false);
            else
                setChosenPropertiesGPS(true);


        new Weather().setUpGpsListening(context);

        checkIfNewsAlert(context);
    }

    public void checkIfNewsAlert(Context context)
    {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            setChosenProperties(true);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("nyhetsvarselvib", true);
            editor.apply();
    }

    private void setChosenProperties(boolean fetchAlert)
    {
        // Each put is applied on its own. Both keys end up true when checkIfNewsAlert calls this
        // with true.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("nyhetsvarsel", fetchAlert);
        editor.apply();

        editor.putBoolean("hasDecided", true);
        editor.apply();
    }

    private void setChosenPropertiesGPS(boolean fetchAlert)
    {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("canUseGps", fetchAlert);
        editor.apply();
    }

}
