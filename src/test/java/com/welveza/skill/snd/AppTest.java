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
import android.widget.Spinner;
import android.widget.TextView;
import android.support.design.internal.NavigationMenuItemView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** Picks the item with this text in a spinner that a user can reach, as its drop-down list does. */
    public static void choose(Spinner spinner, String item) {
        reach(spinner);
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
        assertEquals(item, String.valueOf(spinner.getSelectedItem()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the words a user reads under root: the shown text that reads so, through the view that takes the touch. */
    public static void tapText(View root, String words) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown() || !((TextView) v).getText().toString().equals(words));
        assertFalse("no text " + words, found.isEmpty());
        View target = found.get(0);
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        reach(found.get(0));
        tap(target);
    }

    /** Opens the activity's drawer by its toolbar's drawer button, unless it is open. */
    public static void openDrawer(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        settle(drawer);
        if (drawer.isDrawerOpen(GravityCompat.START)) return;
        Toolbar bar = activity.findViewById(R.id.toolbar);
        ArrayList<View> toggle = new ArrayList<>();
        bar.findViewsWithText(toggle, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(toggle.get(0));
        settle(drawer);
    }

    /** Taps a wallet drawer entry: a row by its view id (a submenu row's id is its menu code, its row opened first) or a main row by its label. */
    public static void menu(Activity home, Object entry) {
        View drawer = (View) home.findViewById(R.id.recyclerview_navigation).getParent();
        java.util.function.Supplier<View> row = () -> {
            if (entry instanceof Integer) return home.findViewById((Integer) entry);
            for (View label : views(drawer, R.id.text_main_menu)) if (entry.equals(((TextView) label).getText().toString())) return label;
            return null;
        };
        waitFor(() -> row.get() != null);
        openDrawer(home);
        View v = row.get();
        if (!v.isShown()) tap(((View) v.getParent().getParent()).findViewById(R.id.layout_menu_item));
        tapText(v);
    }

    /** Taps the view, or the nearest parent that takes taps (a row holding a label). */
    public static void tapText(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        tap(v);
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Opens the game screen's drawer and taps its item of this id. */
    public static void drawerItem(Activity a, int id) {
        openDrawer(a);
        ViewGroup menu = (ViewGroup) ((ViewGroup) a.findViewById(R.id.nav_view)).getChildAt(0);
        for (int turn = 0; turn < 10; turn++, menu.scrollBy(0, menu.getHeight() / 2)) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int i = 0; i < menu.getChildCount(); i++) {
                View row = menu.getChildAt(i);
                if (row instanceof NavigationMenuItemView
                        && ((NavigationMenuItemView) row).getItemData().getItemId() == id) {
                    tap(row);
                    return;
                }
            }
        }
        org.junit.Assert.fail("no drawer item " + a.getResources().getResourceEntryName(id));
    }

    /** Runs a drawer's slide to its end: the host draws no frames, which move it. */
    static void settle(DrawerLayout drawer) {
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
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
