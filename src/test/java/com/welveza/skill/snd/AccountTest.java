/*
 * Robolectric tests that drive account screens end to end against the routes of
 * stubserver.AccountRoutes. They cover a password change, the wallet home and its drawer, security
 * questions, the inbox, terms, hiding the launcher, a forced update, promo video download, and a
 * KYC profile that leads to a withdrawal. Helpers from AppTest (register, login, tap, type,
 * waitFor, startedBy) move between screens, and drawerRow finds a drawer row by position or by
 * label. Tests that change server state through AccountRoutes reset it in finally blocks. Some
 * tests clear CommanVar.gameNameCodeMap because static state persists between tests in one JVM.
 */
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
import com.welveza.skill.snd.resultpanel.ActivityDownloadNewVersion;
import com.welveza.skill.snd.resultpanel.ActivityHideApp;
import com.welveza.skill.snd.resultpanel.ActivityProfile;
import com.welveza.skill.snd.resultpanel.ActivityWithdrawAmount;
import com.welveza.skill.snd.resultpanel.UpdateService;
import com.welveza.skill.snd.resultpanel.ActivityQuestionnaires;
import com.welveza.skill.snd.resultpanel.ActivityTermsCondition;
import com.welveza.skill.snd.resultpanel.ChangePasswordActivity;
import com.welveza.skill.snd.resultpanel.DownloadService;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.MessageActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.OtpRegistrationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.AccountRoutes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Password, wallet home, security questions, inbox, terms, update, hide (a forgotten PIN: WalletTest.cashCards). */
public class AccountTest extends AppTest {

    static void type(android.app.Activity a, int id, String text) {
        // Looks up the view by its ID and hands it to the View overload.
        type(a.findViewById(id), text);
    }

    /** The drawer row of the wallet home that the server's menu names so. */
    static View drawerRow(NavigationActivity home, String label) throws Exception {
        // The row's position is the label's index in menu.order of the server's games.json, so a
        // reordered menu needs no change here.
        JSONArray order = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/games.json")), StandardCharsets.UTF_8))
                .getJSONObject("menu").getJSONArray("order");
        int position = 0;
        while (!order.getString(position).equals(label)) position++;
        return drawerRow(home, position);
    }

