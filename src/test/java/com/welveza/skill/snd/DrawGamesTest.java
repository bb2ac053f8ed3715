/*
 * Drives the app's draw games end to end under Robolectric, one test per game screen or sale path.
 * Each test logs a fresh mobile number into the wallet home and opens a game's MainActivity
 * through openGame or play. It then fills numbers through the game's fragments, taps purchase, and
 * checks the sale dialog's amount and the balance in tv_tabBal. One test asserts Rs. 500.00 at the
 * start, and the others derive their balances from that figure. Several helpers depend on call
 * order: saleDialog must run before ticketShown, page before allPagesShown, and a fill or advance
 * screen's result is passed back to MainActivity by hand. Two pieces of state outlive a test:
 * CommanVar's static fields and the stub server's draw times.
 */
package com.welveza.skill.snd;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying tickets in games 10, 11, 14, 58, 30, 16, 17, bunch lotto; advance draws; the ticket view. */
public class DrawGamesTest extends AppTest {

    /** Logs in and taps the game's play button in the wallet home; behind the location check as LocationCheckingService leaves it. */
    static MainActivity openGame(String mobile, int code) throws Exception {
        // Each test passes its own mobile number, so registration and login create a new account
        // instead of reusing one from an earlier test.
        NavigationActivity home = loginToWalletHome(mobile);
        // Both of these must be set before the tap below. isValidState is static, so it also stays
        // true for every later test in the same JVM.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CommanVar.isValidState = true;
        View play = null;
        // Each play button's listener holds the game's code in an int field named activegame,
        // which is read here by reflection. getDeclaredField throws if a listener lacks that
        // field, and the exception fails the test. When several buttons match, the last one in
        // tree order is kept.
        for (View b : views(home.getWindow().getDecorView(), R.id.btnPlayGame)) {
            View.OnClickListener l = shadowOf(b).getOnClickListener();
            Field f = l.getClass().getDeclaredField("activegame");
            f.setAccessible(true);
            if (f.getInt(l) == code) play = b;
        }
        assertNotNull("no play button for game " + code, play);
        tap(play);
        MainActivity main = startedBy(home);
        // waitFor idles the main looper once before it checks the condition, so a condition of
        // true just runs the work MainActivity posted while starting, then returns.
        waitFor(() -> true);
        return main;
    }

