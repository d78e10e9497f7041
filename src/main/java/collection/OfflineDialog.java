/*
 * Shows a non-cancelable offline dialog over the hidden web views until a retry finds a
 * connection. setDialog must run first to create the Dialog, which sits in a static field shared
 * by all instances, and aapneOfflineDialog then fills and shows it. On a successful retry it
 * starts JsonMenuTask, reloads the page that matches the flipper's displayed child, shows the web
 * views again and dismisses the dialog.
 */
package collection;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import menu.JsonMenuTask;

import no.obvazo.app.R;

public class OfflineDialog {    //Offline sjekk
    /**
     * Static, so getDialog on any instance returns the dialog from the latest setDialog call.
     */
    private static Dialog dialog;

    public void setDialog(final Context context) {
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    public Dialog getDialog(){
        return dialog;
    }

    public void aapneOfflineDialog(final Context context, final WebView webFrontPage, final Button btnRefreshTop, final String urlFrontPage, final WebView webArticle, final ViewFlipper viewFlipperWeb, final InternetConnection clsInternet){
        webFrontPage.setVisibility(View.INVISIBLE);
        webArticle.setVisibility(View.INVISIBLE);
        // The back button cannot close the dialog; only a retry that finds a connection dismisses
        // it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_offline);

        final Button btnTryAgain = (Button) dialog.findViewById(R.id.btnTryAgain);
        btnTryAgain.setTypeface(new Store().getTypeface());

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each tap, before isConnected is read.
                clsInternet.setInternet(context);
                if(clsInternet.isConnected()){
                    new Store().setFromWidget(true);
                    new JsonMenuTask(context).execute(0);
                    if(null != btnRefreshTop){
                        btnRefreshTop.setVisibility(View.VISIBLE);
                    }
                    // Child 0 reloads the front page URL and records it as the last URL; child 1
                    // reloads the last URL unless it equals the front page; child 2 loads nothing.
                    if(viewFlipperWeb.getDisplayedChild() == 0){
                        new Store().setLastURL(urlFrontPage);
                        webFrontPage.loadUrl(urlFrontPage);
                    }else if(viewFlipperWeb.getDisplayedChild() == 1){
                        if(!new Store().getLastURL().equals(new Store().getFrontPage())){
                            webArticle.loadUrl(new Store().getLastURL());
                        }

                    }else if(viewFlipperWeb.getDisplayedChild() == 2){
                    }
                    webFrontPage.setVisibility(View.VISIBLE);
                    webArticle.setVisibility(View.VISIBLE);
                    dialog.dismiss();

                }else{
                    // Without a connection the dialog stays open and only a toast appears.
                    Toast.makeText(context, "Finner ikke internett",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }
}
