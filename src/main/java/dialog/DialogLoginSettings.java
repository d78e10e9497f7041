/*
 * Builds and shows an untitled account popup, with every row click first sending a "LoginPopup"
 * analytics event. The three navigation rows share one flow: take a URL from the link set loaded
 * at open time, record it as the last URL in Store, switch the web flipper to its home view, load
 * the URL in the front-page web view, then close the side drawer and dismiss. The logout row
 * unregisters push with the stored registration id, calls Main.logOut, clears the name and id text
 * views, and shows a toast.
 */
package dialog;

import JSON.ParseJSONLinks;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import collection.Store;
import collection.WebViewController;

import com.google.android.gms.analytics.HitBuilders;

import no.obvazo.app.Main;
import no.obvazo.app.R;

import notification.PushWagner;

public class DialogLoginSettings {

	public void openTipDialog(final Context context,WebView webView,final DrawerLayout drawer,final LinearLayout linLeftMenu,final RelativeLayout rel,final TextView name,final TextView id) {

		final Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Main.tracker.send(new HitBuilders.EventBuilder().setCategory("LoginPopup").setAction("Open popup").setLabel("Click").build());
		dialog.setContentView(R.layout.dialog_user_new);
		
		// The window size is copied and set to wrap content here, but it is only applied after
		// show() at the end of the method.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// The links are loaded once, when the dialog opens, and every click handler reads its URL
		// from this same instance.
		final ParseJSONLinks links = new ParseJSONLinks();
		links.setLinksJSON(context);
		
		dialog.findViewById(R.id.linCancelLD).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		

		dialog.findViewById(R.id.linMyReadingListDialog).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        Main.tracker.send(new HitBuilders.EventBuilder().setCategory("LoginPopup").setAction("Min leseliste").setLabel("Click").build());
				String url = links.getReadinglist();
		        // The last URL is stored before loading, so other code that reloads from
		        // Store.getLastURL, such as the offline retry, finds the page now on screen.
		        new Store().setLastURL(url);
		        new Store().getWebFlipper().switchToHomeView();
		        new WebViewController().getFrontpageWebView().loadUrl(url);
				drawer.closeDrawer(linLeftMenu);
				dialog.dismiss(); 
			}
		});
		
		((RelativeLayout)dialog.findViewById(R.id.relMyPushDialog2)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        Main.tracker.send(new HitBuilders.EventBuilder().setCategory("LoginPopup").setAction("Mine varsler").setLabel("Click").build());
				String url = links.getNotication();
		        new Store().setLastURL(url);
		        new Store().getWebFlipper().switchToHomeView();
		        new WebViewController().getFrontpageWebView().loadUrl(url);
				drawer.closeDrawer(linLeftMenu);
				dialog.dismiss();  
			}
		});
		
		((RelativeLayout)dialog.findViewById(R.id.relMyPageDialog)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        Main.tracker.send(new HitBuilders.EventBuilder().setCategory("LoginPopup").setAction("Min Side").setLabel("Click").build());
				String url = links.getProfile();
		        new Store().setLastURL(url);
		        new Store().getWebFlipper().switchToHomeView();
		        new WebViewController().getFrontpageWebView().loadUrl(url);
				drawer.closeDrawer(linLeftMenu);
				dialog.dismiss();   
			}
		});
		
		((RelativeLayout)dialog.findViewById(R.id.relLogoutDialog)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Main.tracker.send(new HitBuilders.EventBuilder().setCategory("LoginPopup").setAction("Log out").setLabel("Click").build());
				// If any step throws, the later steps are skipped, so the fields keep their text
				// and the dialog stays open.
				try{
					// If no registration id was ever saved, an empty string is passed on to
					// PushWagner.
					SharedPreferences regidPrefs = PreferenceManager.getDefaultSharedPreferences(new Store().getActivityContext());
					String regId = regidPrefs.getString("regIdNew","");
				    // This shows the passed-in layout again and hides the overflow menu before the
				    // push and logout calls run.
				    rel.setVisibility(View.VISIBLE); 
				    Main.relMenuExpandOverflow.setVisibility(View.GONE); 
				    new PushWagner().sendPushwagner(regId, false,context);
				    new Main().logOut();
					id.setText("");
					name.setText("");
					Toast.makeText(context, "Du er nå logget ut", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}catch(Exception e){}	
				
			}
		});
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}
}
