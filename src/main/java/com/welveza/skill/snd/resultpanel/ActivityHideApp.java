package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.skill.snd.Common.CommanVar;

/**
 * "Hide your app": removes the launcher icon by disabling the app's launcher activity. Dialling
 * HIDE_APP_DIAL_CODE brings it back: OutgoingCallReceiver sees the outgoing call (which is why
 * NavigationActivity asks for PROCESS_OUTGOING_CALLS first), drops the call, enables the launcher
 * activity again and opens it.
 */
public class ActivityHideApp extends Activity implements View.OnClickListener {

    public static final String HIDE_APP_DIAL_CODE = "**1234";
    /**
     * Preference (in CommanVar.PREFS_NAME) holding the class name of the disabled launcher
     * activity while the app is hidden.
     */
    private static final String PREF_HIDDEN_LAUNCHER = "hidden_launcher";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_app);
        TextView tvInfo = (TextView) findViewById(R.id.tv_hide_app_info);
        tvInfo.setText(getResources().getString(R.string.txt_hide_app_info, HIDE_APP_DIAL_CODE));
        Button btnHide = (Button) findViewById(R.id.btn_hide_app);
        Button btnCancel = (Button) findViewById(R.id.btn_hide_cancel);
        btnHide.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hide_app:
                hideApp();
                finish();
                break;
            case R.id.btn_hide_cancel:
                finish();
                break;
        }
    }

    private void hideApp() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        ComponentName launcher = launchIntent.getComponent();
        SharedPreferences settings = getSharedPreferences(CommanVar.PREFS_NAME, MODE_PRIVATE);
        settings.edit().putString(PREF_HIDDEN_LAUNCHER, launcher.getClassName()).apply();
        getPackageManager().setComponentEnabledSetting(launcher,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Toast.makeText(this, getResources().getString(R.string.txt_hide_app_done, HIDE_APP_DIAL_CODE), Toast.LENGTH_LONG).show();
    }

    /**
     * Listens for android.intent.action.NEW_OUTGOING_CALL. Only the dial code is acted on; every
     * other call goes through untouched.
     */
    public static class OutgoingCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (number == null || !number.trim().equals(HIDE_APP_DIAL_CODE)) {
                return;
            }
            // The code is not a real number, so the call itself is dropped.
            setResultData(null);
            SharedPreferences settings = context.getSharedPreferences(CommanVar.PREFS_NAME, Context.MODE_PRIVATE);
            String launcherClass = settings.getString(PREF_HIDDEN_LAUNCHER, "");
            if (launcherClass.isEmpty()) {
                return;
            }
            ComponentName launcher = new ComponentName(context.getPackageName(), launcherClass);
            context.getPackageManager().setComponentEnabledSetting(launcher,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            settings.edit().remove(PREF_HIDDEN_LAUNCHER).apply();

            Intent open = new Intent();
            open.setComponent(launcher);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }
}
