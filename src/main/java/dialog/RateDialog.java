/*
 * Shows a three-choice prompt asking the user to rate the app. "Yes" works in two stages, chosen
 * by the prompt text. The first press records a like, stores the opt-out flags and swaps the text
 * while the dialog stays open. The second press opens the store page and dismisses. "No" stores
 * the same flags. "Later" resets the launch counter in the "apprater" preferences. When the editor
 * is null, the flags are not written.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import collection.Store;

import com.google.android.gms.analytics.HitBuilders;

import no.obvazo.app.Main;
import no.obvazo.app.R;

public class RateDialog {

public void showRateDialog(final Context mContext,final SharedPreferences.Editor editor) {
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rate_like);
		
		LinearLayout btnYes = (LinearLayout) dialog
				.findViewById(R.id.linRateYes);
		LinearLayout btnNo = (LinearLayout) dialog
				.findViewById(R.id.linRateNo);
		LinearLayout btn_remind_me = (LinearLayout) dialog
				.findViewById(R.id.linRateLater);
		
		final TextView txtYes = (TextView) dialog.findViewById(R.id.txtRateYes);
		final TextView txtNo = (TextView) dialog.findViewById(R.id.txtRateNo);
		final TextView txtRateLater = (TextView) dialog.findViewById(R.id.txtRateLater);
		final TextView txtRateText = (TextView) dialog.findViewById(R.id.txtRateText);

		txtYes.setTypeface(Store.getTypeface());
		txtNo.setTypeface(Store.getTypeface());
		txtRateLater.setTypeface(Store.getTypeface());
		txtRateText.setTypeface(Store.getTypeface());
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		  
				if(txtRateText.getText().toString().contains("Liker du")){
					Main.tracker.send(new HitBuilders.EventBuilder().setCategory("Rate App").setAction("Dialog").setLabel("Yes - like").build());
					
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.putBoolean("showPushRate", false);
						editor.commit();
					}
					txtRateText.setText("Takk! Vil du å vurdere appen på Google Play også?");
				}else{
					Main.tracker.send(new HitBuilders.EventBuilder().setCategory("Rate App").setAction("Dialog").setLabel("Yes - rate").build());
				
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=no.cita")));
					((Activity) new Store().getActivityContext()).overridePendingTransition(
							R.anim.slideinleft, R.anim.wslideleft);
					
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.putBoolean("showPushRate", false);
						editor.commit();
					}
					dialog.dismiss();
				}
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Main.tracker.send(new HitBuilders.EventBuilder().setCategory("Rate App").setAction("Dialog").setLabel("No - like").build());

				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.putBoolean("showPushRate", false);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		
		btn_remind_me.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Main.tracker.send(new HitBuilders.EventBuilder().setCategory("Rate App Dialog").setAction("Later").setLabel("rate").build());
				// This declares a local editor on the "apprater" file that shadows the parameter.
				// It writes only launch_count = 0 and leaves the dontshowagain and showPushRate
				// flags as they were.
				SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("launch_count", 0);
                editor.commit();
				
				dialog.dismiss();
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
