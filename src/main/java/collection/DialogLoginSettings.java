/*
 * Shows the account dialog opened from the side menu. Three rows each take a URL from
 * ParseJSONLinks and store it through Store.setLastURL. Each then switches the shared WebFlipper
 * to its home view, loads the URL, closes the drawer and dismisses the dialog. The logout row
 * finds or registers a GCM token, sends it to a register URL through SPiDInfo, calls Main.logOut,
 * clears the user and email text views and shows a toast. The click handlers read the activity
 * context and web flipper from Store, so these must be set before a row is tapped.
 */
package collection;

import JSON.ParseJSONLinks;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import no.obvazo.app.Main;
import no.obvazo.app.R;

import spid.SPiDInfo;

public class DialogLoginSettings{
    public void openTipDialog(final Context context, final WebView front, final DrawerLayout drawer, final LinearLayout linLeftMenu, final RelativeLayout rel, final TextView email, final TextView user) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Mine tjenster");
        dialog.setContentView(R.layout.dialog_user_new);

        // Copies the window's current attributes and sets width and height to wrap content; lp is
        // applied at the end, after dialog.show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final RelativeLayout linCancelLD = (RelativeLayout) dialog.findViewById(R.id.linCancelLD);
        final RelativeLayout linMyReadingListDialog = (RelativeLayout) dialog.findViewById(R.id.linMyReadingListDialog);
        final RelativeLayout relMyPushDialog2 = (RelativeLayout) dialog.findViewById(R.id.relMyPushDialog2);
        final View relLogoutDialog = dialog.findViewById(R.id.relLogoutDialog);
        final RelativeLayout relMyPageDialog = (RelativeLayout) dialog.findViewById(R.id.relMyPageDialog);

        final ParseJSONLinks links = new ParseJSONLinks();
        // The links are loaded once, when the dialog opens, and every row's click reads its URL
        // from this same object.
        links.setLinksJSON(context);
        linCancelLD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        linMyReadingListDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = links.getReadinglist();
                // Store keeps its values in static fields, so this new instance shares the last
                // URL and web flipper with the rest of the app.
                new Store().setLastURL(url);
                new Store().getWebFlipper().switchToHomeView();
                new WebViewController().getFrontpageWebView().loadUrl(url);

                // Each of the three link rows ends the same way: the drawer closes first, then the
                // dialog is dismissed.
                drawer.closeDrawer(linLeftMenu);
                dialog.dismiss();
            }
        });

        relMyPushDialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = links.getNotication();
                new Store().setLastURL(url);
                new Store().getWebFlipper().switchToHomeView();
                new WebViewController().getFrontpageWebView().loadUrl(url);

                drawer.closeDrawer(linLeftMenu);
                dialog.dismiss();
            }
        });

        relMyPageDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = links.getProfile();
                new Store().setLastURL(url);
                new Store().getWebFlipper().switchToHomeView();
                new WebViewController().getFrontpageWebView().loadUrl(url);

                drawer.closeDrawer(linLeftMenu);
                dialog.dismiss();
            }
        });

        relLogoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole logout runs in one try block, so an exception at any step skips the
                // steps after it, including dismissing the dialog.
                try{
                    GoogleCloudMessaging gcm;
                    gcm = GoogleCloudMessaging.getInstance(new Store().getActivityContext());

                    Context mainContext = new Store().getActivityContext();

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainContext);
                    // A stored token is reused; gcm.register is called only when none is stored,
                    // and a failed registration leaves regId empty.
                    String regId = prefs.getString("regId", "");
                    if (regId.equals("")) {
                        try {
                            regId = gcm.register("YOUR_GCM_SENDER_ID");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // rel is made visible before the network request, and this handler does not
                    // hide it again.
                    rel.setVisibility(View.VISIBLE);
                    // The register request is sent only with a non-empty token; platform and
                    // channel come from Store's fixed strings.
                    if(!regId.equals("")) {
                        String strReg = "http://lisa.newsapp.example/pushwagner/register.php?platform=" + new Store().getPlatform() + "&channel=" + new Store().getChannel() + "&token=" + regId;
                        SPiDInfo contentJSON = new SPiDInfo();
                        contentJSON.getWebReq(strReg);
                    }
                    // The logout and field clearing run whether or not a token was found.
                    new Main().logOut();
                    user.setText("");
                    email.setText("");
                    Toast.makeText(context, "Du er nå logget ut",
                        Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }catch(Exception e){

                }
            }
        });

        // The size in lp is set on the window after the dialog is shown.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
