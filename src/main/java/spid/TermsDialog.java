/*
 * Shows a full-screen dialog and fills its WebView with terms of use fetched asynchronously from
 * the API. aapneTermsDialog sets the layout and starts getTermsOfUse before showing the dialog.
 * The request's callback looks up the progress bar and WebView inside that same dialog, hides the
 * bar, and loads the returned terms wrapped in a fixed stylesheet. If the request fails or the
 * JSON lacks the expected keys, a toast is shown and the progress bar is left in place.
 */
package spid;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.spid.android.sdk.SPiDClient;
import com.spid.android.sdk.listener.SPiDRequestListener;
import com.spid.android.sdk.request.SPiDApiGetRequest;
import com.spid.android.sdk.request.SPiDRequest;
import com.spid.android.sdk.response.SPiDResponse;

import no.obvazo.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsDialog {

	private Dialog dialog = null;
	public static TextView txtTipsValgt;

	public void aapneTermsDialog(Context context) {

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_terms);

		// The request needs setContentView to have run first, because its callback finds its views
		// through this dialog.
		getTermsOfUse(context, dialog);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		Button dismissButton = (Button) dialog.findViewById(R.id.dialog_terms_button_dismiss);
		dismissButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		// The full-width and full-height parameters are put on the window after show(), once the
		// window is in place.
		dialog.getWindow().setAttributes(lp);

		
	}

	private void getTermsOfUse(final Context context,final Dialog dialog) {

		// The terms request is scoped by the client id taken from the SPiDClient configuration.
		String query = "/terms?client_id=" + SPiDClient.getInstance().getConfig().getClientID();
		SPiDRequest request = new SPiDApiGetRequest(query, new SPiDRequestListener() {

			@Override
			public void onComplete(SPiDResponse spidResponse) {
				String terms;
				try {

					// The response is expected to look like {"data": {"terms": "..."}}. A missing
					// key throws JSONException, so the method returns early and the WebView is
					// never made visible.
					JSONObject json = spidResponse.getJsonObject();
					
					json = json.getJSONObject("data");
					terms = json.getString("terms");       
					
				} catch (JSONException e) {
					System.out.println(e);
					Toast.makeText(context, "Unable to load terms of use", Toast.LENGTH_LONG).show();
					return;
				}

				Animation animFadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
				ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.dialog_terms_progressbar);
				// A fade-out animation is attached to the progress bar and its visibility is set
				// to GONE, so the bar gives way to the content.
				progressBar.setAnimation(animFadeOut);
				progressBar.setVisibility(View.GONE);
				
				WebView webView = (WebView) dialog.findViewById(R.id.dialog_terms_webview);
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				// The terms string is placed unchanged inside the body. The CSS counter resets at
				// each h2 and counts each following h3, so an h2 followed by two h3 headings shows
				// them numbered 1 and 2.
				webView.loadData(
						"<html><head><style>\n" + 
						"body { text-align: left; color: #666; font-family: Helvetica, Arial, sans-serif; font-size: 13px; }\n" +
						"h2 { counter-reset:section; margin: 20px 0 10px 0; font-size: 14px; }\n" +
						"h3 { margin: 15px 0; font-size: 13px; }\n" +
						"h3:before { counter-increment:section; content: counter(section); margin: 0 10px 0 0; }\n" +
						"h4 { margin: 0; text-decoration: underline; font-weight: normal; font-size: 11px; }\n" +
						"p { margin: 0; padding: 0 0 10px 0; font-size: 11px; }\n" + 
						"span { font-size: 11px; }\n" +			
						"ul { margin: 0px 0 10px 25px; font-size: 11px; list-style: disc outside none; }\n" +
						"li { list-style: disc outside none; }\n" +			
						"a:link, a:visited { color: #666; text-decoration: none; }\n" +
						"a:hover {text-decoration: underline;}\n" +
						"</style></head><body>\n"+
						terms+
						"</body></html>\n",

						"text/html; charset=utf-8",
						"UTF-8"
				);
				// The WebView is made visible only after its content has been loaded.
				webView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onError(Exception exception) {
				// A network or API failure shows the same toast as a parse failure, and the dialog
				// stays open with its progress bar.
				Toast.makeText(context, "Unable to load terms of use", Toast.LENGTH_LONG).show();
			}

		});
		request.execute();
	}
}
