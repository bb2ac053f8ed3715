package com.welveza.skill.snd;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.AccountFragment;
import com.welveza.skill.snd.Fragment.GameListFragment;
import com.welveza.skill.snd.resultpanel.ActivityHideApp;
import com.welveza.skill.snd.resultpanel.ActivityQuestionnaires;
import com.welveza.skill.snd.resultpanel.ActivityTermsCondition;
import com.welveza.skill.snd.resultpanel.ChangePasswordActivity;
import com.welveza.skill.snd.resultpanel.FogetPinActivity;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.MessageActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.OtpRegistrationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.AccountRoutes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3-11: password, cash-card PIN, wallet home, security questions, inbox, terms, update, hide. */
public class AccountTest extends AppTest {

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The drawer row of the wallet home that the server's menu names so. */
    static View drawerRow(NavigationActivity home, String label) throws Exception {
        JSONArray order = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/games.json")), StandardCharsets.UTF_8))
                .getJSONObject("menu").getJSONArray("order");
        int position = 0;
        while (!order.getString(position).equals(label)) position++;
        return drawerRow(home, position);
    }

    static View drawerRow(NavigationActivity home, int position) {
        RecyclerView menu = home.findViewById(R.id.recyclerview_navigation);
        waitFor(() -> !CommanVar.gameNameCodeMap.isEmpty());   // the menu acts once the game list is in
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > position);
        menu.scrollToPosition(position);
        waitFor(() -> menu.findViewHolderForAdapterPosition(position) != null);
        return menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_menu_item);
    }

    @Test
    public void changePasswordFromLoginThenLogInWithIt() {
        LoginCombineActivity login = register("9811100001");
        String password = textAfter("9811100001", "password is");
        login.findViewById(R.id.tv_change_pass).performClick();
        ChangePasswordActivity change = startedBy(login);
        type(change, R.id.old_password, password);
        type(change, R.id.new_password, "abc12");
        type(change, R.id.confirm_new_password, "abc13");
        change.findViewById(R.id.btn_result_submit).performClick();
        assertEquals(change.getString(R.string.txt_password_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        type(change, R.id.confirm_new_password, "abc12");
        change.findViewById(R.id.btn_result_submit).performClick();
        waitFor(change::isFinishing);
        assertEquals(201, shadowOf(change).getResultCode());
        NavigationActivity home = login(login, "abc12");
        assertNotNull(home);
    }

    @Test
    public void forgotCashCardPinSendsNewPin() {
        LoginCombineActivity login = register("9811100002");
        login.findViewById(R.id.login_paycard).performClick();
        login.findViewById(R.id.btn_forget_pin).performClick();
        FogetPinActivity pin = startedBy(login);
        type(pin, R.id.et_cashcard, "100020003000500");
        pin.findViewById(R.id.btn_send).performClick();
        assertNotNull(((EditText) pin.findViewById(R.id.et_cashcard)).getError());

        type(pin, R.id.et_cashcard, "1000200030005000");
        pin.findViewById(R.id.btn_send).performClick();
        waitFor(pin::isFinishing);
        assertEquals(pin.getString(R.string.txt_pin_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(textAfter("9000000002", "cash card").startsWith("1000200030005000 is "));
    }

    @Test
    public void walletHomeShowsBalanceGamesAndDrawer() throws Exception {
        NavigationActivity home = loginToWalletHome("9811100003");
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_navigation) instanceof GameListFragment);
        waitFor(() -> "Rs. 500.00".contentEquals(((TextView) home.findViewById(R.id.tv_creditLimit)).getText()));
        LinearLayout games = home.findViewById(R.id.linearLayoutButtonContainer);
        assertTrue(games.getChildCount() > 1);

        // "VIEW RESULT" opens its sub-items; "ACCOUNT" shows the account screen
        View viewResult = drawerRow(home, "VIEW RESULT");
        View sub = ((View) viewResult.getParent()).findViewById(R.id.linear_submenu);
        assertEquals(View.GONE, sub.getVisibility());
        viewResult.performClick();
        assertEquals(View.VISIBLE, sub.getVisibility());
        drawerRow(home, "ACCOUNT").performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_navigation) instanceof AccountFragment);
        home.findViewById(R.id.ic_home).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_navigation) instanceof GameListFragment);
    }

    @Test
    public void securityQuestionAnswerIsSaved() throws Exception {
        NavigationActivity home = loginToWalletHome("9811100004");
        drawerRow(home, "UPDATE SECURITY QUESTIONS").performClick();
        ActivityQuestionnaires questions = startedBy(home);
        waitFor(() -> ((TextView) questions.findViewById(R.id.text_view_que3)).getText().length() > 0);
        type(questions, R.id.edit_text_ans2, "Dal");
        questions.findViewById(R.id.btn_submit).performClick();
        assertNotNull(((EditText) questions.findViewById(R.id.edit_text_ans2)).getError());

        type(questions, R.id.edit_text_ans2, "Dal rice");
        questions.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shadowOf(questions).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(), shadowOf(questions).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Dal rice", AccountRoutes.answer("9811100004", 2));
    }

    @Test
    public void inboxShowsMessagesInTheirColours() {
        NavigationActivity home = loginToWalletHome("9811100005");
        home.findViewById(R.id.rl_inbox).performClick();
        MessageActivity inbox = startedBy(home);
        LinearLayout list = inbox.findViewById(R.id.linearMsg);
        waitFor(() -> list.getChildCount() == 2);
        int first = ((GradientDrawable) list.getChildAt(0).findViewById(R.id.mainLayout).getBackground()).getColor().getDefaultColor();
        int second = ((GradientDrawable) list.getChildAt(1).findViewById(R.id.mainLayout).getBackground()).getColor().getDefaultColor();
        assertEquals(0xFF1565C0, first);
        assertEquals(0xFF2E7D32, second);

        list.getChildAt(1).performClick();
        TextView heading = ShadowDialog.getLatestDialog().findViewById(R.id.tvHeading);
        assertEquals("Bonus", heading.getText().toString());
    }

    @Test
    public void termsOpenFromLogin() {
        LoginCombineActivity login = register("9811100006");
        login.findViewById(R.id.tv_termsAndCondition).performClick();
        ActivityTermsCondition terms = startedBy(login);
        String url = shadowOf((android.webkit.WebView) terms.findViewById(R.id.termNdCondWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + PORT + "/androidpos/Piyango/common/terms_conditionsNew.php?appType=ONLINE_WALLET&appversioncode=340"));
        terms.findViewById(R.id.btn_close).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void hideAppDisablesLauncherUntilDialCode() throws Exception {
        NavigationActivity home = loginToWalletHome("9811100007");
        drawerRow(home, "HIDE YOUR APP").performClick();
        // no SIM card here: the app warns first, and continuing asks for the permissions
        System.out.println("DBG sim " + ((android.telephony.TelephonyManager) home.getSystemService(android.content.Context.TELEPHONY_SERVICE)).getSimState() + " dlg " + ShadowDialog.getLatestDialog() + " perm " + shadowOf(home).getLastRequestedPermission() + " next " + shadowOf(home).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        String[] asked = {Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        assertArrayEquals(asked, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(home.getApplication()).grantPermissions(asked);
        home.onRequestPermissionsResult(103, asked, new int[]{0, 0, 0});
        ActivityHideApp hide = startedBy(home);
        hide.findViewById(R.id.btn_hide_app).performClick();
        PackageManager pm = home.getPackageManager();
        ComponentName launcher = new ComponentName(home, OtpRegistrationActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));

        home.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "**1235"), null);
        waitFor(() -> true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        home.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, ActivityHideApp.HIDE_APP_DIAL_CODE), null);
        waitFor(() -> true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
    }
}
