/*
 * Shows a single location-problem dialog over an otherwise empty activity, chosen from the
 * "address" and "message" extras of the launching intent. onCreate picks the text and the variant,
 * and showDialog builds the dialog and keeps it in alertDialog so that onDestroy can dismiss it.
 * Each dialog button finishes the activity, and the back key is swallowed, so a dialog button is
 * the only way out.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class NotifyMessage extends Activity {

    Button btn_ok;
    TextView tv;
    private Dialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_loc_message);
        Bundle bundle = getIntent().getExtras();
        String bundleAddress = bundle.getString("address");
        String bundleMsg = bundle.getString("message");

        // An address of "NOT PROVIDED" selects the variant with the settings link. Any other
        // address shows the given message, or the default invalid-location text when the message
        // is null or empty.
        if (bundleAddress.equals("NOT PROVIDED")) {
            showDialog(getResources().getString(R.string.txt_gps_not_enable), NotifyMessage.this, "Location Problem", false);
        } else {
            if (bundleMsg != null && !bundleMsg.isEmpty()){
                showDialog(bundleMsg, NotifyMessage.this, "Location Problem", true);
            }else {
                showDialog(getResources().getString(R.string.txt_location_not_valid), NotifyMessage.this, "Location Problem", true);
            }
        }
    }

    /**
     * When show_pop_i_img is true, the OK button and alert image stay and the settings link and
     * GPS image are hidden. When it is false it is the reverse, so the user can leave only through
     * the settings link.
     */
    private void showDialog(String msg, final Activity activity, String title, Boolean show_pop_i_img) {

        if (activity == null) return;

        final Dialog dialog = new Dialog(activity);
        alertDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Turning off both back-key cancel and outside-touch cancel means the dialog closes only
        // through its own buttons.
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.layout_location_alert);

        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_content);

        ImageView img_gps;
        ImageView popupAlertImg = (ImageView) dialog.findViewById(R.id.img_alert);
        img_gps = (ImageView) dialog.findViewById(R.id.img_gps);

        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        TextView tv_settings = (TextView) dialog.findViewById(R.id.txt_settings);

        tv_msg.setText(msg);
        if (show_pop_i_img){
            tv_settings.setVisibility(View.GONE);
            img_gps.setVisibility(View.GONE);
        }else{
            popupAlertImg.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NotifyMessage.this.finish();
            }
        });
        tv_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the system location-source settings screen, and finishing here removes
                // this activity so it does not stay behind the settings.
                Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(viewIntent);
                NotifyMessage.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity is destroyed, so it does not
        // outlive the window it was attached to.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    }
}
