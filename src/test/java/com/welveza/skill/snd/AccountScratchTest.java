package com.welveza.skill.snd;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class AccountScratchTest extends AppTest {
    static String get(String u) throws Exception {
        try (InputStream in = new URL(u).openStream()) { return new String(in.readAllBytes()); }
    }
    String mobile = "9876500009";
    @Before
    public void session() throws Exception {
        String base = "http://127.0.0.1:" + PORT + "/androidpos/Piyango/";
        get(base + "sendOTP_AndroidWallet.php?mobno=" + mobile + "&deviceId=x");
        get(base + "sendOTP_AndroidWallet.php?mobno1=" + mobile + "&otp=" + textAfter(mobile, "OTP is") + "&deviceId=x");
        CommanVar.connectionIP = "http://127.0.0.1:" + PORT;
        CommanVar.mainFolder = "Piyango";
        CommanVar.phpMainPath = "/androidpos/Piyango/wallet/";
        CommanVar.mobileNumber = mobile;
        CommanVar.mobileno = mobile;
        CommanVar.loginType = "ONLINE_WALLET";
        CommanVar.commonParameters.put("mobileno", mobile);
        CommanVar.commonParameters.put("userType", "ONLINE_WALLET");
    }
    <T extends Activity> T open(Class<T> c) { return Robolectric.buildActivity(c, new Intent().putExtra("key", "update")).setup().get(); }

    @Test public void changePass() {
        String pass = textAfter(mobile, "password is");
        ChangePasswordActivity cp = open(ChangePasswordActivity.class);
        ((EditText) cp.findViewById(R.id.old_password)).setText(pass);
        ((EditText) cp.findViewById(R.id.new_password)).setText("abc12");
        ((EditText) cp.findViewById(R.id.confirm_new_password)).setText("abc12");
        cp.findViewById(R.id.btn_result_submit).performClick();
        waitFor(() -> cp.isFinishing());
        System.out.println("SCRATCH toast " + ShadowToast.getTextOfLatestToast());
    }
    @Test public void forgetPin() {
        FogetPinActivity a = open(FogetPinActivity.class);
        ((EditText) a.findViewById(R.id.et_cashcard)).setText("1000200030005000");
        a.findViewById(R.id.btn_send).performClick();
        for (int i = 0; i < 50; i++) waitFor(() -> true);
        System.out.println("SCRATCH toast " + ShadowToast.getTextOfLatestToast()+ StubServer.lastText("9000000002"));
    }
    @Test public void terms() { open(ActivityTermsCondition.class); }
    @Test public void questions() {
        ActivityQuestionnaires a = open(ActivityQuestionnaires.class);
        waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.text_view_que3)).getText().length() > 0);
        ((EditText) a.findViewById(R.id.edit_text_ans2)).setText("Pizza");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        System.out.println("SCRATCH q " + shadowOf(a).peekNextStartedActivity());
    }
    @Test public void messages() {
        MessageActivity a = open(MessageActivity.class);
        android.widget.LinearLayout l = a.findViewById(R.id.linearMsg);
        waitFor(() -> l.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            android.view.View card = l.getChildAt(i).findViewById(R.id.mainLayout);
            System.out.println("SCRATCH color " + ((android.graphics.drawable.GradientDrawable) card.getBackground()).getColor().getDefaultColor());
        }
        l.getChildAt(1).performClick();
        System.out.println("SCRATCH dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
    @Test public void hide() { open(ActivityHideApp.class); }
    @Test public void newVersion() { open(ActivityDownloadNewVersion.class); }
    @Test public void profile() { open(ActivityProfile.class); }
    static void dump(android.view.View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "");
        if (v instanceof android.widget.TextView) s += " '" + ((android.widget.TextView) v).getText() + "'";
        if (v.getVisibility() != 0) s += " (vis " + v.getVisibility() + ")";
        System.out.println("DUMP " + s);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test public void home() {
        NavigationActivity home = loginToWalletHome("9876500011");
        for (int i = 0; i < 30; i++) waitFor(() -> true);
        dump(home.getWindow().getDecorView(), "");
        System.out.println("SCRATCH next " + shadowOf(home).peekNextStartedActivity());
    }
}
