/*
 * Shows a screen with two buttons that each open another alert screen, but only after a
 * connectivity check, plus a back image that finishes the activity. While resumed, the activity
 * registers itself with MyApplication as the connectivity listener, so losing the network shows a
 * snackbar. It unregisters in onPause.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanFunctions;
import com.welveza.skill.snd.Common.MyApplication;
import com.welveza.skill.snd.Connection.ConnectivityReceiver;

public class ActivityMobileRegistration extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
        private Activity activity;
        private Button btn_gamesAlert,btn_fvrt_no_Alert;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_registration);
        activity = ActivityMobileRegistration.this;
        btn_gamesAlert =(Button) findViewById(R.id.btn_game_alert);
        btn_fvrt_no_Alert = (Button) findViewById(R.id.btn_fvt_no);
        ImageView iv_back = (ImageView) findViewById(R.id.img_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_gamesAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noConnection shows its own dialog when offline, so the click just returns and no
                // screen is opened.
                if (noConnection()) {
                    return;
                } else {
                    Intent intent = new Intent(activity, ActivityGamesAlert.class);
                    startActivity(intent);
                }
            }
        });

        btn_fvrt_no_Alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noConnection()) {
                    return;
                } else {
                    Intent intent = new Intent(activity, ActivityFavouriteNumAlert.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Called through MyApplication only while this activity is registered, between onResume and
     * onPause. Regaining the connection shows nothing.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            showSnack();
        }
    }

    private void showSnack() {
        // The snackbar is anchored to the favourite-number button, which onCreate has already
        // found before the listener is registered in onResume.
        Snackbar snackbar = Snackbar.make(btn_fvrt_no_Alert, "You seem to be offline.\nCheck your Internet Settings.", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Returns true and shows a Network Connectivity dialog when ConnectivityReceiver reports no
     * connection. Otherwise it returns false without touching the UI.
     */
    private boolean noConnection(){
        if(!ConnectivityReceiver.isConnected()){
            CommanFunctions.showDialog("You seem to be offline.\nCheck your Internet Settings.",activity,"Network Connectivity",false);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        // The listener is cleared before super.onPause, so connectivity callbacks reach this
        // activity only while it is in the foreground.
        MyApplication.getInstance().setConnectivityListener(null);
        super.onPause();
    }
}
