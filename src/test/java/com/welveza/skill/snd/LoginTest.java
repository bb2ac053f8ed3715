/*
 * Drives the registration and login screens under Robolectric by typing into and tapping views by
 * id, then checks the started activity, the dialog text or a field on the next screen. Each test
 * uses its own mobile number. The OTP or password that a test types is read back with textAfter
 * from the message sent to that number. The attempt-count test, the only caller of failLogin, uses
 * it for each refused try.
 */
package com.welveza.skill.snd;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.Home;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.OtpRegistrationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration by OTP from the launcher, and the two-step salted login. */
public class LoginTest extends AppTest {

    /** Taps login with a wrong password; the screen counts the failed attempt and starts nothing. */
    static void failLogin(LoginCombineActivity login, String password, int attempt) {
        type(login.findViewById(R.id.et_login_pass), password);
        tap(login.findViewById(R.id.btn_login_dialog));
        // Reads the screen's private loginattempt counter by reflection and blocks until it
        // reaches this attempt, so the following check and any next call see a handled tap.
        waitFor(() -> (int) ReflectionHelpers.getField(login, "loginattempt") == attempt);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registersAndLogsIntoWalletHomeWithItsBalance() {
        // loginToWalletHome returns the NavigationActivity screen, which is then checked for the
        // credit limit shown.
        NavigationActivity home = loginToWalletHome("9800000001");
        TextView balance = home.findViewById(R.id.tv_creditLimit);
        assertEquals("Rs. 500.00", balance.getText().toString());
    }

    @Test
    public void savedMobileGoesStraightToLoginAndWrongOtpIsRefused() {
        register("9800000002");
        Activity again = Robolectric.buildActivity(OtpRegistrationActivity.class).setup().get();
        // With the number still saved, reopening registration goes straight to
        // LoginCombineActivity, checked by the class name of the next started intent.
        assertEquals(LoginCombineActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Clearing the preferences forgets the saved number, so the next screen asks for a mobile
        // number again.
        again.getSharedPreferences(CommanVar.PREFS_NAME, 0).edit().clear().commit();
        OtpRegistrationActivity other = Robolectric.buildActivity(OtpRegistrationActivity.class).setup().get();
        EditText field = other.findViewById(R.id.etv_mobileno);
        type(field, "9800000003");
        tap(other.findViewById(R.id.validate_button));
        waitFor(() -> other.findViewById(R.id.verify_button).getVisibility() == View.VISIBLE);
        String otp = textAfter("9800000003", "OTP is");
        // Always types a code other than the one sent: if the OTP is "11111" it types "22222",
        // otherwise "11111".
        type(field, otp.equals("11111") ? "22222" : "11111");
        tap(other.findViewById(R.id.verify_button));
        waitFor(() -> dialogText().contains("Invalid OTP"));
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedAndThreeInARowBlockTheLogin() {
        LoginCombineActivity login = register("9800000004");
        String password = textAfter("9800000004", "password is");
        type(login.findViewById(R.id.et_login_pass), password);
        tap(login.findViewById(R.id.btn_login_dialog));
        // Logging in before the terms box is ticked shows the terms message instead of proceeding.
        assertEquals(login.getString(R.string.txt_terms_and_condition_agree), dialogText());
        tap(login.findViewById(R.id.checkbox_terms));
        // Three wrong passwords, expected to take the counter to 1, 2 and 3.
        for (int attempt = 1; attempt <= 3; attempt++) {
            failLogin(login, "000000", attempt);
        }
        // On a fourth try the correct password only takes the counter to 4 and starts nothing, so
        // the login stays blocked.
        failLogin(login, password, 4);
    }

    @Test
    public void forgotPasswordTextsANewOneThatLogsIn() {
        LoginCombineActivity login = register("9800000005");
        String first = textAfter("9800000005", "password is");
        tap(login.findViewById(R.id.forget_pass));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitFor(() -> dialogText().contains("Password reset"));
        String second = textAfter("9800000005", "password is");
        // The reset must send a password that differs from the first one.
        assertTrue(!second.equals(first));
        NavigationActivity home = login(login, second);
        assertEquals("Rs. 500.00", ((TextView) home.findViewById(R.id.tv_creditLimit)).getText().toString());
    }

    @Test
    public void guestEntersWithoutPassword() {
        LoginCombineActivity login = register("9800000006");
        tap(login.findViewById(R.id.btn_login_asguest));
        // Waits until login has queued an activity start before startedBy reads it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity guest = startedBy(login);
        assertEquals(Home.class, guest.getClass());
    }
}
