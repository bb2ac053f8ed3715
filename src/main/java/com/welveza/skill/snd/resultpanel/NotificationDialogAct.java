package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Opened from a push notification: shows the pushed "message" in a dialog titled with
 * "userMessage" (the app name when that is empty). The activity closes with the dialog.
 */
public class NotificationDialogAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String message = "";
        String userMessage = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            message = bundle.getString("message", "");
            userMessage = bundle.getString("userMessage", "");
        }
        if (userMessage.isEmpty()) {
            userMessage = getResources().getString(R.string.app_name);
        }
        showMessage(userMessage, message);
    }

    private void showMessage(String title, String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_dialog);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.txt_ok));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        // Back, an outside touch or OK all end here, and the activity goes with the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }
}