    /**
     * Reads the balance exactly as shown, with its "Rs. " prefix and two decimals, for example
     * "Rs. 480.00".
     */
    static String balance(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_tabBal)).getText().toString();
    }

    /** The sale dialog's trans no and amount, after the sale reply came back. */
    static String[] saleDialog() {
        // A btn_preview view is what marks the sale dialog apart from the app's message dialogs.
        // The wait polls for up to waitFor's 15 seconds until the sale reply builds that dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview) != null);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Index 0 holds the transaction number and index 1 the amount. Tests split the number at
        // its first '-', and its suffix after the dash matched the ticket count in the sales
        // checked here.
        return new String[]{((TextView) d.findViewById(R.id.tv_transNo)).getText().toString(), ((TextView) d.findViewById(R.id.tv_transAmt)).getText().toString()};
    }

    /** Cancels the last ticket from the game screen's drawer. */
    static void cancelLast(MainActivity main) {
        // drawerItem scrolls the game screen's navigation menu until it finds the nav_cancel row.
        drawerItem(main, R.id.nav_cancel);
        // tv_cancelMsg identifies the cancel reply's dialog. The test waits for that dialog,
        // closes it, and then waits until it is no longer showing before reading the balance.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancelMsg) != null);
        GamesTest.closeMessage();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Fills the first block of row 1 on the number game's Normal page with the given quantity each. */
    static void fillRow(Activity main, View normal, String qty) {
        // Tapping the first range field starts a separate fill screen. startedBy creates that
        // screen so the quantity can be typed into it.
        tap(normal.findViewById(R.id.et_range1));
        Activity fill = startedBy(main);
        type(fill.findViewById(R.id.fill_qty1), qty);
        tap(fill.findViewById(R.id.btn_submit));
        // Robolectric does not hand one built activity's result to another, so this step does it
        // by hand. It pairs the intent that main started for a result with the fill screen's
        // result code and intent, and delivers them to main.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(fill).getResultCode(), shadowOf(fill).getResultIntent());
    }

    /** Waits for the number game's three pages to join its pager, then lays the screen out as a phone shows it. */
    static void allPagesShown(Activity main) {
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.myViewPager);
        // Waits until the pager's adapter reports three pages, through GamesTest.settle.
        GamesTest.settle(() -> pager.getAdapter().getCount() == 3);
        View root = main.getWindow().getDecorView();
        // Measures the decor view exactly at 720x1280 and lays it out again at that size. Pages
        // that joined after the first layout get sizes this way, so reach finds them shown with a
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * Game 30 in Normal mode: a purchase with nothing filled is refused. One of each number in the
     * first block of ten then costs 100.00, which is 10 per ticket, and the balance falls from 500
     * to 400.
     */
    @Test
    public void numberGame30SaleByRange() throws Exception {
        MainActivity main = openGame("9800002202", 30);
        View normal = page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameNormal.class).getView();
        tap(normal.findViewById(R.id.tv_purchase));
        assertEquals("Please purchase atleast one lottery", dialogText());
        fillRow(main, normal, "1");
        tap(normal.findViewById(R.id.tv_purchase));
        assertEquals("100.00", saleDialog()[1]);
        assertEquals("Rs. 400.00", balance(main));
    }

    /** Game 30's Lucky 4 page: a series outside 10-99 is refused; series 12, set B, number 0345, quantity 2 is sold. */
    @Test
    public void numberGame30LuckyFourSale() throws Exception {
        MainActivity main = openGame("9800002203", 30);
        // Looking up the Normal page first runs the looper and fails fast if the number game's
        // fragments never appeared, before allPagesShown waits for the pager.
        page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameNormal.class);
        allPagesShown(main);
        GamesTest.tab(main, R.id.tab_lkyno);
        View lucky = page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameLkyNoLucky4.class).getView();
        type(lucky.findViewById(R.id.tv_series_ln), "5");
        type(lucky.findViewById(R.id.et_number_ln), "0345");
        type(lucky.findViewById(R.id.et_quantity_ln), "2");
        tap(lucky.findViewById(R.id.btn_buy_ln));
        // The series refusal comes as a platform AlertDialog, so it is read through
        // ShadowAlertDialog. dialogText would not work here because it reads only the app's own
        // dialogs, through their tv_content view.
        assertEquals("Please enter valid series", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(lucky.findViewById(R.id.tv_series_ln), "12");
        // Picks index 1 of the series-range spinner, which is set B; the ticket check below
        // expects "12B-0345".
        GamesTest.pick(lucky.findViewById(R.id.sp_series_range_ln), 1);
        type(lucky.findViewById(R.id.et_quantity_ln), "60");             // 600, more than the 500 held
        tap(lucky.findViewById(R.id.btn_buy_ln));
        assertEquals("Insufficient balance to make this transaction", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(lucky.findViewById(R.id.et_quantity_ln), "2");
        tap(lucky.findViewById(R.id.btn_buy_ln));
        // 2 tickets at 10 each come to 20.00, and 500 - 20 leaves Rs. 480.00.
        assertEquals("20.00", saleDialog()[1]);
        assertEquals("Rs. 480.00", balance(main));
        String shown = ticketShown(main);
        assertTrue(shown, shown.contains("12B-0345"));
    }

    /**
     * Game 58 with advance draws: every draw offered in the picker is ticked. Then one of each of
     * ten numbers is filled at 11 per ticket, so each draw adds 110.
     */
    @Test
    public void numberGame58AdvanceDraws() throws Exception {
        MainActivity main = openGame("9800002501", 58);
        View normal = page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameNormal.class).getView();
        // Every draw still to come today, from the advance draw picker
        tap(normal.findViewById(R.id.btn_advancdraw));
        Activity advance = startedBy(main);
        List<View> boxes = new ArrayList<>();
        // Treats every AppCompatCheckBox on the advance draw screen as one draw to tick. The test
        // needs at least one.
        collect(advance.getWindow().getDecorView(), android.support.v7.widget.AppCompatCheckBox.class, boxes);
        assertTrue(boxes.size() >= 1);
        for (View b : boxes) tap(b);
        tap(advance.findViewById(R.id.btn_ok));
        // Passes the picker's result code back to main by hand, with no result intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(advance).getResultCode(), null);
        fillRow(main, normal, "1");
        // The total is 110 times the number of draws. For example, 2 draws give "220.00" and leave
        // Rs. 280.00. Locale.US forces the dot decimal used in the expected strings.
        String total = String.format(java.util.Locale.US, "%.2f", 110.0 * boxes.size());
        assertEquals(total, ((TextView) normal.findViewById(R.id.et_total)).getText().toString());
        tap(normal.findViewById(R.id.tv_purchase));
        assertEquals(total, saleDialog()[1]);
        assertEquals("Rs. " + String.format(java.util.Locale.US, "%.2f", 500 - 110.0 * boxes.size()), balance(main));
    }

    /** Game 58's Lucky No page: a number shorter than its draw's four digits is refused, a four-digit one is sold. */
    @Test
    public void numberGame58LuckyNumberSale() throws Exception {
        // play is used here instead of openGame. play waits for the home's play buttons to appear,
        // then reads activegame through ReflectionHelpers.
        MainActivity main = play(loginToWalletHome("9800002204"), 58);
        page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameNormal.class);
        allPagesShown(main);
        tap(main.findViewById(R.id.tab_lkyno));
        View lucky = page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameLkyNo.class).getView();
        // The 3-digit number 472 is refused because this page needs four digits. The refusal's own
        // btn_ok must be tapped before retyping.
        type(lucky.findViewById(R.id.et_NtransNumber), "472");
        tap(lucky.findViewById(R.id.btn_buy_ln));
        assertEquals("Please enter valid Ticket Number", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        type(lucky.findViewById(R.id.et_NtransNumber), "4721");
        tap(lucky.findViewById(R.id.btn_buy_ln));
        // One ticket at 11 costs 11.00, leaving Rs. 489.00. The ticket view shows the number and
        // quantity as a JSON pair.
        assertEquals("11.00", saleDialog()[1]);
        assertEquals("Rs. 489.00", balance(main));
        assertTrue(ticketShown(main).contains("{\"4721\":\"1\"}"));
    }

    /**
     * Walks the tree depth first in pre-order and keeps every view that is an instance of cls,
     * subclasses included, in tree order.
     */
    static void collect(View v, Class<?> cls, List<View> out) {
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
    }

    /**
     * Game 58 sold by range: the first block of row 1, numbers 5000 to 5009, at two each comes to
     * 10 × 2 × 11 = 220.00. The test then checks the ticket view, saves the ticket as an image,
     * and cancels the sale.
     */
    @Test
    public void numberGame58SaleByRangeTicketViewAndCancel() throws Exception {
        MainActivity main = openGame("9800002201", 58);
        assertEquals("Rs. 500.00", balance(main));
        View normal = page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameNormal.class).getView();
        // Row 1 (5000-5099), first block of ten, two of each
        fillRow(main, normal, "2");
        assertEquals("220.00", ((TextView) normal.findViewById(R.id.et_total)).getText().toString());
        tap(normal.findViewById(R.id.tv_purchase));
        String[] sale = saleDialog();
        assertEquals("220.00", sale[1]);
        assertEquals("Rs. 280.00", balance(main));
        // The ticket view shows the numbers sent, and saves itself as an image
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview));
        Activity ticket = startedBy(main);
        String shown = allText(ticket.getWindow().getDecorView());
        assertTrue(shown, shown.contains("\"5000\":\"2\"") && shown.contains("\"5009\":\"2\"") && shown.contains("220.00"));
        // Saving the ticket image needs write permission and mounted external storage. Both are
        // set before btn_printtkt is tapped.
        shadowOf(ticket.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        tap(ticket.findViewById(R.id.btn_printtkt));
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Tickets");
        // Expects a Tickets folder on external storage holding exactly one folder, and that folder
        // holding exactly one file. The folder's name starts with the transaction number's part
        // before its first '-'.
        waitFor(() -> dir.exists() && dir.listFiles().length == 1 && dir.listFiles()[0].listFiles().length == 1);
        assertTrue(dir.listFiles()[0].getName().startsWith(sale[0].split("-")[0]));
        // A cancel gives the amount back
        cancelLast(main);
        // The cancel refunds the full 220.00, so the balance is back to Rs. 500.00.
        assertEquals("Rs. 500.00", balance(main));
    }

    /** Taps the state lottery's card of this name in the game's lottery grid. */
    static void tapLottery(Activity main, String lottery) {
        tap(lotteryCard(main, lottery));
    }

    /** The state lottery's card of this name in the game's lottery grid, or null. */
    static View lotteryCard(Activity main, String lottery) {
        // Each child of the grid is one lottery card. The card itself is returned, not the
        // matching tv_lottery_name label, so a tap lands on the card. Null means no card carries
        // that name.
        ViewGroup grid = main.findViewById(R.id.grid_lotterries);
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (View name : views(grid.getChildAt(i), R.id.tv_lottery_name)) {
                if (((TextView) name).getText().toString().equals(lottery)) return grid.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Game 16, Maharashtra Gajlaxmi: one number in one series costs 10. A lucky pick of 2 across
     * all series, which is 2 series, then sells 2 × 2 = 4 tickets for 40.00.
     */
    @Test
    public void stateLottery16SaleOfASeriesNumber() throws Exception {
        MainActivity main = openGame("9800002301", 16);
        tapLottery(main, "Maharashtra Gajlaxmi");
        // Waits for btn_add_lottery, which is present only once the chosen lottery's sale screen
        // has replaced the grid.
        waitFor(() -> main.findViewById(R.id.btn_add_lottery) != null);
        // No number yet: refused
        tap(main.findViewById(R.id.fab));
        assertEquals(main.getString(R.string.error_msg_Please_enter_at_least_4_digit_number), dialogText());
        // reach checks that the series spinner is on screen before index 1 is selected directly.
        reach((android.widget.Spinner) main.findViewById(R.id.spinner_series)).setSelection(1);
        type(main.findViewById(R.id.et_text), "12345");
        assertEquals("10.0", ((TextView) main.findViewById(R.id.tv_totalRs)).getText().toString());
        tap(main.findViewById(R.id.fab));
        String[] sale = saleDialog();
        assertEquals("10.00", sale[1]);
        assertEquals("Rs. 490.00", balance(main));
        // A lucky pick of 2 for all (2) series: 4 tickets are sold
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        tap(main.findViewById(R.id.checkbox_luckypick));
        type(ShadowDialog.getLatestDialog().findViewById(R.id.et_lp_qty), "2");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_lp_ok));
        tap(main.findViewById(R.id.checkbox_allSeries));
        assertEquals("4", ((TextView) main.findViewById(R.id.tv_totalqty)).getText().toString());
        tap(main.findViewById(R.id.fab));
        // Waits for the balance to leave 490 so the dialog read next comes from the second sale's
        // reply.
        waitFor(() -> !"Rs. 490.00".equals(balance(main)));
        sale = saleDialog();
        assertTrue(sale[0], sale[0].endsWith("-4"));
        assertEquals("40.00", sale[1]);
        assertEquals("Rs. 450.00", balance(main));
    }

    @Test
    public void stateLottery16SeriesRangeSale() throws Exception {
        // Game 16 series range: 99999 is refused as outside the number range. Series 10 to 12 with
        // 12345 sells 3 tickets, one per series, at 10 each: 30.00, leaving Rs. 470.00.
        MainActivity main = openGame("9800002302", 16);
        tapLottery(main, "Maharashtra Sahyadri");
        waitFor(() -> main.findViewById(R.id.et_lotteryNumber) != null);
        type(main.findViewById(R.id.et_seriesFrom), "10");
        type(main.findViewById(R.id.et_seriesTo), "12");
        type(main.findViewById(R.id.et_lotteryNumber), "99999");
        tap(main.findViewById(R.id.fab));
        assertEquals(main.getString(R.string.error_msg_pleaseEnterNumberBtwnRange), dialogText());
        type(main.findViewById(R.id.et_lotteryNumber), "12345");
        // Series 10 to 12: one ticket each
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_qty)).getText().toString());
        tap(main.findViewById(R.id.fab));
        assertEquals("30.00", saleDialog()[1]);
        assertEquals("Rs. 470.00", balance(main));
    }

    /** Taps the play button of game `code` in the wallet (or guest) home, behind the location check as LocationCheckingService leaves it. */
    static MainActivity play(Activity home, int code) throws Exception {
        // Sets up the same location state as openGame, which the play button needs before it
        // starts a game.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CommanVar.isValidState = true;
        // The home's game list fills in later, so this waits until at least one play button is in
        // the tree.
        waitFor(() -> !views(home.getWindow().getDecorView(), R.id.btnPlayGame).isEmpty());
        for (View b : views(home.getWindow().getDecorView(), R.id.btnPlayGame)) {
            // getField returns an Object, and the (int) cast unboxes it for the comparison. Every
            // matching button is tapped, and startedBy returns the activity started last.
            if ((int) org.robolectric.util.ReflectionHelpers.getField(shadowOf(b).getOnClickListener(), "activegame") == code) tap(b);
        }
        return startedBy(home);
    }

    /** The draw of a state lottery passes between login and opening game 16: its card moves on to the next
     *  week's draw, which sells a series range (three tickets) that the ticket view shows with its barcode. */
    @Test
    public void stateLotteryCardMovesToTheNextDrawOnceItsDrawHasPassed() throws Exception {
        // Registers the number first, so the draw is moved before login loads the games.
        LoginCombineActivity login = register("9800002303");
        java.util.Date draw = new java.util.Date(System.currentTimeMillis() + 8000);   // the operator's draw, at any hour
        // moveDraw returns MH2's previous draw time, which the finally block puts back so later
        // tests in this JVM see the draw unchanged.
        String before = StubServer.moveDraw("MH2", new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(draw));
        CommanVar.masterGameHashMap.clear();   // as on a fresh start: earlier tests of this JVM loaded the games
        try {
            NavigationActivity home = login(login, textAfter("9800002303", "password is"));
            waitFor(() -> new java.util.Date().after(draw));
            MainActivity main = play(home, 16);
            View card = lotteryCard(main, "Maharashtra Sahyadri");
            assertNotNull("no card of the passed draw", card);
            // Expects the card to show the draw date one week on, as 7 × 86400000 ms added to the
            // draw time. For example, a draw on 03-06 moves to 10-06.
            String next = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).format(new java.util.Date(draw.getTime() + 7 * 86400000L));
            assertEquals(next, ((TextView) card.findViewById(R.id.tv_lottery_drawdate)).getText().toString());
            tap(card);
            waitFor(() -> main.findViewById(R.id.et_lotteryNumber) != null);
            assertEquals(next, ((TextView) main.findViewById(R.id.tv_lottery_drawdate)).getText().toString());
            type(main.findViewById(R.id.et_seriesFrom), "10");
            type(main.findViewById(R.id.et_seriesTo), "12");
            type(main.findViewById(R.id.et_lotteryNumber), "12345");
            tap(main.findViewById(R.id.fab));
            String[] sale = saleDialog();
            assertTrue(sale[0], sale[0].endsWith("-3"));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview));
            String shown = allText(startedBy(main).getWindow().getDecorView());
            // Builds the expected barcode text from the transaction number's part before the dash.
            // "%-13s" pads it on the right with spaces to 13 characters, the spaces become '0',
            // and each character is followed by two spaces. For example, "12345" becomes
            // "1234500000000", then "1  2  3  4  5  0  0 …". A number longer than 13 characters is
            // not cut.
            String barcode = String.format("%-13s", sale[0].split("-")[0]).replace(' ', '0').replaceAll("(.)", "$1  ");
            assertTrue(shown, shown.contains("Draw: " + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(draw.getTime() + 7 * 86400000L)))
                    && shown.contains("10-12:12345") && shown.contains("Qty: 3") && shown.contains(barcode));
        } finally {
            // Restores the draw even when an assertion above fails.
            StubServer.moveDraw("MH2", before);
        }
    }

    /**
     * Bunch lotto, game 101: an empty quantity is refused. 20 bunches are refused for insufficient
     * balance, and 2 bunches at 30 each sell for 60.00, leaving Rs. 440.00.
     */
    @Test
    public void bunchLottoSaleOfTwoBunches() throws Exception {
        MainActivity main = openGame("9800002401", 101);
        reach((android.widget.Spinner) main.findViewById(R.id.spinner_bunch)).setSelection(1);
        // Runs the looper once so the spinner's selection is handled and tv_bunch_games is filled.
        waitFor(() -> true);
        String games = ((TextView) main.findViewById(R.id.tv_bunch_games)).getText().toString();
        assertTrue(games, games.contains("23:30:00") && games.contains("Number"));
        EditText qty = main.findViewById(R.id.et_bunch_qty);
        // Clears the field to check the empty-quantity refusal.
        type(qty, "");
        tap(main.findViewById(R.id.btn_bunch_buy));
        assertEquals(main.getString(R.string.error_msg_pleaseEnterQty), dialogText());
        type(qty, "20");
        tap(main.findViewById(R.id.btn_bunch_buy));
        assertEquals(main.getString(R.string.txt_insufficient_bal), dialogText());
        type(qty, "2");
        assertEquals("60.00", ((TextView) main.findViewById(R.id.tv_bunch_total_mrp)).getText().toString());
        tap(main.findViewById(R.id.btn_bunch_buy));
        String[] sale = saleDialog();
        assertEquals("60.00", sale[1]);
        assertEquals("Rs. 440.00", balance(main));
    }

    /**
     * Runs the looper once, then searches each top-level fragment's child fragments before the
     * fragment itself, and returns the first instance of cls. It throws with the list of top-level
     * fragments when none matches.
     */
    static <F extends Fragment> F page(MainActivity main, Class<F> cls) {
        waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (cls.isInstance(c)) return cls.cast(c);
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " in " + main.getSupportFragmentManager().getFragments());
    }

    /**
     * Magic game 10 lucky pick: a quantity of 0 is refused. 3 with the rb_clp option sells for
     * 6.00, which is 2 each, leaving Rs. 494.00.
     */
    @Test
    public void magicGame10LuckyPick() throws Exception {
        MainActivity main = openGame("9800002102", 10);
        allPagesShown(main);
        GamesTest.tab(main, R.id.tab_luckypls);
        View screen = page(main, com.welveza.skill.snd.Fragment.FgmtMagicScreen1.class).getView();
        tap(screen.findViewById(R.id.checkbox_lp));
        android.app.Dialog lp = ShadowDialog.getLatestDialog();
        type(lp.findViewById(R.id.et_lp_qty), "0");
        tap(lp.findViewById(R.id.btn_lp_ok));
        assertEquals("Invalid quantity entered", dialogText());
        type(lp.findViewById(R.id.et_lp_qty), "3");
        tap(lp.findViewById(R.id.rb_clp));
        tap(lp.findViewById(R.id.btn_lp_ok));
        String[] sale = saleDialog();
        assertEquals("6.00", sale[1]);
        assertEquals("Rs. 494.00", balance(main));
    }

    /**
     * Magic Star 14 lucky pick: 2 tickets sell for 10.00, which is 5 each, leaving Rs. 490.00.
     */
    @Test
    public void magicStar14LuckyPick() throws Exception {
        MainActivity main = openGame("9800002103", 14);
        allPagesShown(main);
        GamesTest.tab(main, R.id.tab_luckypls);
        View screen = page(main, com.welveza.skill.snd.Fragment.Fgmt_Magic_Star.class).getView();
        tap(screen.findViewById(R.id.checkbox_lp));
        android.app.Dialog lp = ShadowDialog.getLatestDialog();
        type(lp.findViewById(R.id.et_lp_qty), "2");
        tap(lp.findViewById(R.id.btn_lp_ok));
        assertEquals("10.00", saleDialog()[1]);
        assertEquals("Rs. 490.00", balance(main));
    }

    @Test
    public void magicGame10SaleOfSeriesNumbers() throws Exception {
        MainActivity main = openGame("9800002101", 10);
        View screen = page(main, com.welveza.skill.snd.Fragment.FgmtMagicScreen3.class).getView();
        // The first card's series, from the series picker
        tap(views(screen, R.id.tv_series_ln).get(0));
        tapIn("12");
        List<View> numbers = views(screen, R.id.et_NtransNumber), qtys = views(screen, R.id.et_quantity_ln);
        type(numbers.get(0), "1234");
        type(qtys.get(0), "3");
        // 3 tickets of 1234 at 2 each give a total of 6.00 before purchase.
        assertEquals("6.00", ((TextView) screen.findViewById(R.id.et_total)).getText().toString());
        tap(screen.findViewById(R.id.tv_purchase));
        String[] sale = saleDialog();
        assertEquals("6.00", sale[1]);
        assertEquals("Rs. 494.00", balance(main));
    }

    /** Game 11 (Zizo): its series letter is picked from series_list. Page 1 by hand for the night draw, a letter for all cards;
     *  page 2 by hand with a quantity button. */
    @Test
    public void zizoGame11SaleWithSeriesLetters() throws Exception {
        MainActivity main = openGame("9800002111", 11);
        View screen = page(main, com.welveza.skill.snd.Fragment.FgmtMagicScreen3.class).getView();
        android.widget.Spinner times = main.findViewById(R.id.spinner_drawtime);
        // Picks the 11:50 PM draw by its text in the spinner. The ticket check below expects it as
        // 23:50:00.
        for (int i = 0; i < times.getCount(); i++) if ("11:50 PM".equals(times.getItemAtPosition(i))) GamesTest.pick(times, i);
        tap(views(screen, R.id.tv_series_ln).get(0));
        tapIn("12");
        // Sets letter B for all cards through tv_series_char_all_Star, so the first card sells as
        // 12B-1234.
        tap(screen.findViewById(R.id.tv_series_char_all_Star));
        tapIn("B");
        type(views(screen, R.id.et_NtransNumber).get(0), "1234");
        type(views(screen, R.id.et_quantity_ln).get(0), "2");
        assertEquals("10.00", ((TextView) screen.findViewById(R.id.et_total)).getText().toString());
        tap(screen.findViewById(R.id.tv_purchase));
        assertEquals("10.00", saleDialog()[1]);
        assertEquals("Rs. 490.00", balance(main));
        String shown = ticketShown(main);
        assertTrue(shown, shown.contains("{\"12B-1234\":2}") && shown.contains("23:50:00"));
        // Page 2: a number with the quantity button 5
        GamesTest.tab(main, R.id.tab_luckypls);
        View star = page(main, com.welveza.skill.snd.Fragment.Fgmt_Magic_Star.class).getView();
        type(views(star, R.id.etNumber).get(0), "4321");
        // GamesTest.ball finds the view labelled "5" in the first card's layout3. It sets quantity
        // 5, so 5 × 5 = 25.0.
        tap(GamesTest.ball(views(star, R.id.layout3).get(0), "5"));
        assertEquals("25.0", ((TextView) star.findViewById(R.id.tv_totalRs)).getText().toString());
        tap(star.findViewById(R.id.btn_buy));
        assertEquals("25.00", saleDialog()[1]);
        // Balance after both sales: 500 - 10 - 25 = 465.
        assertEquals("Rs. 465.00", balance(main));
    }

    /** Game 11's own branches: a series range with a picked letter (a "From" above "To" refused), and the manual series
     *  with its letter picker (a one-digit series refused). */
    @Test
    public void zizoGame11SeriesRangeAndManualSeries() throws Exception {
        MainActivity main = openGame("9800002112", 11);
        GamesTest.tab(main, R.id.tab_lkyno);
        View range = page(main, com.welveza.skill.snd.Fragment.FgmtMagicScreen2.class).getView();
        // Choosing C as the From letter also sets the To letter to C, as the next assertion
        // checks.
        tap(range.findViewById(R.id.tv_fromSeriesAlphaStar));
        tapIn("C");
        assertEquals("C", ((TextView) range.findViewById(R.id.tv_to_SeriesAlphaStar)).getText().toString());
        tap(range.findViewById(R.id.tv_toSeries));
        tapIn("12");
        tap(range.findViewById(R.id.tv_fromSeries));
        // Keeps the From series picker dialog, because the refusal below becomes the latest dialog
        // and the retry must still tap this picker's grid.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        tapIn("13");
        assertEquals(" \"From\" series should be less then \"To\" series", dialogText());
        GamesTest.closeMessage();
        tapIn(picker, "10");
        type(range.findViewById(R.id.et_NtransNumber), "5678");
        // Series 10 to 12 give 3 tickets at 5 each, for 15.00.
        assertEquals("15.00", ((TextView) range.findViewById(R.id.et_total)).getText().toString());
        tap(range.findViewById(R.id.tv_purchase));
        assertEquals("15.00", saleDialog()[1]);
        assertEquals("Rs. 485.00", balance(main));
        String shown = ticketShown(main);
        assertTrue(shown, shown.contains("\"10C-5678\":1") && shown.contains("\"12C-5678\":1"));
        // Manual series on page 2
        GamesTest.tab(main, R.id.tab_luckypls);
        View star = page(main, com.welveza.skill.snd.Fragment.Fgmt_Magic_Star.class).getView();
        tap(star.findViewById(R.id.checkbox_manualPick));
        android.app.Dialog manual = ShadowDialog.getLatestDialog();
        // The manual pick dialog starts with the letter A, before C is chosen.
        assertEquals("A", ((TextView) manual.findViewById(R.id.etSeriesChar)).getText().toString());
        tap(manual.findViewById(R.id.etSeriesChar));
        tapIn("C");
        type(manual.findViewById(R.id.etSeries), "5");
        type(manual.findViewById(R.id.etNumber), "7777");
        type(manual.findViewById(R.id.etQuantity), "3");
        tap(manual.findViewById(R.id.btnBuy));
        // The one-digit series 5 is refused. Series 15 then sells 3 tickets of 7777 at 5 each, for
        // 15.00.
        assertEquals("Please enter valid series.", dialogText());
        type(manual.findViewById(R.id.etSeries), "15");
        tap(manual.findViewById(R.id.btnBuy));
        assertEquals("15.00", saleDialog()[1]);
        assertEquals("Rs. 470.00", balance(main));
        assertTrue(ticketShown(main).contains("{\"7777\":\"3\"}"));
    }

    /** What the ticket view of the last sale shows; the preview closes the sale dialog. */
    static String ticketShown(MainActivity main) {
        // Relies on the latest dialog being the sale dialog, so this must run right after
        // saleDialog, before another dialog opens.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview));
        Activity ticket = startedBy(main);
        return allText(ticket.getWindow().getDecorView());
    }

    /** Taps the button of the given text in the latest dialog's grid. */
    static void tapIn(String text) {
        // Taps a choice in the latest dialog, such as a series or letter picker opened by the tap
        // before.
        tapIn(ShadowDialog.getLatestDialog(), text);
    }

    static void tapIn(android.app.Dialog d, String text) {
        // Finds the view showing this text inside the dialog's gridLayout through GamesTest.ball,
        // then taps it.
        tap(GamesTest.ball(d.findViewById(R.id.gridLayout), text));
    }

    /**
     * Collects the text of every TextView under v in pre-order, one per line. EditTexts are
     * included, since they are TextViews.
     */
    static String allText(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) v;
            // A RecyclerView has no child rows until it is laid out. Measuring with spec 0
            // (UNSPECIFIED) and laying out at 1000x5000 makes it bind its rows before the loop
            // below reads them.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 5000);
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(allText(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