    static View drawerRow(NavigationActivity home, int position) {
        RecyclerView menu = home.findViewById(R.id.recyclerview_navigation);
        // The drawer's rows are counted only once the game list has filled gameNameCodeMap.
        waitFor(() -> !CommanVar.gameNameCodeMap.isEmpty());   // the menu acts once the game list is in
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > position);
        openDrawer(home);
        // RecyclerView binds a row only after the drawer is open and laid out, so this waits for
        // the holder to exist.
        waitFor(() -> menu.findViewHolderForAdapterPosition(position) != null);
        return menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_menu_item);
    }

    @Test
    public void changePasswordFromLoginThenLogInWithIt() {
        LoginCombineActivity login = register("9811100001");
        // The password issued at registration is read with textAfter, from the text following
        // "password is".
        String password = textAfter("9811100001", "password is");
        tap(login.findViewById(R.id.tv_change_pass));
        ChangePasswordActivity change = startedBy(login);
        type(change, R.id.old_password, password);
        type(change, R.id.new_password, "abc12");
        // The confirmation differs from the new password. The screen should show the mismatch
        // toast and stay open.
        type(change, R.id.confirm_new_password, "abc13");
        tap(change.findViewById(R.id.btn_result_submit));
        assertEquals(change.getString(R.string.txt_password_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        type(change, R.id.confirm_new_password, "abc12");
        tap(change.findViewById(R.id.btn_result_submit));
        waitFor(change::isFinishing);
        // 201 is the result code the change screen finishes with after a successful change.
        assertEquals(201, shadowOf(change).getResultCode());
        NavigationActivity home = login(login, "abc12");
        assertNotNull(home);
    }

    @Test
    public void walletHomeShowsBalanceGamesAndDrawer() throws Exception {
        NavigationActivity home = loginToWalletHome("9811100003");
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_navigation) instanceof GameListFragment);
        // The balance text is compared exactly, including the "Rs. " prefix and two decimals.
        waitFor(() -> "Rs. 500.00".contentEquals(((TextView) home.findViewById(R.id.tv_creditLimit)).getText()));
        LinearLayout games = home.findViewById(R.id.linearLayoutButtonContainer);
        assertTrue(games.getChildCount() > 1);
        // Super Lotto Noon's card: its draw day and time, and the countdown to it
        View drawTime = find(games, "Daily, 12:10 PM");
        assertNotNull("no card shows its draw time", drawTime);
        // The countdown has the form "03h 12m 45s", two digits per unit, found next to the card's
        // draw-time view.
        assertTrue(((TextView) ((View) reach(drawTime).getParent()).findViewById(R.id.tvCountDownTimer)).getText().toString().matches("\\d\\dh \\d\\dm \\d\\ds"));

        // "VIEW RESULT" opens its sub-items; "ACCOUNT" shows the account screen
        View viewResult = drawerRow(home, "VIEW RESULT");
        // The submenu sits in the same parent as the row and is hidden until the row is tapped.
        View sub = ((View) viewResult.getParent()).findViewById(R.id.linear_submenu);
        assertEquals(View.GONE, sub.getVisibility());
        tap(viewResult);
        assertEquals(View.VISIBLE, sub.getVisibility());
        tap(drawerRow(home, "ACCOUNT"));
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_navigation) instanceof AccountFragment);
        tap(home.findViewById(R.id.ic_home));
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_navigation) instanceof GameListFragment);
    }

    @Test
    public void securityQuestionAnswerIsSaved() throws Exception {
        NavigationActivity home = loginToWalletHome("9811100004");
        // menu finds the row by the name the server gives it, not by its position.
        menu(home, "UPDATE SECURITY QUESTIONS");   // a row the server names, by its name
        ActivityQuestionnaires questions = startedBy(home);
        waitFor(() -> ((TextView) questions.findViewById(R.id.text_view_que3)).getText().length() > 0);
        type(questions, R.id.edit_text_ans2, "Dal");
        tap(questions.findViewById(R.id.btn_submit));
        // "Dal" is refused with an error on the field, and the later "Dal rice" is accepted.
        assertNotNull(((EditText) questions.findViewById(R.id.edit_text_ans2)).getError());

        type(questions, R.id.edit_text_ans2, "Dal rice");
        tap(questions.findViewById(R.id.btn_submit));
        waitFor(() -> shadowOf(questions).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(), shadowOf(questions).getNextStartedActivity().getComponent().getClassName());
        // The server side holds the answer to question 2 for this number.
        assertEquals("Dal rice", AccountRoutes.answer("9811100004", 2));
    }

    @Test
    public void inboxShowsMessagesInTheirColours() {
        NavigationActivity home = loginToWalletHome("9811100005");
        tap(home.findViewById(R.id.rl_inbox));
        MessageActivity inbox = startedBy(home);
        LinearLayout list = inbox.findViewById(R.id.linearMsg);
        waitFor(() -> list.getChildCount() == 2);
        int first = ((GradientDrawable) list.getChildAt(0).findViewById(R.id.mainLayout).getBackground()).getColor().getDefaultColor();
        int second = ((GradientDrawable) list.getChildAt(1).findViewById(R.id.mainLayout).getBackground()).getColor().getDefaultColor();
        // The colours are opaque ARGB values read from each message's rounded background.
        assertEquals(0xFF1565C0, first);
        assertEquals(0xFF2E7D32, second);

        tap(list.getChildAt(1));
        // Tapping the second message opens a dialog headed with that message's title.
        TextView heading = ShadowDialog.getLatestDialog().findViewById(R.id.tvHeading);
        assertEquals("Bonus", heading.getText().toString());
    }

    @Test
    public void termsOpenFromLogin() {
        LoginCombineActivity login = register("9811100006");
        tap(login.findViewById(R.id.tv_termsAndCondition));
        ActivityTermsCondition terms = startedBy(login);
        String url = shadowOf((android.webkit.WebView) terms.findViewById(R.id.termNdCondWebView)).getLastLoadedUrl();
        // The check is on the URL prefix only, so query parameters after appversioncode are not
        // checked.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + PORT + "/androidpos/Piyango/common/terms_conditionsNew.php?appType=ONLINE_WALLET&appversioncode=340"));
        tap(terms.findViewById(R.id.btn_close));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void hideAppDisablesLauncherUntilDialCode() throws Exception {
        NavigationActivity home = loginToWalletHome("9811100007");
        String[] asked = {Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        // The permissions are granted before the tap, so the hide screen goes straight to
        // disabling the launcher.
        shadowOf(home.getApplication()).grantPermissions(asked);
        tap(drawerRow(home, "HIDE YOUR APP"));
        ActivityHideApp hide = startedBy(home);
        tap(hide.findViewById(R.id.btn_hide_app));
        PackageManager pm = home.getPackageManager();
        ComponentName launcher = new ComponentName(home, OtpRegistrationActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));

        // A number other than HIDE_APP_DIAL_CODE must leave the launcher disabled. waitFor with a
        // constant true only lets the broadcast be handled before the check.
        home.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "**1235"), null);
        waitFor(() -> true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        home.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, ActivityHideApp.HIDE_APP_DIAL_CODE), null);
        waitFor(() -> true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
    }

    @Test
    public void forcedUpdateDownloadsTheNewVersion() throws Exception {
        // Version 341 is published as forced. The finally block below sets it back to (0, false)
        // so later tests start normally.
        AccountRoutes.publishVersion(341, true);
        CommanVar.gameNameCodeMap.clear();   // as on a fresh start: earlier tests of this JVM filled it
        try {
            NavigationActivity home = loginToWalletHome("9811100008");
            waitFor(home::isFinishing);
            ActivityDownloadNewVersion update = startedBy(home);
            assertEquals("Version 341 of the app is available. Please update to continue.",
                    ((TextView) update.findViewById(R.id.version_message)).getText().toString());
            tap(update.findViewById(R.id.btnDownload));
            // Robolectric does not run services on its own, so the started service is built and
            // its onStartCommand called directly.
            Intent start = shadowOf(update).getNextStartedService();
            UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
            service.onStartCommand(start, 0, 1);
            waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
            Intent install = shadowOf(service).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The download is saved under the app's external files directory as update/341.apk.
            File apk = new File(service.getExternalFilesDir(null), "update/341.apk");
            assertEquals("stand-in apk of version 341", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        } finally {
            AccountRoutes.publishVersion(0, false);
        }
    }

    @Test
    public void promoVideoIsDownloadedOnStart() throws Exception {
        AccountRoutes.publishPromoVideo("offer1.mp4");
        // The images are switched off so that the only download this login starts is the video.
        AccountRoutes.publishPromoImages(false);   // the video alone
        CommanVar.gameNameCodeMap.clear();   // as on a fresh start: earlier tests of this JVM filled it
        try {
            NavigationActivity home = loginToWalletHome("9811100010");
            Intent[] started = new Intent[1];
            waitFor(() -> {
                Intent next = shadowOf(home).getNextStartedService();   // skips the other services it starts
                if (next != null && next.getComponent().getClassName().equals(DownloadService.class.getName())) started[0] = next;
                return started[0] != null;
            });
            Intent start = started[0];
            DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
            service.onStartCommand(start, 0, 1);
            // The video is expected in the piyango folder of external storage, under its published
            // file name.
            File video = new File(android.os.Environment.getExternalStorageDirectory(), "piyango/offer1.mp4");
            waitFor(video::exists);
            assertEquals("stand-in promo video offer1.mp4", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
        } finally {
            AccountRoutes.publishPromoVideo(null);
            AccountRoutes.publishPromoImages(true);
        }
    }

    /** Picks an image file for the attach button, as the system file chooser would. */
    static void attach(ActivityProfile profile, int button, String name) throws Exception {
        // Writes an 8×8 PNG to the cache, taps the button, and answers the chooser it starts with
        // RESULT_OK and the file's URI.
        File image = new File(profile.getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(profile.findViewById(button));
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
    }

    @Test
    public void profileWithKycDocumentsUnlocksWithdrawal() throws Exception {
        NavigationActivity home = loginToWalletHome("9811100009");
        tap(home.findViewById(R.id.imageProfileToolbar));
        ActivityProfile profile = startedBy(home);
        android.widget.Spinner states = profile.findViewById(R.id.spinState);
        waitFor(() -> states.getAdapter().getCount() == 3);
        type(profile, R.id.etFirstname, "Asha");
        type(profile, R.id.etLastname, "Patil");
        tap(profile.findViewById(R.id.rbFemale));
        type(profile, R.id.etDOB, "12-05-1990");
        type(profile, R.id.etAddress, "12 Fort Road");
        choose(states, "MAHARASHTRA");
        waitFor(() -> "MAHARASHTRA".contentEquals(((TextView) profile.findViewById(R.id.tv_spin_state)).getText()));
        choose(profile.findViewById(R.id.spinCity), "PUNE");
        type(profile, R.id.etBankName, "State Bank");
        type(profile, R.id.etAccNumber, "123456789000");
        type(profile, R.id.etIFSC, "SBIN0000123");
        type(profile, R.id.etEmail, "asha@example.com");
        type(profile, R.id.etAadhaar, "123412341234");
        attach(profile, R.id.btnAttachAdhar, "front.png");
        attach(profile, R.id.btnAttachAdharBack, "back.png");
        attach(profile, R.id.btnAttachCheque, "cheque.png");

        // With a pincode of the chosen state, the area spinner fills with two entries.
        type(profile, R.id.etPincode, "400001");
        android.widget.Spinner areas = profile.findViewById(R.id.areaSpinner);
        waitFor(() -> areas.getAdapter().getCount() == 2);
        // a pincode of another state is refused
        type(profile, R.id.etPincode, "403001");
        // The refused pincode is cleared from the field, and a warning dialog names it.
        waitFor(() -> ((EditText) profile.findViewById(R.id.etPincode)).getText().length() == 0);
        TextView warning = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("Pincode 403001 does not match the state. Please Re-Enter it.", warning.getText().toString());
        type(profile, R.id.etPincode, "400001");
        waitFor(() -> areas.getAdapter().getCount() == 2);
        // Chooses the entry at position 1; the label then shows area, state and city.
        choose(areas, String.valueOf(areas.getItemAtPosition(1)));
        waitFor(() -> "MANDVI,MAHARASHTRA,MUMBAI".contentEquals(((TextView) profile.findViewById(R.id.tv_spin_area)).getText()));
        tap(profile.findViewById(R.id.btnSubmit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitFor(profile::isFinishing);
        // CHECK_KYC_SUCCESS_CODE is the result that closes the profile after the confirmation
        // dialog's OK.
        assertEquals(ActivityProfile.CHECK_KYC_SUCCESS_CODE, shadowOf(profile).getResultCode());

        // reopened, the profile shows the saved city, not the state's first, and the Aadhaar image the server kept;
        // address and Aadhaar are verified and locked, the account the bank does not know can be corrected
        tap(home.findViewById(R.id.imageProfileToolbar));
        ActivityProfile again = startedBy(home);
        waitFor(() -> "PUNE".contentEquals(((TextView) again.findViewById(R.id.tv_spin_city)).getText()));
        tap(again.findViewById(R.id.btnViewAadhaar));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.imageView) != null);
        android.graphics.drawable.BitmapDrawable shown = (android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView)).getDrawable();
        assertNotNull(shown.getBitmap());
        ShadowDialog.getLatestDialog().dismiss();
        // Verified fields such as the pincode are disabled, but the account number can still be
        // edited and resubmitted.
        assertFalse(again.findViewById(R.id.etPincode).isEnabled());
        type(again, R.id.etAccNumber, "123456789012");
        tap(again.findViewById(R.id.btnSubmit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitFor(again::isFinishing);

        // the stand-in's bank confirms the corrected account: an instant withdrawal, at its rates (2%, GST 18% on that)
        tap(drawerRow(home, "WITHDRAW"));
        ActivityWithdrawAmount w = WalletTest.started(home, "ActivityWithdrawAmount");
        waitFor(() -> ((android.widget.RadioButton) w.findViewById(R.id.rbInstant)).isChecked());
        assertEquals(View.GONE, w.findViewById(R.id.rbManual).getVisibility());
        type(w, R.id.etAmount, "100");
        tap(w.findViewById(R.id.btnConfirm));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        View charges = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // 2% of 100 is 2.00, GST of 18% on 2.00 is 0.36, and 100 − 2.00 − 0.36 = 97.64 is paid
        // out.
        assertEquals("Service Charge (@ 2%) : 2.00 GST (@ 18%) : 0.36 : 97.64", WalletTest.text(charges, R.id.tvServiceChargeLabel) + " "
                + WalletTest.text(charges, R.id.tvServiceCharge) + " " + WalletTest.text(charges, R.id.tvGstLabel) + " "
                + WalletTest.text(charges, R.id.tvGstAmt) + " " + WalletTest.text(charges, R.id.tvWithdrawlAmt));
        tap(charges.findViewById(R.id.btnYes));
        // The confirmation must name both the paid amount and the corrected account number.
        WalletTest.waitDialog("Rs.97.64 to account 123456789012");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertTrue(w.isFinishing());
        menu(home, home.getString(R.string.txt_menu_account));
        // The account screen's available cash is then expected to show 400.00.
        waitFor(() -> WalletTest.text(home.findViewById(R.id.content_navigation), R.id.tvAvailableCash).contains("400.00"));
    }
}
