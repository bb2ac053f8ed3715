package com.welveza.skill.snd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.KenoFragment;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-20: game lists and games 50, 5, 9, 29, 6, 18, 28, 19. */
public class GamesTest extends AppTest {
    static void home(String mobile) {
        ShadowLog.stream = System.out;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LoginCombineActivity login = register(mobile);
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(textAfter(mobile, "password is"));
        ((CheckBox) login.findViewById(R.id.checkbox_terms)).setChecked(true);
        login.findViewById(R.id.btn_login_dialog).performClick();
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(login).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith("NavigationActivity")) found[0] = i;
            }
            return found[0] != null;
        });
    }

    static MainActivity play(int game) {
        CommanVar.activegame = game;
        CommanVar.isoperator = true;
        CommanVar.loginType = "ONLINE_WALLET";
        // The game pages blink their prize without end; frames are not run here, or idling never ends
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        return m;
    }

    /** Like waitFor, but moves the clock on by a few frames each turn: frames do not run by themselves here. */
    static void settle(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        org.junit.Assert.fail("condition not reached in time");
    }

    /** The location check passes as LocationCheckingService leaves it on a valid fix. */
    static void atValidLocation() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CommanVar.isValidState = true;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FragmentActivity a, Class<T> cls) {
        final Object[] f = new Object[1];
        settle(() -> {
            layout(a);
            System.out.println("FRAGS " + a.getSupportFragmentManager().getFragments() + " pager " + ((android.support.v4.view.ViewPager) a.findViewById(R.id.myViewPager)).getAdapter() + " " + a.findViewById(R.id.myViewPager).getMeasuredHeight());
            for (Fragment x : a.getSupportFragmentManager().getFragments()) if (x.isAdded()) System.out.println("  CHILD " + x.getChildFragmentManager().getFragments() + " " + org.robolectric.util.ReflectionHelpers.getField(x, "isf1Loaded") + " " + org.robolectric.util.ReflectionHelpers.getField(x, "mFragmentsVector")+ " " + org.robolectric.util.ReflectionHelpers.getField(x, "myPager"));
            for (Fragment x : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(x) && x.getView() != null) f[0] = x;
                if (x.isAdded()) for (Fragment y : x.getChildFragmentManager().getFragments()) if (cls.isInstance(y) && y.getView() != null) f[0] = y;
            }
            return f[0] != null;
        });
        return (T) f[0];
    }

    /** One layout pass (frames are paused), which lets a pager make its pages. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    static List<TextView> buttons(View grid) {
        List<TextView> out = new ArrayList<>();
        ViewGroup g = (ViewGroup) grid;
        for (int i = 0; i < g.getChildCount(); i++) out.add((TextView) g.getChildAt(i));
        return out;
    }

    static TextView ball(View grid, String number) {
        for (TextView b : buttons(grid)) if (b.getText().toString().equals(number)) return b;
        throw new AssertionError("no ball " + number);
    }

    static double balance(Activity a) {
        return Double.parseDouble(((TextView) a.findViewById(R.id.tv_tabBal)).getText().toString().replaceAll("[^0-9.]", ""));
    }

    @Test
    public void kenoTicketIsSoldAndBalanceFalls() {
        home("9800000101");
        MainActivity main = play(9);
        atValidLocation();
        KenoFragment keno = page(main, KenoFragment.class);
        View v = keno.getView();
        double before = balance(main);
        View grid = v.findViewById(R.id.gridLayout_normal_fgmt);
        for (String n : new String[]{"03", "07", "11", "19", "23", "41", "56", "62", "70", "77"}) ball(grid, n).performClick();
        ((EditText) v.findViewById(R.id.edt_quantity)).setText("2");
        System.out.println("TOTAL " + ((TextView) v.findViewById(R.id.tv_total_mrp)).getText());
        v.findViewById(R.id.tv_purchase).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && balance(main) < before);
        System.out.println("BAL " + before + " -> " + balance(main));
    }
}
