package com.welveza.skill.snd;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.KenoFragment;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Game lists and games 50, 5, 9, 29, 6, 18, 28, 19. */
public class GamesTest extends AppTest {
    /** Logs in and taps the game's play button in the wallet home; behind the location check as LocationCheckingService leaves it. */
    static MainActivity openGame(String mobile, int code) throws Exception {
        return play(loginToWalletHome(mobile), code);
    }

    /** The games whose play buttons the wallet home's game list shows, in order. */
    static List<Integer> listed(Activity home) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (View b : views(home.getWindow().getDecorView(), R.id.btnPlayGame)) {
            View.OnClickListener l = shadowOf(b).getOnClickListener();
            Field f = l.getClass().getDeclaredField("activegame");
            f.setAccessible(true);
            out.add(f.getInt(l));
        }
        return out;
    }

    static MainActivity play(NavigationActivity home, int code) throws Exception {
        atValidLocation();
        int at = listed(home).indexOf(code);
        assertTrue("no play button for game " + code, at >= 0);
        // The game pages blink their prize without end; frames are not run here, or idling never ends
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        tap(views(home.getWindow().getDecorView(), R.id.btnPlayGame).get(at));
        return startedBy(home);
    }

    /** The activity of the given name that the given one started, once started (the clock moves on meanwhile). */
    static Activity started(Activity from, String name) {
        settle(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue(i.toString(), i.getComponent().getClassName().endsWith("." + name));
        try {
            return (Activity) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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

    /** Picks a spinner item as a tap on it does, once reach() finds the spinner: the spinner's listener hears of it. */
    static void pick(android.widget.Spinner s, int position) {
        reach(s).setSelection(position);
        s.getOnItemSelectedListener().onItemSelected(s, s.getSelectedView(), position, s.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Draws the screen for a few hundred ms of frames: nothing draws here by itself, and a drawer slides or a pager scrolls only as it is drawn. */
    static void frames(Activity a) {
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(screen);
        }
    }

    /** Taps a tab of the game screen and lets its pager scroll to the page. */
    static void tab(Activity a, int id) {
        tap(a.findViewById(id));
        frames(a);
    }

    /** Closes the latest message with its OK button. */
    static void closeMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        tap(d instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                : d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE) : d.findViewById(R.id.btn_ok));
    }

    /** Touches a view that acts on touch rather than on click, once reach() finds it: a finger down, then up. */
    static void touch(View v) {
        reach(v).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Games 6, 18, 19 and 28 pick their draw from a list: a touch on the draw date opens it, and a tap on a row picks that draw. */
    static void pickDraw(Activity main, int row) {
        touch(main.findViewById(R.id.spinner_drdate));
        tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_list)).getChildAt(row));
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

    /** The wallet home lists the games with the balance; Keno (game 9) with ten numbers by hand, quantity 2,
     *  is sold and the balance falls by its amount; a cancel from the game screen's drawer restores it. */
    @Test
    public void gameListKenoSaleAndCancel() throws Exception {
        NavigationActivity home = loginToWalletHome("9800000101");
        assertEquals("Rs. 500.00", ((TextView) home.findViewById(R.id.tv_creditLimit)).getText().toString());
        List<Integer> games = listed(home);
        assertTrue(games.toString(), games.containsAll(java.util.Arrays.asList(9, 5, 29, 50, 18, 28)));
        // Games 6 and 19: one card for each draw
        assertEquals(2, java.util.Collections.frequency(games, 6));
        assertEquals(2, java.util.Collections.frequency(games, 19));
        MainActivity main = play(home, 9);
        View v = page(main, KenoFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        double before = balance(main);
        View grid = v.findViewById(R.id.gridLayout_normal_fgmt);
        for (String n : new String[]{"03", "07", "11", "19", "23", "41", "56", "62", "70", "77"}) tap(ball(grid, n));
        type(v.findViewById(R.id.edt_quantity), "2");
        assertEquals("20.00", ((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString());
        tap(v.findViewById(R.id.tv_purchase));
        settle(() -> balance(main) < before);
        assertEquals(before - 20, balance(main), 0.001);
        android.app.Dialog ticket = ShadowDialog.getLatestDialog();
        assertEquals("20.00", ((TextView) ticket.findViewById(R.id.tv_transAmt)).getText().toString());
        // The ticket view shows the numbers and amount sent
        tap(ticket.findViewById(R.id.btn_preview));
        Activity view = started(main, "TicketView");
        String shown = DrawGamesTest.allText(view.getWindow().getDecorView());
        assertTrue(shown, shown.contains(":03:07:11:19:23:41:56:62:70:77:") && shown.contains("Amount: 20.00"));
        // With no storage mounted, saving says the ticket was not saved, and no more than that
        shadowOf(view.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        tap(view.findViewById(R.id.btn_printtkt));
        android.app.Dialog saving = ShadowDialog.getLatestDialog();
        settle(() -> !saving.isShowing());
        assertEquals(view.getString(R.string.txt_ticket_not_saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Drawer: cancel the last ticket, then confirm; the amount comes back
        drawerItem(main, R.id.nav_cancel);
        settle(() -> ShadowDialog.getLatestDialog() != ticket && ShadowDialog.getLatestDialog().findViewById(R.id.tv_transno) != null);
        long confirmed = System.currentTimeMillis();
        closeMessage();
        settle(() -> balance(main) > before - 20);
        assertTrue("the screen stood still", System.currentTimeMillis() - confirmed < 2000);
        assertEquals(before, balance(main), 0.001);
        // Offline, the cancel says so and leaves no progress dialog open
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        drawerItem(main, R.id.nav_cancel);
        assertEquals("You seem to be offline.\nCheck your Internet Settings.", dialogText());
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
    }

    /** All the text the latest dialog shows. */
    static String dialog() {
        return DrawGamesTest.allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Keno refuses too few numbers, an empty quantity, an amount above the balance and a lucky pick of 0; nothing is sold. */
    @Test
    public void kenoRefusesMistakes() throws Exception {
        MainActivity main = openGame("9800000102", 9);
        View v = page(main, KenoFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        double before = balance(main);
        View grid = v.findViewById(R.id.gridLayout_normal_fgmt);
        type(v.findViewById(R.id.edt_quantity), "1");
        for (String n : new String[]{"03", "07", "11"}) tap(ball(grid, n));
        tap(v.findViewById(R.id.tv_purchase));
        settle(() -> true);
        assertTrue(dialog().contains("Please add atleast 1 number"));
        closeMessage();
        for (String n : new String[]{"19", "23", "41", "56", "62", "70", "77"}) tap(ball(grid, n));
        type(v.findViewById(R.id.edt_quantity), "");
        tap(v.findViewById(R.id.tv_purchase));
        settle(() -> true);
        assertTrue(dialog().contains("Please enter Quantity"));
        closeMessage();
        type(v.findViewById(R.id.edt_quantity), "60");
        tap(v.findViewById(R.id.tv_purchase));
        settle(() -> true);
        assertTrue(dialog().contains(main.getString(R.string.txt_insufficient_bal)));
        closeMessage();
        assertEquals(before, balance(main), 0.001);
    }

    /** Keno lucky pick: the quantity 0 is refused; 3 lucky tickets of 10 numbers are sold. */
    @Test
    public void kenoLuckyPickIsSold() throws Exception {
        MainActivity main = openGame("9800000105", 9);
        View v = page(main, KenoFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        double before = balance(main);
        tap(v.findViewById(R.id.checkbox_lp));
        android.app.Dialog lp = ShadowDialog.getLatestDialog();
        type(lp.findViewById(R.id.et_lp_qty), "0");
        tap(lp.findViewById(R.id.btn_lp_ok));
        settle(() -> true);
        assertTrue(dialog().contains(main.getString(R.string.error_msg_pleaseEntervalidQty)));
        closeMessage();
        type(lp.findViewById(R.id.et_lp_qty), "3");
        tap(lp.findViewById(R.id.btn_lp_ok));
        assertEquals("30.00", ((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString());
        tap(v.findViewById(R.id.tv_purchase));
        settle(() -> balance(main) < before);
        assertEquals(before - 30, balance(main), 0.001);
        assertEquals("30.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_transAmt)).getText().toString());
    }

    /** Game 28: six numbers by hand, quantity 3, for two advance draws; the balance falls by the amount sold. */
    @Test
    public void superLottoTicketIsSoldAndBalanceFalls() throws Exception {
        MainActivity main = openGame("9800000103", 28);
        View v = page(main, com.welveza.skill.snd.Fragment.NewSuperLottoNormalFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        pickDraw(main, 0);
        double before = balance(main);
        View grid = v.findViewById(R.id.gridLayout_normal_fgmt);
        for (String n : new String[]{"04", "09", "15", "22", "31", "44"}) tap(ball(grid, n));
        type(v.findViewById(R.id.edt_quantity), "3");
        assertEquals("45.00", ((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString());
        tap(v.findViewById(R.id.btn_advancdraw));
        Activity advance = started(main, "AdvanceDrawDateWiseActivity");
        List<View> boxes = new ArrayList<>();
        DrawGamesTest.collect(advance.getWindow().getDecorView(), CheckBox.class, boxes);
        // Two draws to come
        tap(boxes.get(1));
        tap(boxes.get(2));
        tap(advance.findViewById(R.id.btn_ok));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(advance).getResultCode(), null);
        settle(() -> true);
        assertEquals("90.00", ((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString());
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> balance(main) < before);
        assertEquals(before - 90, balance(main), 0.001);
    }

    /** Game 50: an empty ticket is refused; six numbers by hand, quantity 2, are sold and the balance falls by their amount. */
    @Test
    public void sixBy50TicketIsSold() throws Exception {
        MainActivity main = openGame("9800000104", 50);
        View v = page(main, com.welveza.skill.snd.Fragment.Fgmt6by50Screen1.class).getView();
        double before = balance(main);
        tap(v.findViewById(R.id.fab));
        settle(() -> true);
        assertEquals("Please buy atleast one lottery...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        View grid = v.findViewById(R.id.gridLayout);
        type(v.findViewById(R.id.et_num_of_qty), "2");
        for (String n : new String[]{"03", "11", "17", "25", "38", "49"}) tap(ball(grid, n));
        assertEquals("20.00", ((TextView) v.findViewById(R.id.tv_total_rs)).getText().toString());
        tap(v.findViewById(R.id.fab));
        settle(() -> balance(main) < before);
        assertEquals(before - 20, balance(main), 0.001);
        assertEquals("20.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_transAmt)).getText().toString());
    }

    /** Game 18 thunder ball: five numbers without a thunder ball, then four with one, are refused; five numbers and one thunder ball, quantity 2, are sold. */
    @Test
    public void thunderBallTicketIsSold() throws Exception {
        MainActivity main = openGame("9800000106", 18);
        View v = page(main, com.welveza.skill.snd.Fragment.FgmtThunderBallNormal.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        pickDraw(main, 0);
        double before = balance(main);
        // Five numbers but no thunder ball: refused, nothing sold
        for (String n : new String[]{"02", "09", "17", "28", "33"}) tap(ball(v.findViewById(R.id.gridLayoutNormal), n));
        type(v.findViewById(R.id.et_qty), "2");
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> true);
        assertTrue(dialog().contains("Please select all the numbers."));
        closeMessage();
        assertEquals(before, balance(main), 0.001);
        tap(ball(v.findViewById(R.id.gridLayoutNormal), "33"));
        tap(ball(v.findViewById(R.id.gridLayoutThunder), "07"));
        // Four numbers of five: refused
        tap(v.findViewById(R.id.btn_buy));
        assertTrue(dialog().contains("Please add atleast 1 number"));
        closeMessage();
        tap(ball(v.findViewById(R.id.gridLayoutNormal), "33"));
        assertEquals("50.00", ((TextView) main.findViewById(R.id.tv_total_mrp)).getText().toString());
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> balance(main) < before);
        assertEquals(before - 50, balance(main), 0.001);
    }

    /** Game 19 combination page: six numbers make six 5-number tickets; a lucky pick draws from the board's 1-35. */
    @Test
    public void fiveLottoCombinationIsSold() throws Exception {
        MainActivity main = openGame("9800000107", 19);
        page(main, com.welveza.skill.snd.Fragment.NewSuperLottoNormalFragment.class);   // the first page is shown before the tab is tapped
        tab(main, R.id.tab_luckypls);
        View v = page(main, com.welveza.skill.snd.Fragment.NewSuperLottoCombinationFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        pickDraw(main, 0);
        double before = balance(main);
        type(v.findViewById(R.id.et_num_of_qty), "1");
        for (String n : new String[]{"03", "08", "14", "21", "27", "35"}) tap(ball(v.findViewById(R.id.gridLayout), n));
        assertEquals("60.00", ((TextView) v.findViewById(R.id.tv_total_rs)).getText().toString());
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> balance(main) < before);
        assertEquals(before - 60, balance(main), 0.001);
        assertEquals("60.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_transAmt)).getText().toString());
        // A lucky pick of five tickets: every number lies on the board, 1 to 35
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        tap(v.findViewById(R.id.btn_option_more));
        frames(main);
        tap(v.findViewById(R.id.checkbox_luckypick));
        type(ShadowDialog.getLatestDialog().findViewById(R.id.et_lp_qty), "5");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_lp_ok));
        touch(v.findViewById(R.id.linear_layout_combo));
        settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.comboLayout) != null);
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.comboLayout);
        assertEquals(5, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            String row = ((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString().trim();
            for (String n : row.split(" ")) assertTrue(row, Integer.parseInt(n) >= 1 && Integer.parseInt(n) <= 35);
        }
    }

    /** Game 29: four numbers and a thunder ball, quantity 1. */
    @Test
    public void fortuneFourTicketIsSold() throws Exception {
        MainActivity main = openGame("9800000108", 29);
        View v = page(main, com.welveza.skill.snd.Fragment.FortuneFourNormalFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        pick(main.findViewById(R.id.spinner_drdate), 0);
        double before = balance(main);
        for (String n : new String[]{"04", "13", "22", "31"}) tap(ball(v.findViewById(R.id.gridLayoutNormal), n));
        tap(ball(v.findViewById(R.id.gridLayoutThunder), "06"));
        type(v.findViewById(R.id.et_qty), "1");
        assertEquals("20.00", ((TextView) main.findViewById(R.id.tv_total_mrp)).getText().toString());
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> balance(main) < before);
        assertEquals(before - 20, balance(main), 0.001);
    }

    /** Game 5 combination page: a lucky pick of three tickets. */
    @Test
    public void fastLottoLuckyPickCombination() throws Exception {
        MainActivity main = openGame("9800000109", 5);
        page(main, com.welveza.skill.snd.Fragment.SuperLottoNormalFragment.class);   // the first page is shown before the tab is tapped
        tab(main, R.id.tab_luckypls);
        View v = page(main, com.welveza.skill.snd.Fragment.FgmtCombinationScreen.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        pick(main.findViewById(R.id.spinner_drdate), 0);
        double before = balance(main);
        // Lucky pick is one of the more options
        tap(v.findViewById(R.id.btn_option_more));
        frames(main);
        tap(v.findViewById(R.id.checkbox_luckypick));
        android.app.Dialog lp = ShadowDialog.getLatestDialog();
        type(lp.findViewById(R.id.et_lp_qty), "3");
        tap(lp.findViewById(R.id.btn_lp_ok));
        assertEquals("30.00", ((TextView) v.findViewById(R.id.tv_total_rs)).getText().toString());
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> balance(main) < before);
        assertEquals(before - 30, balance(main), 0.001);
    }

    /** A cash-card session: its game list (Home) lists the games and opens Keno, where the card pays for a ticket. */
    @Test
    public void cashCardGameList() throws Exception {
        Activity menu = WalletTest.guestMenu("9800000110");   // the payment menu, as a user reaches it
        Activity home = started(WalletTest.cardLogin(menu, "1111222233334444", "1234"), "Home");
        List<Integer> games = listed(home);
        assertTrue(games.toString(), games.containsAll(java.util.Arrays.asList(9, 5, 29, 50, 18, 28, 6, 19)));
        View keno = views(home.getWindow().getDecorView(), R.id.btnPlayGame).get(games.indexOf(9));
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);   // as play(): the prize blinks without end
        tap(keno);
        MainActivity main = (MainActivity) started(home, "MainActivity");
        View v = page(main, KenoFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        assertEquals(250.0, balance(main), 0.001);
        for (String n : new String[]{"03", "07", "11", "19", "23", "41", "56", "62", "70", "77"}) tap(ball(v.findViewById(R.id.gridLayout_normal_fgmt), n));
        type(v.findViewById(R.id.edt_quantity), "1");
        tap(v.findViewById(R.id.tv_purchase));
        settle(() -> balance(main) != 250.0);
        assertEquals(240.0, balance(main), 0.001);
    }

    /** Game 18's combination page: six numbers in the slots and a thunder ball make six 5-number tickets. */
    @Test
    public void thunderBallCombinationIsSold() throws Exception {
        MainActivity main = openGame("9800000111", 18);
        page(main, com.welveza.skill.snd.Fragment.FgmtThunderBallNormal.class);   // the first page is shown before the tab is tapped
        tab(main, R.id.tab_luckypls);
        View v = page(main, com.welveza.skill.snd.Fragment.FgmtThunderBallCombination.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        pickDraw(main, 0);
        double before = balance(main);
        String[] numbers = {"03", "08", "14", "21", "27", "35"};
        for (int i = 0; i < 6; i++) {
            tap(v.findViewById(main.getResources().getIdentifier("tv_no" + (i + 1), "id", main.getPackageName())));
            tap(ball(ShadowDialog.getLatestDialog().findViewById(R.id.gridLayout), numbers[i]));
        }
        tap(v.findViewById(R.id.tvThunderBallNumber));
        tap(ball(ShadowDialog.getLatestDialog().findViewById(R.id.gridLayout), "07"));
        type(v.findViewById(R.id.et_qty), "1");
        settle(() -> true);
        assertEquals("150.00", ((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString());
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> balance(main) < before);
        assertEquals(before - 150, balance(main), 0.001);
    }

    /** Game 5's normal page: a sixth number is refused; five numbers, quantity 2, for the second draw date, are sold. */
    @Test
    public void fastLottoNormalTicketIsSold() throws Exception {
        MainActivity main = openGame("9800000112", 5);
        View v = page(main, com.welveza.skill.snd.Fragment.SuperLottoNormalFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        pick(main.findViewById(R.id.spinner_drdate), 1);
        String[] day = ((android.widget.Spinner) main.findViewById(R.id.spinner_drdate)).getItemAtPosition(1).toString().split("-");
        double before = balance(main);
        View grid = v.findViewById(R.id.gridLayout_normal_fgmt);
        for (String n : new String[]{"02", "08", "13", "21", "34", "35"}) tap(ball(grid, n));
        assertEquals("Atmost 5 numbers can be selected...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(v.findViewById(R.id.edt_quantity), "2");
        assertEquals("20.00", ((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString());
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> balance(main) < before);
        assertEquals(before - 20, balance(main), 0.001);
        android.app.Dialog ticket = ShadowDialog.getLatestDialog();
        assertEquals("20.00", ((TextView) ticket.findViewById(R.id.tv_transAmt)).getText().toString());
        // The ticket is for the draw date picked (dd-MM-yyyy there, yyyy-MM-dd on the ticket), with the numbers picked
        tap(ticket.findViewById(R.id.btn_preview));
        String shown = DrawGamesTest.allText(started(main, "TicketView").getWindow().getDecorView());
        assertTrue(shown, shown.contains("Draw: " + day[2] + "-" + day[1] + "-" + day[0]) && shown.contains(":02:08:13:21:34:x2"));
    }

    /** Game 29's combination page: three numbers are refused; five numbers and a fortune ball make five 4-number tickets. */
    @Test
    public void fortuneFourCombinationIsSold() throws Exception {
        MainActivity main = openGame("9800000113", 29);
        page(main, com.welveza.skill.snd.Fragment.FortuneFourNormalFragment.class);   // the first page is shown before the tab is tapped
        tab(main, R.id.tab_luckypls);
        View v = page(main, com.welveza.skill.snd.Fragment.FortuneFourCombinationFragment.class).getView();
        pick(main.findViewById(R.id.spinner_drawtime), 0);
        pick(main.findViewById(R.id.spinner_drdate), 0);
        double before = balance(main);
        tap(v.findViewById(R.id.tv_no1));
        android.app.Dialog numbers = ShadowDialog.getLatestDialog();
        for (String n : new String[]{"05", "12", "19"}) tap(ball(numbers.findViewById(R.id.gridLayout), n));
        tap(numbers.findViewById(R.id.btn_cancel));
        assertTrue(dialog().contains("Please select atleast 4 numbers."));
        closeMessage();
        for (String n : new String[]{"26", "33"}) tap(ball(numbers.findViewById(R.id.gridLayout), n));
        tap(numbers.findViewById(R.id.btn_cancel));
        tap(((ViewGroup) v.findViewById(R.id.layoutThunderList)).getChildAt(0));
        android.app.Dialog fortune = ShadowDialog.getLatestDialog();
        tap(ball(fortune.findViewById(R.id.gridLayout), "07"));
        tap(fortune.findViewById(R.id.btn_cancel));
        settle(() -> "100.00".equals(((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString()));
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> balance(main) < before);
        assertEquals(before - 100, balance(main), 0.001);
        assertEquals("100.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_transAmt)).getText().toString());
    }

    /** Game 50: seven numbers make seven tickets; the combination editor drops one (its quantity cleared) before the sale. */
    @Test
    public void sixBy50CombinationEditorDropsATicket() throws Exception {
        MainActivity main = openGame("9800000116", 50);
        View v = page(main, com.welveza.skill.snd.Fragment.Fgmt6by50Screen1.class).getView();
        double before = balance(main);
        type(v.findViewById(R.id.et_num_of_qty), "1");
        for (String n : new String[]{"03", "11", "17", "25", "38", "44", "49"}) tap(ball(v.findViewById(R.id.gridLayout), n));
        assertEquals("70.00", ((TextView) v.findViewById(R.id.tv_total_rs)).getText().toString());
        touch(v.findViewById(R.id.linear_layout_combo));
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.comboLayout) != null);
        android.app.Dialog editor = ShadowDialog.getLatestDialog();
        ViewGroup rows = editor.findViewById(R.id.comboLayout);
        assertEquals(7, rows.getChildCount());
        type(((ViewGroup) rows.getChildAt(0)).getChildAt(1), "");
        tap(editor.findViewById(R.id.btn_ok));
        assertEquals("60.00", ((TextView) v.findViewById(R.id.tv_total_rs)).getText().toString());
        tap(v.findViewById(R.id.fab));
        settle(() -> balance(main) < before);
        assertEquals(before - 60, balance(main), 0.001);
    }

    /** Game 50's third tab: six equal picks are refused; six numbers on the picker, quantity 2, are sold. */
    @Test
    public void sixBy50PickerTicketIsSold() throws Exception {
        MainActivity main = openGame("9800000114", 50);
        page(main, com.welveza.skill.snd.Fragment.Fgmt6by50Screen1.class);   // the first tab is shown before the third is tapped
        tab(main, R.id.screen3);
        View v = page(main, com.welveza.skill.snd.Fragment.Fgmt6by50screen3.class).getView();
        double before = balance(main);
        ViewGroup boxes = v.findViewById(R.id.linear_editText);
        touch(boxes.getChildAt(0));
        ViewGroup pickers = v.findViewById(R.id.picker_innerlayout);
        tap(v.findViewById(R.id.fab));
        assertEquals("Duplicate Value found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        int[] numbers = {3, 11, 17, 25, 38, 49};
        for (int i = 0; i < 6; i++) reach((android.widget.NumberPicker) pickers.getChildAt(i)).setValue(numbers[i]);
        tap(v.findViewById(R.id.fab));
        settle(() -> v.findViewById(R.id.picker_outerlayout).getVisibility() == View.GONE);
        assertEquals("49", ((TextView) boxes.getChildAt(5)).getText().toString());
        type(v.findViewById(R.id.main_layout).findViewById(R.id.et_qty), "2");
        assertEquals("20.00", ((TextView) v.findViewById(R.id.tv_total_rs)).getText().toString());
        tap(v.findViewById(R.id.fab));
        settle(() -> balance(main) < before);
        assertEquals(before - 20, balance(main), 0.001);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview));
        String shown = DrawGamesTest.allText(started(main, "TicketView").getWindow().getDecorView());
        assertTrue(shown, shown.contains(":03:11:17:25:38:49:x2"));
    }

    /** Game 6 (LottoSelectionActivity is out of reach): the wallet home's second game-6 card opens
     *  that lottery alone; six numbers, quantity 1, are sold for its draw. */
    @Test
    public void superLottoChosenLotteryIsSold() throws Exception {
        NavigationActivity home = loginToWalletHome("9800000115");
        atValidLocation();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        tap(views(home.getWindow().getDecorView(), R.id.btnPlayGame).get(listed(home).lastIndexOf(6)));
        MainActivity main = startedBy(home);
        View v = page(main, com.welveza.skill.snd.Fragment.NewSuperLottoNormalFragment.class).getView();
        android.widget.Spinner times = main.findViewById(R.id.spinner_drawtime);
        assertEquals(1, times.getCount());
        pick(times, 0);
        pickDraw(main, 0);
        String time = new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(new java.text.SimpleDateFormat("hh:mm a", java.util.Locale.US).parse(times.getSelectedItem().toString()));
        double before = balance(main);
        for (String n : new String[]{"05", "12", "19", "27", "38", "46"}) tap(ball(v.findViewById(R.id.gridLayout_normal_fgmt), n));
        type(v.findViewById(R.id.edt_quantity), "1");
        assertEquals("20.00", ((TextView) v.findViewById(R.id.tv_total_mrp)).getText().toString());
        tap(v.findViewById(R.id.btn_buy));
        settle(() -> balance(main) < before);
        assertEquals(before - 20, balance(main), 0.001);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview));
        String shown = DrawGamesTest.allText(started(main, "TicketView").getWindow().getDecorView());
        assertTrue(shown, shown.contains(" " + time) && shown.contains(":05:12:19:27:38:46:x1"));
    }
}
