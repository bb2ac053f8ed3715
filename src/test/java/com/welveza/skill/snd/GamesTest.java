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
import static org.junit.Assert.assertTrue;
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
            for (Fragment x : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(x) && x.getView() != null) f[0] = x;
                if (x.isAdded()) for (Fragment y : x.getChildFragmentManager().getFragments()) if (cls.isInstance(y) && y.getView() != null) f[0] = y;
            }
            return f[0] != null;
        });
        return (T) f[0];
    }

    /** Picks a spinner item as a tap on it does: the spinner's listener hears of it. */
    static void pick(android.widget.Spinner s, int position) {
        s.setSelection(position);
        s.getOnItemSelectedListener().onItemSelected(s, s.getSelectedView(), position, s.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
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
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9]+\\.[0-9]+").matcher(((TextView) a.findViewById(R.id.tv_tabBal)).getText());
        return m.find() ? Double.parseDouble(m.group()) : -1;
    }

    /** Job 19, Keno (game 9): ten numbers by hand, quantity 2 for today's draw; the sale is recorded and the balance falls by its amount; a cancel restores it. */
    @Test
    public void kenoTicketIsSoldAndBalanceFalls() {
        home("9800000101");
        MainActivity main = play(9);
        atValidLocation();
        View v = page(main, KenoFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        double before = balance(main);
        View grid = v.findViewById(R.id.gridLayout_normal_fgmt);
        for (String n : new String[]{"03", "07", "11", "19", "23", "41", "56", "62", "70", "77"}) ball(grid, n).performClick();
        ((EditText) v.findViewById(R.id.edt_quantity)).setText("2");
        assertEquals("20.00", ((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString());
        v.findViewById(R.id.tv_purchase).performClick();
        settle(() -> balance(main) < before);
        assertEquals(before - 20, balance(main), 0.001);
        android.app.Dialog ticket = ShadowDialog.getLatestDialog();
        assertEquals("20.00", ((TextView) ticket.findViewById(R.id.tv_transAmt)).getText().toString());
        ticket.dismiss();
        // Drawer: cancel the last ticket, then confirm; the amount comes back
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_cancel));
        settle(() -> ShadowDialog.getLatestDialog() != ticket && ShadowDialog.getLatestDialog().findViewById(R.id.tv_transno) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle(() -> balance(main) > before - 20);
        assertEquals(before, balance(main), 0.001);
    }

    /** Keno refuses a ticket with too few numbers and one with an empty quantity; nothing is sold. */
    @Test
    public void kenoRefusesTooFewNumbersAndEmptyQuantity() {
        home("9800000102");
        MainActivity main = play(9);
        atValidLocation();
        View v = page(main, KenoFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        double before = balance(main);
        View grid = v.findViewById(R.id.gridLayout_normal_fgmt);
        ((EditText) v.findViewById(R.id.edt_quantity)).setText("1");
        for (String n : new String[]{"03", "07", "11"}) ball(grid, n).performClick();
        v.findViewById(R.id.tv_purchase).performClick();
        settle(() -> true);
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        for (String n : new String[]{"19", "23", "41", "56", "62", "70", "77"}) ball(grid, n).performClick();
        ((EditText) v.findViewById(R.id.edt_quantity)).setText("");
        v.findViewById(R.id.tv_purchase).performClick();
        settle(() -> true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, balance(main), 0.001);
    }

    /** Job 20, game 28 on the new super-lotto screen: six numbers by hand, quantity 3; the balance falls by the amount sold. */
    @Test
    public void superLottoTicketIsSoldAndBalanceFalls() {
        home("9800000103");
        MainActivity main = play(28);
        atValidLocation();
        View v = page(main, com.welveza.skill.snd.Fragment.NewSuperLottoNormalFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        pick(main.findViewById(R.id.spinner_drdate), 0);
        double before = balance(main);
        View grid = v.findViewById(R.id.gridLayout_normal_fgmt);
        for (String n : new String[]{"04", "09", "15", "22", "31", "44"}) ball(grid, n).performClick();
        ((EditText) v.findViewById(R.id.edt_quantity)).setText("3");
        assertEquals("45.00", ((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString());
        v.findViewById(R.id.btn_buy).performClick();
        settle(() -> balance(main) < before);
        assertEquals(before - 45, balance(main), 0.001);
    }
}
