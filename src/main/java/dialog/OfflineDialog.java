/*
 * Shows a blocking offline notice and recovers once a connection is back. One static Dialog is
 * shared by all instances, so setDialog must run before showOfflineDialog or getDialog. Showing
 * the notice hides both web views. "Try again" rechecks the connection and does nothing while
 * offline. Once online, it reloads the menu, restores the page shown by the flipper, makes both
 * views visible again and dismisses.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ViewFlipper;

import collection.InternetConnection;
import collection.Store;

import menu.JsonMenuTask;

import no.obvazo.app.R;

public class OfflineDialog {

	/**
	 * This is static, so every call to setDialog replaces the single dialog for all instances.
	 */
	private static Dialog dialog;

	public void setDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void showOfflineDialog(final Context context,
			final WebView webFrontPage, final Button btnRefreshTop,final String urlFrontPage,final WebView webArticle,final ViewFlipper viewFlipperWeb,final InternetConnection clsInternet) {
		webFrontPage.setVisibility(View.INVISIBLE);
		webArticle.setVisibility(View.INVISIBLE);
		// Because the dialog can't be cancelled, a successful retry is the only way it closes.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_offline);
		Button btnTryAgain = (Button) dialog.findViewById(R.id.btnTryAgain);
		btnTryAgain.setTypeface(Store.getTypeface());
		btnTryAgain
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clsInternet.setInternet(context);
						if(clsInternet.isConnected()){
							new Store().setFromWidget(true);
							new JsonMenuTask(context).execute(0);
							
							if(btnRefreshTop!=null)
								btnRefreshTop.setVisibility(View.VISIBLE);

							// Child 0 reloads the front page. Child 1 reloads the last URL into
							// the article view unless it equals the front page. Child 2 reloads
							// nothing.
							if (viewFlipperWeb.getDisplayedChild() == 0) {
								new Store().setLastURL(urlFrontPage);
								webFrontPage.loadUrl(urlFrontPage);
							} else if (viewFlipperWeb.getDisplayedChild() == 1) {
								if (!new Store().getLastURL().equals(new Store().getFrontPage())) {
									webArticle.loadUrl(new Store().getLastURL());
								}
							} else if (viewFlipperWeb.getDisplayedChild() == 2) {
							}
							webFrontPage.setVisibility(View.VISIBLE);
							webArticle.setVisibility(View.VISIBLE);
							dialog.dismiss();	
						}
												
					}
				});
		dialog.show();
	}

}
