/*
 * Builds the settings screen. It binds the large-text, push-alert and weather checkboxes to their
 * stored values, and wires rows and buttons that show an explanatory toast, open a dialog or open
 * a page. Stored state lives in two places that the code keeps in step: an SQLiteAdapter holds the
 * push and text-size flags, and the default SharedPreferences hold nyhetsvarsel, nyhetsvarselvib
 * and canUseGps. In-app pages are opened by recording the URL in Store, finishing this activity
 * with a slide transition, and then driving the web flipper and web views reached through Store
 * and WebViewController.
 */
package no.obvazo.app;

import JSON.ParseJSONLinks;

import SQLite.SQLiteAdapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import collection.InternetConnection;
import collection.Store;
import collection.WebViewController;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.spid.android.sdk.SPiDClient;

import notification.PushWagner;

import spid.SPiDInfo;

import tips.TipsDialog;

public class SettingsActivity extends BaseActivitySettings
{
    public static ExpandableListView expListView;
    /**
     * Set once in onCreate to the same adapter the listeners capture, so that onDestroy can close
     * it.
     */
    private SQLiteAdapter sqlAdapter;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.out.println("INIT SETTINGS 1");
        final CheckBox cxbText = (CheckBox) findViewById( R.id.cxbSkriftStor);
        final CheckBox cxbPush = (CheckBox) findViewById( R.id.cxbPush);
        final CheckBox cxbWeather = (CheckBox) findViewById( R.id.cxbWeather);
        int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        cxbText.setButtonDrawable(id);
        cxbPush.setButtonDrawable(id);
        cxbWeather.setButtonDrawable(id);
        System.out.println("INIT SETTINGS 2");

        // The adapter is opened once here and captured by the push and text-size listeners, so it
        // is still used after onCreate returns. onDestroy closes it.
        final SQLiteAdapter SQLiteAdapter1 = new SQLiteAdapter(this);
        SQLiteAdapter1.openToRead();
        sqlAdapter = SQLiteAdapter1;
        int intTextSize = SQLiteAdapter1.getTextSize();
        if ( intTextSize == 0 )
            cxbText.setChecked(false);
        else if ( intTextSize == 1 )
            cxbText.setChecked(true);

