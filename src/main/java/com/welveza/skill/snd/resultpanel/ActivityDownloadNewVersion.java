/*
 * Tells the user that a new app version is available and offers one download button. The intent
 * supplies the message and a download option. When the option is FTP, the button asks
 * UpdateService to fetch the APK for NavigationActivity.newAppVersionCode from a server URL. Any
 * other option opens the app's store listing. While the screen is resumed, it registers with
 * MyApplication for connectivity changes and shows a snackbar when the device goes offline.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;

public class ActivityDownloadNewVersion extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private Button btnDownlaod;
    /**
     * The base is read from the server.url system property, with a fallback default, and ends with
     * a slash. Version code 42 therefore yields the base followed by 42.apk.
     */
    public static String DOWNLOAD_FTP_URL =  System.getProperty("server.url", "http://203.0.113.10:4000") + "/androidpos/commonpos/AppUpdateFTP/";
    private String message;
    private TextView version;
    private ImageView imgDonloadHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        message = getIntent().getStringExtra("DOWNLOAD_MSG");
        // getExtras() is used directly, so this line expects the launching intent to carry extras.
        // A missing DOWNLOAD_OPTION becomes an empty string and takes the store branch.
        final String DOWNLOAD_OPTION = getIntent().getExtras().getString("DOWNLOAD_OPTION","");

        setContentView(R.layout.activity_downloadnewversion);
        // Must run after setContentView and before version is used, since it resolves the views
        // from the inflated layout.
        getControlRef();

        version.setText(message);

        if(DOWNLOAD_OPTION.equalsIgnoreCase("FTP"))
        {
            imgDonloadHeader.setImageResource(R.mipmap.ic_launcher);
        }

        btnDownlaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DOWNLOAD_OPTION.equalsIgnoreCase("FTP"))
                {
                    version.setText("Please wait while we download update. We will notify you on successful update.");
                    updateAppFromFTP();
                }
                else {
                    Uri uri = Uri.parse("market://details?id=" + ActivityDownloadNewVersion.this.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen off the back stack once the user leaves
                    // it.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + ActivityDownloadNewVersion.this.getPackageName())));
                    }
                }
            }
        });
    }

    private void getControlRef() {
        btnDownlaod = findViewById(R.id.btnDownload);
        version = findViewById(R.id.version_message);
        imgDonloadHeader = findViewById(R.id.imgDonloadHeader);
    }

    // Register for connectivity changes while this screen is visible
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so that connectivity callbacks stop reaching this screen
        // while it is paused.
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(!isConnected){
            showSnack();
        }
    }

    private void showSnack() {
        Snackbar snack = Snackbar.make(findViewById(R.id.btnDownload),"You seem to be offline.\nCheck your Internet Settings." , Snackbar.LENGTH_LONG);
        View sbView = snack.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snack.show();
    }

    private void updateAppFromFTP()
    {
        String data = ActivityDownloadNewVersion.
                DOWNLOAD_FTP_URL + String.valueOf(NavigationActivity.newAppVersionCode) + ".apk" ;

        try
        {
            // Any exception while building the update request is caught and replaces the waiting
            // message with a retry notice.
            UpdateService.Builder.create(data).build(ActivityDownloadNewVersion.this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            version.setText("Unable to start the update download. Please try again later.");
        }
    }

}
