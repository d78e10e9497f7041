/*
 * Asks whether news alerts should vibrate and stores the answer as the boolean "nyhetsvarselvib"
 * in default shared preferences. Nei writes false and Ja writes true. Closing the dialog any other
 * way writes nothing and keeps any earlier value.
 */
package collection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VibrateDialog {
    public void showDialog(final Context context){
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        new AlertDialog.Builder(context)
                .setTitle("Vibrasjon")
                .setMessage("Du mottar nå nyhetsvarsler. \nVil du få varsel med vibrasjon?")
                .setNegativeButton("Nei", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("nyhetsvarselvib", false);

                        // commit writes the value to storage before it returns, unlike apply,
                        // which writes in the background.
                        editor.commit();
                    }
                })
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("nyhetsvarselvib", true);
                        editor.commit();
                    }
                }).show();
    }
}