        final LinearLayout linContainer = (LinearLayout) findViewById( R.id.linSPiDContainer);
        // btn and the click listener below refer to the same view, looked up twice by the same id.
        final TextView btn = (TextView) findViewById(R.id.btnOpenGooglePlusPage);
        btn.setTypeface(Store.getTypeface());
        findViewById(R.id.btnOpenGooglePlusPage).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                    // Prefer the Google+ app, fall back to the browser
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://plus.google.com/communities/110866896866888431550"));
                    // Restricting the intent to one package makes resolveActivity return null when
                    // that app is not installed. That null is what selects the browser branch.
                    intent.setPackage("com.google.android.apps.plus");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        // This intent carries no package, so any activity that accepts a browsable
                        // VIEW of the URL can handle it.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://plus.google.com/communities/110866896866888431550"));
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(browserIntent);

                    }
            }
        });

        final ParseJSONLinks clsGooglePlusML = new ParseJSONLinks();

        // The account row listener, the email line and the container's visibility are set only for
        // an authorized SPiD session. Otherwise linContainer keeps whatever visibility the layout
        // gives it.
        if ( SPiDClient.getInstance().isAuthorized() )
        {
            findViewById( R.id.linLoginRip).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The Handler is created on the UI thread inside onClick, so the runnable runs
                    // on the main looper 200 ms after the tap.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The runnable records the account URL in Store, finishes this
                            // activity and loads the page into the front-page web view with the
                            // home view shown. It then records the URL and finishes once more. The
                            // last steps leave the flipper on the article view with the same page
                            // loading in the article web view.
                            String url ="https://payment.example/account/summary";
                                Store.setLoadSection(true);

                                new Store().setLastURL(url);
                                finish();
                                overridePendingTransition(R.anim.wslideleftback, R.anim.slideoutright);
                                new WebViewController().getFrontpageWebView().loadUrl("https://payment.example/account/summary");
                                new Store().getWebFlipper().switchToHomeView();

                                new Store().setLastURL(url);
                                finish();
                                overridePendingTransition(R.anim.wslideleftback, R.anim.slideoutright);

                            // These last three steps decide what is finally on screen. The article
                            // view is switched in before its web view is given the URL.
                            Store.setLoadSection(true);
                            new Store().getWebFlipper().switchToArticleView();
                            new WebViewController().getArticleWebView(false).loadUrl("https://payment.example/account/summary");

                        }
                    }, 200);

                }
            });

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);


            final TextView txtEmail = (TextView) findViewById( R.id.txtLoginMail);
            final TextView txtMyUser = (TextView) findViewById( R.id.txtLoginMyUser);
            txtEmail.setTypeface(Store.getTypeface());
            txtMyUser.setTypeface(Store.getTypeface());

            // The email TextView is handed to SPiDInfo, which the code relies on to put the
            // logged-in address there.
            SPiDInfo clsSPiDInfo = new SPiDInfo();
            clsSPiDInfo.getEmail(txtEmail);
            linContainer.setVisibility(View.VISIBLE);

        }
        System.out.println("INIT SETTINGS 3");

        findViewById( R.id.weatherSettingsRip).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast toast = Toast.makeText( SettingsActivity.this, "Viser dagens vær i venstremenyen.\nDu må også tillate geolokasjon i telefonens innstillinger", Toast.LENGTH_LONG);
                toast.show();


            }
        });

        findViewById( R.id.txtCacheDesc).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast toast = Toast.makeText( SettingsActivity.this, "Lagrer nyhetene til offline lesing. Artikler du leser vil også lagres. Merk: Dette vil kreve litt minneplass på din telefon.", Toast.LENGTH_LONG);
                toast.show();

            }
        });
        findViewById( R.id.textSizeSettingsRip).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast toast = Toast.makeText( SettingsActivity.this, "Vis normal eller stor skriftstørrelse på forside, seksjonssidene og artiklene", Toast.LENGTH_LONG);
                toast.show();
            }
        });
        final Button btnFeedback = (Button) findViewById(R.id.btnTilbakemelding);
        btnFeedback.setTypeface(Store.getTypeface());
        btnFeedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new TipsDialog().openTipsDialog(SettingsActivity.this, 1);
            }
        });

        final Button btnContactCustomerService = (Button) findViewById(R.id.btnContactCustomerService);
        btnContactCustomerService.setTypeface(Store.getTypeface());
        btnContactCustomerService.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new TipsDialog().openTipsDialog(SettingsActivity.this, 2);
            }
        });

        try
        {
            TextView txtAppV = (TextView) findViewById(R.id.txtAppVersion);
            // getPackageInfo for the app's own package name can still throw a checked exception.
            // If it does, the catch below leaves the version text as the layout set it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = "Appversjon: " + pInfo.versionName;
            txtAppV.setText(version);
        }
        catch(Exception ex){}

        final ParseJSONLinks clsRightML = new ParseJSONLinks();

        MaterialRippleLayout[] rightLins = new MaterialRippleLayout[9];
        rightLins[0] = (MaterialRippleLayout) findViewById(R.id.linBuyAbRip);
        rightLins[1] = (MaterialRippleLayout) findViewById(R.id.linCustomerServiceRip);
        rightLins[2] = (MaterialRippleLayout) findViewById(R.id.linACardRip);
        rightLins[3] = (MaterialRippleLayout) findViewById(R.id.linAdsMobileRip);
        rightLins[4] = (MaterialRippleLayout) findViewById(R.id.linReadTodayPaperRip);
        rightLins[5] = (MaterialRippleLayout) findViewById(R.id.linAboutAppRip);
        rightLins[6] = (MaterialRippleLayout) findViewById(R.id.linSettingsHelpRip);
        rightLins[7] = (MaterialRippleLayout) findViewById(R.id.linSettingsPrivacyRip);
        rightLins[8] = (MaterialRippleLayout) findViewById(R.id.linSettingsPrivacyAppRip);

        for ( int e=0; e<rightLins.length; e++ )
        {
            // A final copy of the loop counter is needed because the anonymous listener captures
            // it. Each listener therefore keeps its own index from 0 to 8.
            final int e1 = e;

            rightLins[e].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            InternetConnection clsInternet = new InternetConnection();
                            clsInternet.setInternet(SettingsActivity.this);
                            if ( new InternetConnection().isConnected() )
                            {
                                String url ="";

                                clsRightML.setLinksJSON(SettingsActivity.this);
                                // Every index from 0 to 8 is assigned a URL, so url never stays
                                // empty for these rows. Indices 5, 6 and 7 all map to the same
                                // page.
                                if (e1==0)
                                    url = "https://kundeportal.example/abonnement/avis/";
                                else if ( e1==1 )
                                    url = "https://kundeportal.example/hjelp/";
                                else if ( e1==2 )
                                    url = "https://kundeportal.example/fordeler/";
                                else if ( e1==3 )
                                    url = "http://bedrift.example/";
                                else if ( e1==4 )
                                    url = "http://eavis.example/avis";
                                else if ( e1==5 )
                                    url = "http://mm.example/projects/mobil/appsettings/about_app_android.php";
                                else if ( e1==6 )
                                    url = "http://mm.example/projects/mobil/appsettings/about_app_android.php";
                               else if ( e1==7 )
                                    url = "http://mm.example/projects/mobil/appsettings/about_app_android.php";
                                else if ( e1==8 )
                                    url = "https://kundeportal.example/personvern/";

                                // The e-paper opens outside the app
                                if ( e1==4 )
                                {
                                    try
                                    {
                                        // The VIEW intent names no package, so the system picks
                                        // the handler. If there is none, ActivityNotFoundException
                                        // is caught and only printed, and this activity stays
                                        // open.
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        SettingsActivity.this.startActivity(i);
                                    }
                                    catch(ActivityNotFoundException ex)
                                    {
                                        System.out.println("FEIL " + ex);
                                    }
                                }
                                else
                                {
                                    // The URL is stored in Store before finishing. The flipper is
                                    // then switched to the article view before the URL is loaded,
                                    // the same order the account row uses.
                                    new Store().setLastURL(url);
                                    finish();
                                    overridePendingTransition(R.anim.wslideleftback, R.anim.slideoutright);

                                        Store.setLoadSection(true);
                                        new Store().getWebFlipper().switchToArticleView();
                                        new WebViewController().getArticleWebView(false).loadUrl(url);
                                }
                            }
                            else
                            {
                                Toast toast = Toast.makeText(SettingsActivity.this, "Finner ikke internett", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }, 210);

                }
            });
        }

        int ln = 13;
        TextView[] txts = new TextView[ln];
        txts[0] = (TextView) findViewById( R.id.txtPushmelding);
        txts[1] = (TextView) findViewById( R.id.txtSkriftStor);
        txts[2] = (TextView) findViewById( R.id.txtService);
        txts[3] = (TextView) findViewById( R.id.txtBuyAb);
        txts[4] = (TextView) findViewById( R.id.txtCustomerService);
        txts[5] = (TextView) findViewById( R.id.txtACard);
        txts[6] = (TextView) findViewById( R.id.txtAnnonserMobile);
        txts[7] = (TextView) findViewById( R.id.txtReadTodayPaper);
        txts[8] = (TextView) findViewById( R.id.txtAboutApp);
        txts[9] = (TextView) findViewById( R.id.txtSettingsWeather);
        txts[10] = (TextView) findViewById( R.id.txtSettingsHelp);
        txts[11] = (TextView) findViewById( R.id.txtSettingsPrivacy);
        txts[12] = (TextView) findViewById( R.id.txtSettingsPrivacyApp);
        System.out.println("INIT SETTINGS 4");
        for ( int x=0; x<ln; x++ )
            txts[x].setTypeface(Store.getTypeface());

        // This editor is shared by the startup sync further down and by the push and weather
        // listeners. Each put is followed by commit, so every write is flushed to disk before the
        // next step.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sp.edit();

        final TextView txtService = (TextView) findViewById(R.id.txtService);
        txtService.setTypeface(Store.getTypeface(), Typeface.BOLD);

        final TextView txtInstillinger = (TextView) findViewById(R.id.txtInstillinger);
        txtInstillinger.setTypeface(Store.getTypeface(), Typeface.BOLD);

        final InternetConnection clsInternet = new InternetConnection();

        // A tap reaches the database and preferences only while online. When offline, a toast is
        // shown, and the box keeps the state the tap gave it with nothing stored.
        cxbPush.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clsInternet.setInternet(SettingsActivity.this);
                if ( clsInternet.isConnected() )
                {
                    if ( cxbPush.isChecked() )
                    {
                        // Registration is sent only when the database says push is off. If push is
                        // already 1, the code goes straight to writing the enabled flags below.
                        int push = SQLiteAdapter1.getPush();
                        if ( push == 0 )
                        {
                            try
                            {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( new Store().getActivityContext() );
                                // The token is reused from the regIdNew preference when present.
                                // An empty string there means none is stored, so a new one is
                                // fetched from InstanceID and saved back before it is sent.
                                String regidNew = sharedPreferences.getString("regIdNew", "");
                                if ( regidNew.equals(""))
                                {
                                    InstanceID instanceID = InstanceID.getInstance(new Store().getActivityContext() );
                                    regidNew = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                                }
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("regIdNew" + "", regidNew);
                                editor.commit();

                                // The second argument to sendPushwagner is true only for an
                                // authorized session whose access token is not a client token.
                                // Otherwise false is sent.
                                if ( SPiDClient.getInstance().isAuthorized() && !SPiDClient.getInstance().getAccessToken().isClientToken() )
                                {
                                    new PushWagner().sendPushwagner(regidNew, true, new Store().getActivityContext());
                                }
                                else
                                    new PushWagner().sendPushwagner(regidNew, false, new Store().getActivityContext());
                            }
                            catch (Exception ex)
                            {
                                // Not registered, so push stays off.
                                cxbPush.setChecked(false);
                                return;
                            }
                        }

                        // This runs only once the registration above was sent, or when push was
                        // already on.
                        SQLiteAdapter1.updatePush(1);
                        editor.putBoolean("nyhetsvarsel", true);
                        editor.commit();
                        editor.putBoolean("nyhetsvarselvib", true);
                        editor.commit();
                    }
                    else
                    {
                        // The same registration steps run when the box is cleared, but only if the
                        // database still says push is 1.
                        int push = SQLiteAdapter1.getPush();
                        if ( push == 1 )
                        {
                        try
                        {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( new Store().getActivityContext() );
                            String regidNew = sharedPreferences.getString("regIdNew", "");
                            if ( regidNew.equals(""))
                            {
                                InstanceID instanceID = InstanceID.getInstance(new Store().getActivityContext() );
                                regidNew = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                            }
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("regIdNew" + "", regidNew);
                            editor.commit();

                            if ( SPiDClient.getInstance().isAuthorized() && !SPiDClient.getInstance().getAccessToken().isClientToken() )
                                new PushWagner().sendPushwagner(regidNew, true, new Store().getActivityContext());
                            else
                                new PushWagner().sendPushwagner(regidNew, false, new Store().getActivityContext());
                        }
                        catch (Exception ex)
                        {
                            // Not unregistered, so push stays on.
                            cxbPush.setChecked(true);
                            return;
                        }
                    }

                        // On turning off, the preferences are cleared before the database flag. On
                        // turning on, the database is updated first. Either way, both end in
                        // agreement.
                        editor.putBoolean("nyhetsvarsel", false);
                        editor.commit();
                        editor.putBoolean("nyhetsvarselvib", false);
                        editor.commit();
                        SQLiteAdapter1.updatePush(0);
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(SettingsActivity.this, "Finner ikke internett", Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });


        // At startup the database push flag decides the checkbox and nyhetsvarsel. For example,
        // push 1 with nyhetsvarsel false checks the box and writes true. Any value other than 0 or
        // 1 leaves both untouched.
        int push = SQLiteAdapter1.getPush();

        if ( push == 1 )
        {
            cxbPush.setChecked(true);
            if (!sp.getBoolean("nyhetsvarsel", false))
            {
                editor.putBoolean("nyhetsvarsel", true);
                editor.commit();
            }
        }
        else if ( push == 0 )
        {
            cxbPush.setChecked(false);
            if (sp.getBoolean("nyhetsvarsel", false))
            {
                editor.putBoolean("nyhetsvarsel", false);
                editor.commit();
            }
        }

        // canUseGps, which defaults to false when absent, sets the weather checkbox. The nested
        // checks only write when the stored value differs from the value just read.
        Boolean canUseGps = sp.getBoolean("canUseGps", false);

        if ( canUseGps )
        {
            cxbWeather.setChecked(true);
            if (!sp.getBoolean("canUseGps", false))
            {
                editor.putBoolean("canUseGps", true);
                editor.commit();
            }
        }
        else
        {
            cxbWeather.setChecked(false);
            if (sp.getBoolean("canUseGps", false))
            {
                editor.putBoolean("canUseGps", false);
                editor.commit();
            }
        }

        System.out.println("INIT SETTINGS 10");

        RelativeLayout linCloseSettings = (RelativeLayout) findViewById(R.id.linCloseSettings);
        linCloseSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // setNotReload(true) is set before finishing, the same way the back key path does
                // it.
                new Store().setNotReload(true);
                finish();
                overridePendingTransition(R.anim.wslideleftback, R.anim.slideoutright);
            }
        });

        final CheckBox cxbTextSize = (CheckBox) findViewById( R.id.cxbSkriftStor);
        cxbTextSize.setButtonDrawable(id);
        cxbTextSize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( cxbTextSize.isChecked() )
                    SQLiteAdapter1.updateTextSize(1) ;
                else
                    SQLiteAdapter1.updateTextSize(0) ;
            }
        });

        // The weather checkbox writes canUseGps straight to preferences, the same key that
        // onFirstStart seeds by API level. It needs no connection and does not touch the database.
        cxbWeather.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( cxbWeather.isChecked() )
                {
                    editor.putBoolean("canUseGps", true);
                    editor.commit();
                }
                else
                {
                    editor.putBoolean("canUseGps", false);
                    editor.commit();
                }
            }
        });


        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
        }

    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The adapter is closed after super.onDestroy. It was opened in onCreate and is shared by
        // the push and text-size listeners.
        sqlAdapter.close();
    }

    public void setMenuItems()
    {
    }



    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sets the no-reload flag, starts a fade-out with the top banner colour on
        // linCloseAnimation, and then finishes with the same slide transition as the close button.
        // Returning true keeps the default back handling from also running.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            new Store().setNotReload(true);

            Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            animation1.setFillAfter(true);
            animation1.setFillEnabled(true);
            LinearLayout lin = (LinearLayout) findViewById(R.id.linCloseAnimation);
            lin.setBackgroundColor(getResources().getColor(R.color.topbannerbuttons));
            lin.startAnimation(animation1);

            finish();
            overridePendingTransition(R.anim.wslideleftback, R.anim.slideoutright);

            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_HOME)) {

            // The home key is consumed here
            return true;
        }

        // Keys other than back and home go to the default handling.
        return super.onKeyDown(keyCode, event);
    }



}
