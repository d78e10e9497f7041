/*
 * Asks in an alert whether news notifications should vibrate, and stores the answer as the boolean
 * "nyhetsvarselvib" in the default preferences. Closing the alert without choosing writes nothing.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VibrateDialog {

	public void showDialog(Context context){
		
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		new AlertDialog.Builder(context)
		.setTitle("Vibrasjon")
		.setMessage("Du mottar nå nyhetsvarsler. \nVil du få varsel med vibrasjon?")
		.setNegativeButton("Nei", new DialogInterface.OnClickListener() {
			
	 
			public void onClick(DialogInterface dlg, int sumthin) {
				// commit writes synchronously. "Ja" stores true by the same path.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("nyhetsvarselvib",false);
				editor.commit();
			}
		}) .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			
	 
			public void onClick(DialogInterface dlg, int sumthin) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("nyhetsvarselvib",true);
				editor.commit();
			}
		}).show();
	}
}
