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
import com.welveza.skill.snd.resultpanel.NavigationActivity;

import java.lang.reflect.Field;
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
    /** Logs in and taps the game's play button in the wallet home; behind the location check as LocationCheckingService leaves it. */
    static MainActivity openGame(String mobile, int code) throws Exception {
        NavigationActivity home = loginToWalletHome(mobile);
        atValidLocation();
        View play = null;
        for (View b : DrawGamesTest.views(home.getWindow().getDecorView(), R.id.btnPlayGame)) {
            View.OnClickListener l = shadowOf(b).getOnClickListener();
            Field f = l.getClass().getDeclaredField("activegame");
            f.setAccessible(true);
            if (f.getInt(l) == code) play = b;
        }
        assertNotNull("no play button for game " + code, play);
        // The game pages blink their prize without end; frames are not run here, or idling never ends
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        play.performClick();
        return startedBy(home);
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
                if (f[0] == null && cls.isInstance(x) && x.getView() != null) f[0] = x;
                if (x.isAdded()) for (Fragment y : x.getChildFragmentManager().getFragments()) if (f[0] == null && cls.isInstance(y) && y.getView() != null) f[0] = y;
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
    public void kenoTicketIsSoldAndBalanceFalls() throws Exception {
        MainActivity main = openGame("9800000101", 9);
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
    public void kenoRefusesTooFewNumbersAndEmptyQuantity() throws Exception {
        MainActivity main = openGame("9800000102", 9);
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
    public void superLottoTicketIsSoldAndBalanceFalls() throws Exception {
        MainActivity main = openGame("9800000103", 28);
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

    /** Job 18, game 50: six numbers by hand, quantity 2; the sale is recorded and the balance falls by its amount. */
    @Test
    public void sixBy50TicketIsSold() throws Exception {
        MainActivity main = openGame("9800000104", 50);
        View v = page(main, com.welveza.skill.snd.Fragment.Fgmt6by50Screen1.class).getView();
        double before = balance(main);
        v.findViewById(R.id.fab).performClick();
        settle(() -> true);
        assertEquals("Please buy atleast one lottery...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        View grid = v.findViewById(R.id.gridLayout);
        ((EditText) v.findViewById(R.id.et_num_of_qty)).setText("2");
        for (String n : new String[]{"03", "11", "17", "25", "38", "49"}) ball(grid, n).performClick();
        assertEquals("20.00", ((TextView) v.findViewById(R.id.tv_total_rs)).getText().toString());
        v.findViewById(R.id.fab).performClick();
        settle(() -> balance(main) < before);
        assertEquals(before - 20, balance(main), 0.001);
    }
}
