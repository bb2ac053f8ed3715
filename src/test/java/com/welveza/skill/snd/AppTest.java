package com.welveza.skill.snd;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.OtpRegistrationActivity;
import com.welveza.skill.snd.resultpanel.R;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the app runs under Robolectric against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Each Robolectric sandbox loads its own copy of the server, on the next free port. */
    protected static final int PORT = startServer();

    private static int startServer() {
        for (int port = Integer.getInteger("server.port", 8765); ; port++) {
            try {
                StubServer.start(port);
                return port;
            } catch (IOException e) {
                if (port > Integer.getInteger("server.port", 8765) + 20) throw new AssertionError(e);
            }
        }
    }

    @Before
    public void pointAtServer() {
        System.setProperty("server.url", "http://127.0.0.1:" + PORT);
        System.setProperty("retailer.url", "http://127.0.0.1:" + PORT);
        // The user grants what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.PROCESS_OUTGOING_CALLS);
        // A phone has an ANDROID_ID, which the app sends as its device id; the host has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The host's networks carry no type name, which ConnectionDetector reads: name them Wi-Fi.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (Network network : cm.getAllNetworks()) {
            ReflectionHelpers.setField(cm.getNetworkInfo(network), "mTypeName", "WIFI");
        }
    }

    /** The text the stand-in last "sent" to a mobile number, cut after the given words. */
    public static String textAfter(String mobile, String words) {
        String text = StubServer.lastText(mobile);
        return text.substring(text.indexOf(words) + words.length()).trim();
    }

    /** The activity the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedBy(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertNotNull("not an activity of the app: " + intent, intent.getComponent());
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher: registers the mobile number by its OTP and returns the login screen. */
    public static LoginCombineActivity register(String mobile) {
        OtpRegistrationActivity start = Robolectric.buildActivity(OtpRegistrationActivity.class).setup().get();
        final EditText field = start.findViewById(R.id.etv_mobileno);
        type(field, mobile);
        tap(start.findViewById(R.id.validate_button));
        final View verify = start.findViewById(R.id.verify_button);
        waitFor(() -> verify.getVisibility() == View.VISIBLE);
        type(field, textAfter(mobile, "OTP is"));
        tap(verify);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        return startedBy(start);
    }

    /** Logs in on the login screen with the password the stand-in texted; returns the screen logged into. */
    public static <T extends Activity> T login(LoginCombineActivity login, String password) {
        type(login.findViewById(R.id.et_login_pass), password);
        CheckBox terms = login.findViewById(R.id.checkbox_terms);
        if (!terms.isChecked()) tap(terms); // a saved login keeps it ticked
        tap(login.findViewById(R.id.btn_login_dialog));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return startedBy(login);
    }

    /** The whole way from the launcher into the wallet home, for a new mobile number. */
    public static NavigationActivity loginToWalletHome(String mobile) {
        LoginCombineActivity login = register(mobile);
        return login(login, textAfter(mobile, "password is"));
    }


    /**
     * Fails unless a user can see the view: its window laid out on the 720x1280 screen (robolectric.properties),
     * the view shown with a size, and inside the window once its scrolling parents have scrolled to it.
     */
    public static <V extends View> V reach(V view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // layout, and a drawer's or pager's move
        view.getRootView().draw(new android.graphics.Canvas()); // a frame: a scroller's move takes effect as it draws
        String name = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? view.toString() : view.getResources().getResourceEntryName(view.getId()); // ids set in code name no resource
        assertTrue(name + " is not shown", view.isShown());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name + " has no size or lies outside the window",
                view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
        return view;
    }

    /** Taps the view as a user does: only once reach() finds it on the screen. */
    public static void tap(View view) {
        reach(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into a field that a user can reach. */
    public static void type(View field, String text) {
        ((TextView) reach(field)).setText(text);
    }

    /** The views with this id in the tree under root, in tree order. */
    public static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** The text of the app's latest message dialog (its tv_content), or "" while none is shown. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_content);
        return content == null ? "" : content.getText().toString();
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }
}
