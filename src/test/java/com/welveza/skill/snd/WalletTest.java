package com.welveza.skill.snd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.LoginCombineActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-16 (and 3, 4 from the game drawer and the cash-card login): the wallet, run from the launcher against the stand-in. */
public class WalletTest extends AppTest {
    static NavigationActivity home(String mobile) {
        LoginCombineActivity login = register(mobile);
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(textAfter(mobile, "password is"));
        ((CheckBox) login.findViewById(R.id.checkbox_terms)).setChecked(true);
        login.findViewById(R.id.btn_login_dialog).performClick();
        return started(login, "NavigationActivity");
    }

    /** The activity of the given class that `from` started, created and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from, String name) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + name)) found[0] = i;
            }
            return found[0] != null;
        });
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(found[0].getComponent().getClassName()), found[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the drawer row with this label. */
    static void drawer(NavigationActivity home, String label) {
        RecyclerView list = home.findViewById(R.id.recyclerview_navigation);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 5000);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            seen.append(((TextView) row.findViewById(R.id.text_main_menu)).getText()).append('|');
            TextView t = row.findViewById(R.id.text_main_menu);
            if (t.getText().toString().equalsIgnoreCase(label)) {
                row.findViewById(R.id.layout_menu_item).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label + " in " + seen);
    }



    static void passLocationCheck() {
        shadowOf((android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        com.welveza.skill.snd.Common.CommanVar.isValidState = true;   // what LocationCheckingService sets on a valid place
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void waitDialog(String contains) {
        waitFor(() -> dialogText().contains(contains));
    }

    /** Add cash from a cash card: typed number and PIN, confirmed. */
    static void addFromCard(NavigationActivity home, String card, String pin, boolean ok) {
        drawer(home, home.getString(R.string.txt_menu_add_money));
        com.welveza.skill.snd.resultpanel.ActivityWalletAddCash add = started(home, "ActivityWalletAddCash");
        add.findViewById(R.id.linearCashcardTransfer).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.etCardNo)).setText(card);
        ((EditText) add.findViewById(R.id.etCardPin)).setText(pin);
        add.findViewById(R.id.btnSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        if (ok) {
            waitFor(add::isFinishing);
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        } else {
            waitDialog("Invalid card number or PIN");
        }
    }

    /** The texts of a list's rows once laid out, one string per row. */
    @SuppressWarnings("unchecked")
    static java.util.List<String> rows(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(h, i);
            StringBuilder sb = new StringBuilder();
            collect(h.itemView, sb);
            out.add(sb.toString());
        }
        return out;
    }

    /** Clicks the view under root whose text ends with the given words. */
    static boolean tap(View root, String words) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().endsWith(words)) return root.performClick();
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (tap(((ViewGroup) root).getChildAt(i), words)) return true;
        return false;
    }

    static android.widget.Button findButton(View v) {
        if (v instanceof android.widget.Button) return (android.widget.Button) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.Button b = findButton(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Job 12: the account shows the balance, the statement lists each transfer, the pending list each wire claim. */
    @Test
    public void accountBalanceStatementAndPending() throws Exception {
        NavigationActivity home = home("9800000121");
        passLocationCheck();
        addFromCard(home, "9999000011112222", "2468", true);
        addFromCard(home, "3333444455556666", "5678", true);
        drawer(home, home.getString(R.string.txt_menu_account));
        View content = home.findViewById(R.id.content_navigation);
        waitFor(() -> text(content, R.id.tvAvailableCash).contains("775.00"));
        content.findViewById(R.id.btnTransStatement).performClick();
        Activity statement = started(home, "TransactionStatementActivity");
        RecyclerView rows = statement.findViewById(R.id.recyclerViewTransactions);
        java.util.List<String> lines = rows(rows);
        org.junit.Assert.assertEquals(2, lines.size());
        org.junit.Assert.assertTrue(lines.get(0), lines.get(0).contains("200.00") && lines.get(0).contains("775.00"));
        org.junit.Assert.assertTrue(lines.get(1), lines.get(1).contains("75.00") && lines.get(1).contains("575.00"));
        statement.finish();
        // The account details by date range, from a game screen's drawer
        drawer(home, home.getString(R.string.txt_menu_play_game));
        com.welveza.skill.snd.resultpanel.MainActivity main = openGame16(home);
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_acc_details, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        String html = shadowOf(main).getNextStartedActivity().getStringExtra("htmlData");
        org.junit.Assert.assertTrue(html, html.contains("Cash card 2222 transfer") && html.contains("Cash card 6666 transfer") && html.contains("775.00"));
    }

    /** Job 13: the method choice; online payment answers unpaid and leaves the balance; a wire claim (after a too short reference) is pending. */
    @Test
    public void addCashOnlineAndWireTransfer() {
        NavigationActivity home = home("9800000131");
        passLocationCheck();
        addFromCard(home, "1111222233334444", "9999", false);           // wrong PIN
        drawer(home, home.getString(R.string.txt_menu_add_money));
        Activity add = started(home, "ActivityWalletAddCash");
        add.findViewById(R.id.linearDebit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup amounts = add.findViewById(R.id.linearAmountList);
        tap(amounts, "200");
        tap(amounts, "500");
        add.findViewById(R.id.btnSubmit).performClick();
        Activity pay = started(add, "PaymentActivity");
        StringBuilder shown = new StringBuilder();
        collect(pay.getWindow().getDecorView(), shown);
        org.junit.Assert.assertTrue(shown.toString(), shown.toString().contains("Amount: 700"));
        android.widget.Button done = findButton(pay.getWindow().getDecorView());
        done.performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(() -> !dialogText().isEmpty());
        org.junit.Assert.assertEquals("Could not update your payment. Please try later.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        add.findViewById(R.id.btnBack).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        add.findViewById(R.id.linearCashFreePG).performClick();                  // Cashfree: unpaid too
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(add.findViewById(R.id.linearAmountList), "100");
        add.findViewById(R.id.btnSubmit).performClick();
        waitDialog("Your transaction has failed. Payment gateway is not available.");
        ShadowDialog.getLatestDialog().dismiss();
        add.findViewById(R.id.btnBack).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        add.findViewById(R.id.linearWireTransfer).performClick();
        Activity wire = started(add, "WireTransferActivity");
        ((EditText) wire.findViewById(R.id.et_payment_refno)).setText("UT1");          // too short
        wire.findViewById(R.id.btn_confirm).performClick();
        org.junit.Assert.assertNotNull(((EditText) wire.findViewById(R.id.et_payment_refno)).getError());
        ((EditText) wire.findViewById(R.id.et_payment_refno)).setText("UTR778899");
        wire.findViewById(R.id.btn_confirm).performClick();
        waitFor(wire::isFinishing);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, shadowOf(wire).getResultCode(), shadowOf(wire).getResultIntent());
        waitDialog("Thank you for your request");
        drawer(home, home.getString(R.string.txt_menu_account));
        View content = home.findViewById(R.id.content_navigation);
        waitFor(() -> text(content, R.id.tvAvailableCash).contains("500.00"));     // unpaid: as it was
        content.findViewById(R.id.btnPendingTransaction).performClick();
        Activity pending = started(home, "TransactionStatementActivity");
        java.util.List<String> lines = rows(pending.findViewById(R.id.recyclerViewTransactions));
        org.junit.Assert.assertEquals(1, lines.size());
        org.junit.Assert.assertTrue(lines.get(0), lines.get(0).contains("100.00") && lines.get(0).contains("Pending") && lines.get(0).contains("Wire transfer"));
    }

    /** The view under root whose text ends with the given words. */
    static View withText(View root, String words) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().endsWith(words)) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), words);
            if (v != null) return v;
        }
        return null;
    }

    /** Job 13: the operator's promo codes at add cash: one whose minimum the amount misses is not taken, one within it is applied. */
    @Test
    public void addCashPromoCodeIsAppliedForItsAmount() throws Exception {
        NavigationActivity home = loginToWalletHome("9800000132");
        passLocationCheck();
        ResultsTest.drawerRow(home, home.getString(R.string.txt_menu_add_money));
        Activity add = started(home, "ActivityWalletAddCash");
        tap(add.findViewById(R.id.linearDebit));
        tap(withText(add.findViewById(R.id.linearAmountList), "200"));
        tap(add.findViewById(R.id.btnPromocode));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvPromoOffer) != null);
        android.app.Dialog promos = ShadowDialog.getLatestDialog();
        tap((View) withText(promos.getWindow().getDecorView(), "FIRST100").getParent());      // for 500 and more
        org.junit.Assert.assertEquals("This promocode is not applicable with your amount", ShadowToast.getTextOfLatestToast());
        tap((View) withText(promos.getWindow().getDecorView(), "WEEKEND50").getParent());     // for 200 and more
        tap(promos.findViewById(R.id.btnSubmit));
        waitFor(() -> text(add.findViewById(android.R.id.content), R.id.btnPromocode).equals("Promocode Applied!"));
    }

    /** Job 14: a withdrawal over the balance is refused with the operator's reason. */
    @Test
    public void withdrawalOverTheBalanceIsRefused() throws Exception {
        NavigationActivity home = loginToWalletHome("9800000142");
        ResultsTest.drawerRow(home, home.getString(R.string.txt_menu_account));
        tap(home.findViewById(R.id.content_navigation).findViewById(R.id.layoutWithdrawCash));
        final Intent[] profile = new Intent[1];
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r;
            while ((r = shadowOf(home).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent().getClassName().endsWith(".ActivityProfile")) profile[0] = r.intent;
            }
            return profile[0] != null;
        });
        // the profile screen (job 6) answers that the KYC details are complete
        shadowOf(home).receiveResult(profile[0], com.welveza.skill.snd.resultpanel.ActivityProfile.CHECK_KYC_SUCCESS_CODE, null);
        Activity w = started(home, "ActivityWithdrawAmount");
        waitFor(() -> ((android.widget.RadioButton) w.findViewById(R.id.rbManual)).isChecked());
        type(w.findViewById(R.id.etAmount), "600");
        tap(w.findViewById(R.id.btnConfirm));
        waitDialog("Insufficient balance.");
    }

    /** Jobs 12, 13: a wire-transfer claim waits in the pending list, whose "Request Refund" registers it. */
    @Test
    public void pendingWireClaimRegistersARefundRequest() throws Exception {
        NavigationActivity home = loginToWalletHome("9800000133");
        passLocationCheck();
        ResultsTest.drawerRow(home, home.getString(R.string.txt_menu_add_money));
        Activity add = started(home, "ActivityWalletAddCash");
        tap(add.findViewById(R.id.linearWireTransfer));
        Activity wire = started(add, "WireTransferActivity");
        type(wire.findViewById(R.id.et_payment_refno), "UTR778899");
        tap(wire.findViewById(R.id.btn_confirm));
        waitFor(wire::isFinishing);
        add.finish();
        ResultsTest.drawerRow(home, home.getString(R.string.txt_menu_account));
        tap(home.findViewById(R.id.content_navigation).findViewById(R.id.btnPendingTransaction));
        Activity pending = started(home, "TransactionStatementActivity");
        RecyclerView list = pending.findViewById(R.id.recyclerViewTransactions);
        waitFor(() -> list.getChildCount() == 1);
        tap(list.getChildAt(0).findViewById(R.id.btnRequestRefund));
        waitDialog("registered");
        StringBuilder row = new StringBuilder();
        collect(list.getChildAt(0), row);
        org.junit.Assert.assertTrue(row.toString(), row.toString().contains("Request Registered"));
        org.junit.Assert.assertNotEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnRequestRefund).getVisibility());
    }

    /** Account -> withdraw: the KYC check sends the user to the profile; once it returns completed, the withdraw screen. */
    static Activity openWithdraw(NavigationActivity home) {
        drawer(home, home.getString(R.string.txt_menu_account));
        home.findViewById(R.id.layoutWithdrawCash).performClick();
        final Intent[] profile = new Intent[1];
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r;
            while ((r = shadowOf(home).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent().getClassName().endsWith(".ActivityProfile")) profile[0] = r.intent;
            }
            return profile[0] != null;
        });
        // the profile screen (job 6) answers that the KYC details are complete
        shadowOf(home).receiveResult(profile[0], com.welveza.skill.snd.resultpanel.ActivityProfile.CHECK_KYC_SUCCESS_CODE, null);
        return started(home, "ActivityWithdrawAmount");
    }

    static void withdraw(NavigationActivity home, String amount) {
        Activity w = openWithdraw(home);
        waitFor(() -> w.findViewById(R.id.rbManual).getVisibility() == View.VISIBLE && ((android.widget.RadioButton) w.findViewById(R.id.rbManual)).isChecked());
        ((EditText) w.findViewById(R.id.etAmount)).setText(amount);
        w.findViewById(R.id.btnConfirm).performClick();
        waitDialog("");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        org.junit.Assert.assertTrue(w.isFinishing());
    }

    /** Job 14: withdraw after the KYC check (an empty amount refused first), list the requests, cancel one. */
    @Test
    public void withdrawAndCancelRequest() {
        NavigationActivity home = home("9800000141");
        Activity w = openWithdraw(home);
        w.findViewById(R.id.btnConfirm).performClick();                     // no amount typed
        org.junit.Assert.assertEquals("Please enter amount.", ((EditText) w.findViewById(R.id.etAmount)).getError().toString());
        w.finish();
        withdraw(home, "100");
        withdraw(home, "50");
        Activity requests = openWithdraw(home);
        requests.findViewById(R.id.btnWithdrawRequest).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup list = requests.findViewById(R.id.linearLayout);
        waitFor(() -> list.getChildCount() == 2);
        StringBuilder first = new StringBuilder();
        collect(list.getChildAt(0), first);
        org.junit.Assert.assertTrue(first.toString(), first.toString().contains("100") && first.toString().contains(home.getString(R.string.txt_status_pending)));
        list.getChildAt(1).findViewById(R.id.btnCancel).performClick();
        waitFor(() -> ((TextView) list.getChildAt(1).findViewById(R.id.tvStatus)).getText().toString().equals(home.getString(R.string.txt_status_cancelled_only)));
        requests.finish();
        drawer(home, home.getString(R.string.txt_menu_account));
        waitFor(() -> text(home.findViewById(R.id.content_navigation), R.id.tvAvailableCash).contains("400.00"));
    }


    /** Sells one number of the state lottery 16 from its game screen, opened by its play button in the wallet home. */
    static com.welveza.skill.snd.resultpanel.MainActivity openGame16(Activity home) throws Exception {
        passLocationCheck();
        waitFor(() -> !views(home.getWindow().getDecorView(), R.id.btnPlayGame).isEmpty());
        for (View b : views(home.getWindow().getDecorView(), R.id.btnPlayGame)) {
            java.lang.reflect.Field f = shadowOf(b).getOnClickListener().getClass().getDeclaredField("activegame");
            f.setAccessible(true);
            if (f.getInt(shadowOf(b).getOnClickListener()) == 16) b.performClick();
        }
        com.welveza.skill.snd.resultpanel.MainActivity main = started(home, "MainActivity");
        waitFor(() -> true);
        return main;
    }

    static void sell16(NavigationActivity home, String number) throws Exception {
        com.welveza.skill.snd.resultpanel.MainActivity main = pick16(home, number);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview) != null);
        main.finish();
    }

    /** Picks one number of the lottery "Maharashtra Gajlaxmi" in game 16 and taps buy. */
    static com.welveza.skill.snd.resultpanel.MainActivity pick16(Activity home, String number) throws Exception {
        com.welveza.skill.snd.resultpanel.MainActivity main = openGame16(home);
        DrawGamesTest.tapLottery(main, "Maharashtra Gajlaxmi");
        waitFor(() -> main.findViewById(R.id.btn_add_lottery) != null);
        ((android.widget.Spinner) main.findViewById(R.id.spinner_series)).setSelection(1);
        ((EditText) main.findViewById(R.id.et_text)).setText(number);
        main.findViewById(R.id.fab).performClick();
        return main;
    }

    /** Job 16: the transaction tabs list the tickets sold. */
    @Test
    public void transactionsListWhatWasSold() throws Exception {
        NavigationActivity home = home("9800000161");
        sell16(home, "12345");
        sell16(home, "12346");
        drawer(home, home.getString(R.string.txt_viewTransaction));
        Activity tx = started(home, "ActivityTransactionsDetails");
        waitFor(() -> tx.findViewById(R.id.container) != null && ((android.support.v4.view.ViewPager) tx.findViewById(R.id.container)).getAdapter() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<String> all = rows((RecyclerView) views(tx.getWindow().getDecorView(), R.id.recyclerView).get(0));
        org.junit.Assert.assertEquals(2, all.size());
        for (int i = 0; i < 2; i++) {
            org.junit.Assert.assertTrue(all.get(i), all.get(i).contains("Maharashtra Gajlaxmi 04:00 PM") && all.get(i).contains("10.00"));
        }
        tx.finish();
        // The transactions of one game, picked in the drawer's selection page
        drawer(home, home.getString(R.string.menu_optionTransaction3));
        android.widget.Spinner games = home.findViewById(R.id.spinner_game);
        for (int i = 0; i < games.getCount(); i++) if ("Maharashtra".equals(games.getItemAtPosition(i))) games.setSelection(i);
        home.findViewById(R.id.btnSubmit).performClick();
        Activity details = started(home, "ActivityTransactionDetails");
        java.util.List<String> sold = rows((RecyclerView) views(details.getWindow().getDecorView(), R.id.my_recycler_view).get(0));
        org.junit.Assert.assertEquals(2, sold.size());
        String today = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).format(new java.util.Date());
        for (String row : sold) org.junit.Assert.assertTrue(row, row.contains("Amount: 10.00") && row.contains("Purchase date:" + today) && row.contains("Drawtime: 04:00 PM"));
    }

    /** Opens a game screen's drawer by its toolbar button and taps the entry of this menu id. */
    static void gameDrawer(Activity main, int item) {
        android.support.v7.widget.Toolbar bar = reach(main.findViewById(R.id.toolbar));
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof android.widget.ImageButton) tap(bar.getChildAt(i));
        reach(main.findViewById(R.id.nav_view));   // the drawer open
        java.util.List<View> entries = new java.util.ArrayList<>();
        DrawGamesTest.collect(main.findViewById(R.id.nav_view), android.support.design.internal.NavigationMenuItemView.class, entries);
        for (View e : entries) {
            if (e.isShown() && ((android.support.design.internal.NavigationMenuItemView) e).getItemData().getItemId() == item) {
                tap(e);
                return;
            }
        }
    }

    /** Job 16: a game screen's transactions list that game's tickets of the day (a series range of three), not another game's. */
    @Test
    public void gameTransactionsListThatGamesTicketsOnly() throws Exception {
        NavigationActivity home = loginToWalletHome("9800000162");
        ResultsTest.buy(home, "4721");                                   // game 58
        com.welveza.skill.snd.resultpanel.MainActivity main = DrawGamesTest.play(home, 16);
        View card = null;
        for (View name : views(main.findViewById(R.id.grid_lotterries), R.id.tv_lottery_name)) {
            if (((TextView) name).getText().toString().equals("Maharashtra Sahyadri")) card = (View) name.getParent();
        }
        tap(card);
        waitFor(() -> main.findViewById(R.id.et_lotteryNumber) != null);
        type(main.findViewById(R.id.et_seriesFrom), "10");
        type(main.findViewById(R.id.et_seriesTo), "12");
        type(main.findViewById(R.id.et_lotteryNumber), "12345");
        tap(main.findViewById(R.id.fab));
        String transno = DrawGamesTest.saleDialog()[0].split("-")[0];
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        gameDrawer(main, R.id.nav_transdetails);
        waitFor(() -> main.findViewById(R.id.my_recycler_view) != null);
        java.util.List<String> sold = rows(main.findViewById(R.id.my_recycler_view));
        org.junit.Assert.assertEquals(1, sold.size());
        org.junit.Assert.assertTrue(sold.get(0), sold.get(0).contains(transno) && sold.get(0).contains("30.00"));
    }

    /** Cash-card login from the payment menu's card list: card number and PIN typed. */
    static Activity cardLogin(Activity menu, String card, String pin) {
        menu.findViewById(R.id.btn_cashcard).performClick();
        Activity cards = started(menu, "CashCardDataActivity");
        cards.findViewById(R.id.fab_add).performClick();
        Activity login = started(cards, "ActivityCashcardLogin");
        ((EditText) login.findViewById(R.id.et_login_usernameCashCard)).setText(card);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(pin);
        login.findViewById(R.id.btn_login_dialog).performClick();
        return login;
    }

    /** Jobs 4, 15: the PIN "forgot PIN" texts logs in: for a card of the card file, and for one renewed after the first card login. */
    @Test
    public void cashCardPinTextedByForgotPinLogsIn() throws Exception {
        LoginCombineActivity start = register("9800000153");
        tap(start.findViewById(R.id.btn_login_asguest));                           // a guest switches to a cash card
        com.welveza.skill.snd.resultpanel.MainActivity main = DrawGamesTest.play(started(start, "Home"), 16);
        gameDrawer(main, R.id.nav_switch_acc);
        Activity ret = started(main, "RetDataActivity");
        tap(ret.findViewById(R.id.img_backbtn));
        Activity menu = started(ret, "ActivityBuyTicketMenu");
        tap(menu.findViewById(R.id.btn_cashcard));
        Activity cards = started(menu, "CashCardDataActivity");
        for (String[] card : new String[][]{{"5555666677778888", "9000000012"}, {"1000200030005000", "9000000002"}}) {
            tap(cards.findViewById(R.id.fab_add));
            Activity login = started(cards, "ActivityCashcardLogin");
            type(login.findViewById(R.id.et_login_usernameCashCard), card[0]);
            type(login.findViewById(R.id.et_login_pass), "0000");
            tap(login.findViewById(R.id.btn_login_dialog));
            waitDialog("Invalid card number or PIN.");
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
            tap(login.findViewById(R.id.btn_forget_pin));
            Activity forgot = started(login, "FogetPinActivity");
            type(forgot.findViewById(R.id.et_cashcard), card[0]);
            tap(forgot.findViewById(R.id.btn_send));
            waitFor(forgot::isFinishing);
            type(login.findViewById(R.id.et_login_pass), textAfter(card[1], card[0] + " is"));
            tap(login.findViewById(R.id.btn_login_dialog));
            started(login, "Home");
        }
    }

    /** Job 15: retailer accounts, the payment menu, cash-card login (a wrong PIN first), the card list, unlink and select. */
    @Test
    public void cashCards() throws Exception {
        NavigationActivity home = home("9800000151");
        com.welveza.skill.snd.resultpanel.MainActivity main = openGame16(home);
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_switch_acc, 0);
        Activity ret = started(main, "RetDataActivity");
        StringBuilder account = new StringBuilder();
        waitFor(() -> { account.setLength(0); collect(ret.findViewById(R.id.linearAccountLayout), account); return account.toString().contains("500.00"); });
        ret.findViewById(R.id.img_backbtn).performClick();
        Activity menu = started(ret, "ActivityBuyTicketMenu");
        Activity wrong = cardLogin(menu, "1111222233334444", "9999");
        waitDialog("Invalid card number or PIN.");
        wrong.findViewById(R.id.btn_forget_pin).performClick();                    // job 4: a new PIN for a forgotten one
        Activity forgot = started(wrong, "FogetPinActivity");
        ((EditText) forgot.findViewById(R.id.et_cashcard)).setText("1000200030004000");
        forgot.findViewById(R.id.btn_send).performClick();
        waitFor(forgot::isFinishing);
        org.junit.Assert.assertEquals(forgot.getString(R.string.txt_pin_changed), ShadowToast.getTextOfLatestToast());
        ((EditText) wrong.findViewById(R.id.et_login_usernameCashCard)).setText("1000200030004000");
        ((EditText) wrong.findViewById(R.id.et_login_pass)).setText(textAfter("9000000001", "1000200030004000 is"));
        wrong.findViewById(R.id.btn_login_dialog).performClick();
        started(wrong, "Home");
        org.junit.Assert.assertEquals(90.0, com.welveza.skill.snd.Common.CommanVar.crlimit, 0.001);
        started(cardLogin(menu, "1111222233334444", "1234"), "Home");
        started(cardLogin(menu, "5555666677778888", "4321"), "Home");
        menu.findViewById(R.id.btn_cashcard).performClick();
        Activity cards = started(menu, "CashCardDataActivity");
        ViewGroup list = cards.findViewById(R.id.linearAccountLayout);
        waitFor(() -> list.getChildCount() == 3);                                  // 1000200030004000 first
        StringBuilder first = new StringBuilder(), second = new StringBuilder();
        collect(list.getChildAt(1), first);
        collect(list.getChildAt(2), second);
        org.junit.Assert.assertTrue(first.toString(), first.toString().contains("1111222233334444") && first.toString().contains("250.00"));
        org.junit.Assert.assertTrue(second.toString(), second.toString().contains("5555666677778888") && second.toString().contains("120.00"));
        list.getChildAt(2).findViewById(R.id.btn_remove_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        started(cards, "Home");
        org.junit.Assert.assertEquals(250.0, com.welveza.skill.snd.Common.CommanVar.crlimit, 0.001);
    }

    /** Job 15: a guest's game screen asks for a login before the sale; the card option is not offered yet, a wrong PIN is refused. */
    @Test
    public void gameLoginPopupTakesACashCard() throws Exception {
        LoginCombineActivity login = register("9800000152");
        login.findViewById(R.id.btn_login_asguest).performClick();
        com.welveza.skill.snd.resultpanel.MainActivity main = pick16(started(login, "Home"), "12345");
        Activity popup = started(main, "DialogActivtyCashCard");
        popup.findViewById(R.id.login_paycard).performClick();
        ((EditText) popup.findViewById(R.id.et_login_username)).setText("1111222233334444");
        ((EditText) popup.findViewById(R.id.et_login_pass)).setText("9999");
        popup.findViewById(R.id.btn_login_dialog).performClick();
        waitDialog("This option is coming soon.");
        popup.findViewById(R.id.btn_back_dialog).performClick();
        popup.findViewById(R.id.login_username).performClick();
        popup.findViewById(R.id.btn_login_dialog).performClick();                  // wrong PIN
        waitDialog("Invalid card number or PIN.");
        org.junit.Assert.assertFalse(popup.isFinishing());
        ((EditText) popup.findViewById(R.id.et_login_pass)).setText("1234");
        popup.findViewById(R.id.btn_login_dialog).performClick();
        waitFor(popup::isFinishing);
        org.junit.Assert.assertEquals(250.0, com.welveza.skill.snd.Common.CommanVar.crlimit, 0.001);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(popup).getResultCode(), null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview) != null);
        org.junit.Assert.assertEquals(240.0, com.welveza.skill.snd.Common.CommanVar.crlimit, 0.001);   // one ticket, paid from the card
    }

    /** Job 3: a retailer session's game drawer changes the password (a wrong current one refused first); login takes the new one. */
    @Test
    public void changePasswordFromGameDrawer() throws Exception {
        NavigationActivity home = home("9800000031");
        String password = textAfter("9800000031", "password is");
        com.welveza.skill.snd.resultpanel.MainActivity main = openGame16(home);
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_switch_acc, 0);
        Activity ret = started(main, "RetDataActivity");
        ret.findViewById(R.id.img_backbtn).performClick();
        Activity menu = started(ret, "ActivityBuyTicketMenu");
        menu.findViewById(R.id.btn_operator).performClick();
        Activity accounts = started(menu, "RetDataActivity");
        ViewGroup list = accounts.findViewById(R.id.linearAccountLayout);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        com.welveza.skill.snd.resultpanel.MainActivity game = openGame16(started(accounts, "Home"));
        android.view.Menu drawer = ((android.support.design.widget.NavigationView) game.findViewById(R.id.nav_view)).getMenu();
        org.junit.Assert.assertTrue(drawer.findItem(R.id.nav_pass_change).isVisible());
        drawer.performIdentifierAction(R.id.nav_pass_change, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) game.findViewById(R.id.old_password)).setText(password + "9");
        ((EditText) game.findViewById(R.id.new_password)).setText("abc12");
        ((EditText) game.findViewById(R.id.confirm_new_password)).setText("abc12");
        game.findViewById(R.id.btn_result_submit).performClick();
        org.junit.Assert.assertEquals(game.getString(R.string.txt_invalid_current_password), ShadowToast.getTextOfLatestToast());
        ((EditText) game.findViewById(R.id.old_password)).setText(password);
        game.findViewById(R.id.btn_result_submit).performClick();
        org.junit.Assert.assertNotNull(login(started(game, "LoginCombineActivity"), "abc12"));
    }
}
