/*
 * Runs the wallet and cash-card flows screen by screen under Robolectric: login, adding cash by
 * card, online payment and wire transfer, promo codes, withdrawals after a KYC hand-off,
 * transaction lists, cash-card login and PIN recovery, and the password change. Robolectric does
 * not launch the activities an app starts, so started drains the intents an activity recorded and
 * builds the one named. Results are handed back by hand with receiveResult, and each test follows
 * the order a user would. Row texts are read by walking view trees with collect and withText, or
 * by binding RecyclerView rows off-screen in rows. Balances are checked in the wallet's text views
 * or in the shared CommanVar.crlimit.
 */
package com.welveza.skill.snd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

/** The wallet (and the password and PIN from the game drawer and the cash-card login), run from the launcher against the stand-in. */
public class WalletTest extends AppTest {
    static NavigationActivity home(String mobile) {
        LoginCombineActivity login = register(mobile);
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The password is what textAfter returns for the mobile number and the words "password
        // is"; the terms box is ticked before the login tap.
        type(login.findViewById(R.id.et_login_pass), textAfter(mobile, "password is"));
        tap(login.findViewById(R.id.checkbox_terms));
        tap(login.findViewById(R.id.btn_login_dialog));
        return started(login, "NavigationActivity");
    }

    /** The activity of the given class that `from` started, created and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from, String name) {
        // The intent is held in a one-element array because the lambda cannot assign a local
        // variable.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains every intent recorded so far and keeps the last one whose class ends with "."
            // plus the name; the dot keeps "Home" from matching a class such as ActivityHome.
            // Intents drained for other classes are gone for later calls.
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + name)) found[0] = i;
            }
            return found[0] != null;
        });
        try {
            // The class is loaded by name from the matched intent, and setup takes the activity
            // through create, start and resume, so it sees the extras the app put in the intent.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(found[0].getComponent().getClassName()), found[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void passLocationCheck() {
        // Enables the GPS provider on the shadow location manager before setting the app's
        // location flag.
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
        menu(home, home.getString(R.string.txt_menu_add_money));
        com.welveza.skill.snd.resultpanel.ActivityWalletAddCash add = started(home, "ActivityWalletAddCash");
        tap(add.findViewById(R.id.linearCashcardTransfer));
        type(add.findViewById(R.id.etCardNo), card);
        type(add.findViewById(R.id.etCardPin), pin);
        tap(add.findViewById(R.id.btnSubmit));
        // Confirms the app's dialog. On success the add screen finishes, and its result code and
        // intent are passed back to the home by hand; on failure the screen stays and shows the
        // card error.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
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
        // The adapter must have at least one item, so an empty list times out rather than
        // returning no rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created with its own view type and bound off-screen, so rows past the
            // visible ones are read too. A row's text is its visible TextViews joined by spaces,
            // such as "200.00 775.00 ".
            RecyclerView.ViewHolder h = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(h, i);
            StringBuilder sb = new StringBuilder();
            collect(h.itemView, sb);
            out.add(sb.toString());
        }
        return out;
    }

    /** Taps the view under root whose text ends with the given words. */
    static boolean tap(View root, String words) {
        // Taps the first match found depth-first; returns false without tapping when nothing
        // matches.
        View v = withText(root, words);
        if (v != null) tap(v);
        return v != null;
    }

    static android.widget.Button findButton(View v) {
        // Searches depth-first and returns the first Button found, or null when there is none.
        if (v instanceof android.widget.Button) return (android.widget.Button) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.Button b = findButton(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    static void collect(View v, StringBuilder sb) {
        // Visibility is checked only on TextViews: a hidden ViewGroup is still walked, so its
        // visible-flagged texts are collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The account shows the balance, the statement lists each transfer, the pending list each wire claim. */
    @Test
    public void accountBalanceStatementAndPending() throws Exception {
        NavigationActivity home = home("9800000121");
        passLocationCheck();
        // The statement lists the newest transfer first: 500 + 75 = 575 after the first card, then
        // + 200 = 775 after the second.
        addFromCard(home, "9999000011112222", "2468", true);
        addFromCard(home, "3333444455556666", "5678", true);
        menu(home, home.getString(R.string.txt_menu_account));
        View content = home.findViewById(R.id.content_navigation);
        waitFor(() -> text(content, R.id.tvAvailableCash).contains("775.00"));
        tap(content.findViewById(R.id.btnTransStatement));
        Activity statement = started(home, "TransactionStatementActivity");
        RecyclerView rows = statement.findViewById(R.id.recyclerViewTransactions);
        java.util.List<String> lines = rows(rows);
        org.junit.Assert.assertEquals(2, lines.size());
        org.junit.Assert.assertTrue(lines.get(0), lines.get(0).contains("200.00") && lines.get(0).contains("775.00"));
        org.junit.Assert.assertTrue(lines.get(1), lines.get(1).contains("75.00") && lines.get(1).contains("575.00"));
        tap(statement.findViewById(R.id.btnBack));
        // The account details by date range, from a game screen's drawer
        menu(home, home.getString(R.string.txt_menu_play_game));
        com.welveza.skill.snd.resultpanel.MainActivity main = openGame16(home);
        drawerItem(main, R.id.nav_acc_details);
        tap(main.findViewById(R.id.btnSubmit));
        // Peeking waits without taking the intent. The intent is then taken and its htmlData extra
        // checked for both transfers, named by each card's last four digits.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        String html = shadowOf(main).getNextStartedActivity().getStringExtra("htmlData");
        org.junit.Assert.assertTrue(html, html.contains("Cash card 2222 transfer") && html.contains("Cash card 6666 transfer") && html.contains("775.00"));
    }

    /** The method choice; online payment answers unpaid and leaves the balance; a wire claim (after a too short reference) is pending, and its refund request is registered. */
    @Test
    public void addCashOnlineAndWireTransfer() {
        NavigationActivity home = home("9800000131");
        passLocationCheck();
        addFromCard(home, "1111222233334444", "9999", false);           // wrong PIN
        menu(home, home.getString(R.string.txt_menu_add_money));
        Activity add = started(home, "ActivityWalletAddCash");
        tap(add.findViewById(R.id.linearDebit));
        ViewGroup amounts = add.findViewById(R.id.linearAmountList);
        // Amount buttons add up: 200 + 500 gives the 700 shown on the payment screen.
        tap(amounts, "200");
        tap(amounts, "500");
        tap(add.findViewById(R.id.btnSubmit));
        Activity pay = started(add, "PaymentActivity");
        StringBuilder shown = new StringBuilder();
        collect(pay.getWindow().getDecorView(), shown);
        org.junit.Assert.assertTrue(shown.toString(), shown.toString().contains("Amount: 700"));
        // The first Button in the payment screen's tree is tapped. Its result is passed back to
        // the add screen by hand, and the app answers with the update failure.
        android.widget.Button done = findButton(pay.getWindow().getDecorView());
        tap(done);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(() -> !dialogText().isEmpty());
        org.junit.Assert.assertEquals("Could not update your payment. Please try later.", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        tap(add.findViewById(R.id.btnBack));
        tap(add.findViewById(R.id.linearCashFreePG));                  // Cashfree: unpaid too
        tap(add.findViewById(R.id.linearAmountList), "100");
        tap(add.findViewById(R.id.btnSubmit));
        waitDialog("Your transaction has failed. Payment gateway is not available.");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        tap(add.findViewById(R.id.btnBack));
        tap(add.findViewById(R.id.linearCashcardTransfer));             // offline, a card transfer says so
        type(add.findViewById(R.id.etCardNo), "1111222233334444");
        type(add.findViewById(R.id.etCardPin), "1234");
        android.net.ConnectivityManager cm = add.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is removed only around this submit and restored afterwards, so later
        // steps are online again. The offline message appears after the confirm dialog's OK.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(add.findViewById(R.id.btnSubmit));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        org.junit.Assert.assertEquals("You seem to be offline.\nCheck your Internet Settings.", dialogText());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(add.findViewById(R.id.btnBack));
        tap(add.findViewById(R.id.linearWireTransfer));
        Activity wire = started(add, "WireTransferActivity");
        waitFor(() -> text(wire.getWindow().getDecorView(), R.id.tv_select_bank).equals("STATEBANK"));   // the operator's bank, as the app names it
        type(wire.findViewById(R.id.et_payment_refno), "UT1");          // too short
        tap(wire.findViewById(R.id.btn_confirm));
        // UT1 is refused with a field error on the reference, before any request is made.
        org.junit.Assert.assertNotNull(((EditText) wire.findViewById(R.id.et_payment_refno)).getError());
        type(wire.findViewById(R.id.et_payment_refno), "UTR778899");
        tap(wire.findViewById(R.id.btn_confirm));
        waitFor(wire::isFinishing);
        // The wire screen's result code and intent reach the add screen by hand, which then shows
        // the thank-you dialog.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, shadowOf(wire).getResultCode(), shadowOf(wire).getResultIntent());
        waitDialog("Thank you for your request");
        menu(home, home.getString(R.string.txt_menu_account));
        View content = home.findViewById(R.id.content_navigation);
        waitFor(() -> text(content, R.id.tvAvailableCash).contains("500.00"));     // unpaid: as it was
        tap(content.findViewById(R.id.btnPendingTransaction));
        Activity pending = started(home, "TransactionStatementActivity");
        java.util.List<String> lines = rows(pending.findViewById(R.id.recyclerViewTransactions));
        org.junit.Assert.assertEquals(1, lines.size());
        org.junit.Assert.assertTrue(lines.get(0), lines.get(0).contains("100.00") && lines.get(0).contains("Pending") && lines.get(0).contains("Wire transfer"));
        // its "Request Refund" registers the claim
        RecyclerView list = pending.findViewById(R.id.recyclerViewTransactions);
        // Waits for the row to exist as a laid-out child, because the refund button is tapped on
        // the real child and not on a row bound by hand.
        waitFor(() -> list.getChildCount() == 1);
        tap(list.getChildAt(0).findViewById(R.id.btnRequestRefund));
        waitDialog("registered");
        StringBuilder row = new StringBuilder();
        collect(list.getChildAt(0), row);
        org.junit.Assert.assertTrue(row.toString(), row.toString().contains("Request Registered"));
        org.junit.Assert.assertNotEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnRequestRefund).getVisibility());
    }

    /** The view under root whose text ends with the given words. */
    static View withText(View root, String words) {
        // Text is trimmed before the endsWith match, and the root itself is tested first. A text
        // such as "1200" also matches "200", and the first match depth-first is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().endsWith(words)) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), words);
            if (v != null) return v;
        }
        return null;
    }

    /** The operator's promo codes at add cash: one whose minimum the amount misses is not taken, one within it is applied; another amount added drops it. */
    @Test
    public void addCashPromoCodeIsAppliedForItsAmount() throws Exception {
        NavigationActivity home = loginToWalletHome("9800000132");
        passLocationCheck();
        menu(home, home.getString(R.string.txt_menu_add_money));
        Activity add = started(home, "ActivityWalletAddCash");
        tap(add.findViewById(R.id.linearDebit));
        tap(withText(add.findViewById(R.id.linearAmountList), "200"));
        tap(add.findViewById(R.id.btnPromocode));
        // The wait needs the promo dialog's offer view, not just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvPromoOffer) != null);
        android.app.Dialog promos = ShadowDialog.getLatestDialog();
        // The code's text view is matched and its parent row is tapped.
        tap((View) withText(promos.getWindow().getDecorView(), "FIRST100").getParent());      // for 500 and more
        org.junit.Assert.assertEquals("This promocode is not applicable with your amount", ShadowToast.getTextOfLatestToast());
        tap((View) withText(promos.getWindow().getDecorView(), "WEEKEND50").getParent());     // for 200 and more
        tap(promos.findViewById(R.id.btnSubmit));
        waitFor(() -> text(add.findViewById(android.R.id.content), R.id.btnPromocode).equals("Promocode Applied!"));
        // Another amount added drops the promo: the button says so again
        tap(withText(add.findViewById(R.id.linearAmountList), "200"));
        org.junit.Assert.assertEquals("Have a promocode ?", text(add.findViewById(android.R.id.content), R.id.btnPromocode));
    }

    /** Account -> withdraw. */
    static Activity openWithdraw(NavigationActivity home) {
        menu(home, home.getString(R.string.txt_menu_account));
        return kycThenWithdraw(home);
    }

    /** The shown withdraw button: the KYC check sends the user to the profile; once it returns completed, the withdraw screen. */
    static Activity kycThenWithdraw(NavigationActivity home) {
        tap(home.findViewById(R.id.layoutWithdrawCash));
        final Intent[] profile = new Intent[1];
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r;
            // Drains the for-result intents and keeps the profile one. Sending
            // CHECK_KYC_SUCCESS_CODE with no data stands for the profile's completed reply, after
            // which the home starts the withdraw screen.
            while ((r = shadowOf(home).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent().getClassName().endsWith(".ActivityProfile")) profile[0] = r.intent;
            }
            return profile[0] != null;
        });
        // the profile screen answers that the KYC details are complete
        shadowOf(home).receiveResult(profile[0], com.welveza.skill.snd.resultpanel.ActivityProfile.CHECK_KYC_SUCCESS_CODE, null);
        return started(home, "ActivityWithdrawAmount");
    }

    static void withdraw(NavigationActivity home, String amount) {
        confirm(openWithdraw(home), amount);
    }

    static void confirm(Activity w, String amount) {
        // Typing waits until the manual option is shown and checked.
        waitFor(() -> w.findViewById(R.id.rbManual).getVisibility() == View.VISIBLE && ((android.widget.RadioButton) w.findViewById(R.id.rbManual)).isChecked());
        type(w.findViewById(R.id.etAmount), amount);
        tap(w.findViewById(R.id.btnConfirm));
        // The first wait passes on any dialog text. The second waits until that dialog has an OK
        // button and is showing, and after OK the screen must already be finishing.
        waitDialog("");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        org.junit.Assert.assertTrue(w.isFinishing());
    }

    /** Withdraw after the KYC check (an empty amount and one over the balance refused first), list the requests, cancel one. */
    @Test
    public void withdrawAndCancelRequest() {
        NavigationActivity home = home("9800000141");
        Activity w = openWithdraw(home);
        tap(w.findViewById(R.id.btnConfirm));                     // no amount typed
        // An empty amount is refused on the field itself, with no request.
        org.junit.Assert.assertEquals("Please enter amount.", ((EditText) w.findViewById(R.id.etAmount)).getError().toString());
        type(w.findViewById(R.id.etAmount), "600");                     // over the balance: the operator's reason
        tap(w.findViewById(R.id.btnConfirm));
        waitDialog("Insufficient balance.");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        w.finish();
        // 600 was refused, so the two requests of 100 and 50 fit. Cancelling the second row leaves
        // only the 100 taken, which is why the account ends at 400.00.
        withdraw(home, "100");
        withdraw(home, "50");
        Activity requests = openWithdraw(home);
        tap(requests.findViewById(R.id.btnWithdrawRequest));
        ViewGroup list = requests.findViewById(R.id.linearLayout);
        waitFor(() -> list.getChildCount() == 2);
        StringBuilder first = new StringBuilder();
        collect(list.getChildAt(0), first);
        org.junit.Assert.assertTrue(first.toString(), first.toString().contains("100") && first.toString().contains(home.getString(R.string.txt_status_pending)));
        tap(list.getChildAt(1).findViewById(R.id.btnCancel));
        waitFor(() -> ((TextView) list.getChildAt(1).findViewById(R.id.tvStatus)).getText().toString().equals(home.getString(R.string.txt_status_cancelled_only)));
        requests.finish();
        menu(home, home.getString(R.string.txt_menu_account));
        waitFor(() -> text(home.findViewById(R.id.content_navigation), R.id.tvAvailableCash).contains("400.00"));
    }


    /** The wallet home's own withdraw button: back from the withdrawal, the home shows the balance the server keeps. */
    @Test
    public void withdrawFromWalletHomeRefreshesItsBalance() {
        NavigationActivity home = home("9800000143");
        Activity w = kycThenWithdraw(home);
        confirm(w, "100");
        // The withdraw screen's result is handed back with its own intent and no data. The home
        // then reloads the balance, 400.00 after taking 100.
        shadowOf(home).receiveResult(w.getIntent(), shadowOf(w).getResultCode(), null);
        waitFor(() -> text(home.getWindow().getDecorView(), R.id.tv_creditLimit).contains("400.00"));
    }

    /** Sells one number of the state lottery 16 from its game screen, opened by its play button in the wallet home. */
    static com.welveza.skill.snd.resultpanel.MainActivity openGame16(Activity home) throws Exception {
        passLocationCheck();
        waitFor(() -> !views(home.getWindow().getDecorView(), R.id.btnPlayGame).isEmpty());
        for (View b : views(home.getWindow().getDecorView(), R.id.btnPlayGame)) {
            // Same reflection as in ResultsTest.game58: the listener's private activegame field
            // selects game 16's button.
            java.lang.reflect.Field f = shadowOf(b).getOnClickListener().getClass().getDeclaredField("activegame");
            f.setAccessible(true);
            if (f.getInt(shadowOf(b).getOnClickListener()) == 16) tap(b);
        }
        com.welveza.skill.snd.resultpanel.MainActivity main = started(home, "MainActivity");
        waitFor(() -> true);
        return main;
    }

    static void sell16(NavigationActivity home, String number) throws Exception {
        com.welveza.skill.snd.resultpanel.MainActivity main = pick16(home, number);
        // The sale counts as reached once a dialog with a preview button shows; the game screen is
        // then finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview) != null);
        main.finish();
    }

    /** Picks one number of the lottery "Maharashtra Gajlaxmi" in game 16 and taps buy. */
    static com.welveza.skill.snd.resultpanel.MainActivity pick16(Activity home, String number) throws Exception {
        com.welveza.skill.snd.resultpanel.MainActivity main = openGame16(home);
        DrawGamesTest.tapLottery(main, "Maharashtra Gajlaxmi");
        waitFor(() -> main.findViewById(R.id.btn_add_lottery) != null);
        android.widget.Spinner series = main.findViewById(R.id.spinner_series);
        // Position 1 of the series spinner is chosen, so the first entry is skipped.
        choose(series, String.valueOf(series.getItemAtPosition(1)));
        type(main.findViewById(R.id.et_text), number);
        tap(main.findViewById(R.id.fab));
        return main;
    }

    /** The transaction tabs list the tickets sold. */
    @Test
    public void transactionsListWhatWasSold() throws Exception {
        NavigationActivity home = home("9800000161");
        sell16(home, "12345");
        sell16(home, "12346");
        menu(home, home.getString(R.string.txt_viewTransaction));
        Activity tx = started(home, "ActivityTransactionsDetails");
        waitFor(() -> tx.findViewById(R.id.container) != null && ((android.support.v4.view.ViewPager) tx.findViewById(R.id.container)).getAdapter() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first view found with the recyclerView id is read.
        java.util.List<String> all = rows((RecyclerView) views(tx.getWindow().getDecorView(), R.id.recyclerView).get(0));
        org.junit.Assert.assertEquals(2, all.size());
        for (int i = 0; i < 2; i++) {
            org.junit.Assert.assertTrue(all.get(i), all.get(i).contains("Maharashtra Gajlaxmi 04:00 PM") && all.get(i).contains("10.00"));
        }
        tap(tx.findViewById(R.id.img_back));
        // The transactions of one game, picked in the drawer's selection page
        menu(home, home.getString(R.string.menu_optionTransaction3));
        android.widget.Spinner games = home.findViewById(R.id.spinner_game);
        choose(games, "Maharashtra");
        tap(home.findViewById(R.id.btnSubmit));
        Activity details = started(home, "ActivityTransactionDetails");
        java.util.List<String> sold = rows((RecyclerView) views(details.getWindow().getDecorView(), R.id.my_recycler_view).get(0));
        org.junit.Assert.assertEquals(2, sold.size());
        // Today's date in dd-MM-yyyy with Locale.US, the form the row shows after "Purchase
        // date:".
        String today = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).format(new java.util.Date());
        for (String row : sold) org.junit.Assert.assertTrue(row, row.contains("Amount: 10.00") && row.contains("Purchase date:" + today) && row.contains("Draw time: 04:00 PM"));
    }

    /** A game screen's transactions list that game's tickets of the day (a series range of three), not another game's. */
    @Test
    public void gameTransactionsListThatGamesTicketsOnly() throws Exception {
        NavigationActivity home = loginToWalletHome("9800000162");
        ResultsTest.buy(home, "4721");                                   // game 58
        com.welveza.skill.snd.resultpanel.MainActivity main = DrawGamesTest.play(home, 16);
        DrawGamesTest.tapLottery(main, "Maharashtra Sahyadri");
        waitFor(() -> main.findViewById(R.id.et_lotteryNumber) != null);
        // Series 10 through 12 counts three tickets, and the row's 30.00 is checked along with the
        // transaction number.
        type(main.findViewById(R.id.et_seriesFrom), "10");
        type(main.findViewById(R.id.et_seriesTo), "12");
        type(main.findViewById(R.id.et_lotteryNumber), "12345");
        tap(main.findViewById(R.id.fab));
        // The transaction number is the sale dialog's first line before its first '-'. One row
        // only shows that the game 58 ticket bought earlier is not listed.
        String transno = DrawGamesTest.saleDialog()[0].split("-")[0];
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        drawerItem(main, R.id.nav_transdetails);
        waitFor(() -> main.findViewById(R.id.my_recycler_view) != null);
        java.util.List<String> sold = rows(main.findViewById(R.id.my_recycler_view));
        org.junit.Assert.assertEquals(1, sold.size());
        org.junit.Assert.assertTrue(sold.get(0), sold.get(0).contains(transno) && sold.get(0).contains("30.00"));
    }

    /** Cash-card login from the payment menu's card list: card number and PIN typed. */
    static Activity cardLogin(Activity menu, String card, String pin) {
        tap(menu.findViewById(R.id.btn_cashcard));
        Activity cards = started(menu, "CashCardDataActivity");
        // The expand button is tapped before the add button.
        tap(cards.findViewById(R.id.fab_expand_menu_button));
        tap(cards.findViewById(R.id.fab_add));
        Activity login = started(cards, "ActivityCashcardLogin");
        type(login.findViewById(R.id.et_login_usernameCashCard), card);
        type(login.findViewById(R.id.et_login_pass), pin);
        tap(login.findViewById(R.id.btn_login_dialog));
        return login;
    }

    /** From a card's game list back to the payment menu: the list's Back, then the card login's back arrow. */
    static Activity backToMenu(Activity home, Activity login) {
        tap(home.findViewById(R.id.tvBack));
        tap(login.findViewById(R.id.img_backbtn));
        return started(login, "ActivityBuyTicketMenu");
    }

    /**
     * The payment menu as a user reaches it: the wallet login keeps the mobile number and password, Back leaves the wallet;
     * the app opened again as a guest, its game drawer switches to the number's retailer account, whose back arrow opens the menu.
     */
    static Activity guestMenu(String mobile) throws Exception {
        // Back on the wallet home leaves the wallet. A fresh launcher built with setup then leads
        // to the login screen through startedBy.
        home(mobile).onBackPressed();
        LoginCombineActivity login = startedBy(Robolectric.buildActivity(com.welveza.skill.snd.resultpanel.OtpRegistrationActivity.class).setup().get());
        tap(login.findViewById(R.id.btn_login_asguest));
        com.welveza.skill.snd.resultpanel.MainActivity main = openGame16(started(login, "Home"));
        drawerItem(main, R.id.nav_switch_acc);
        new android.app.Instrumentation().callActivityOnDestroy(main);   // the game screen finished itself: the system ends it
        Activity ret = started(main, "RetDataActivity");
        StringBuilder account = new StringBuilder();
        // The text is rebuilt on each poll, so only the current layout is tested for 500.00.
        waitFor(() -> { account.setLength(0); collect(ret.findViewById(R.id.linearAccountLayout), account); return account.toString().contains("500.00"); });
        tap(ret.findViewById(R.id.img_backbtn));
        return started(ret, "ActivityBuyTicketMenu");
    }

    /** The PIN "forgot PIN" texts logs in: for a card of the card file, and for one renewed after the first card login. */
    @Test
    public void cashCardPinTextedByForgotPinLogsIn() throws Exception {
        LoginCombineActivity start = register("9800000153");
        tap(start.findViewById(R.id.btn_login_asguest));                           // a guest switches to a cash card
        com.welveza.skill.snd.resultpanel.MainActivity main = DrawGamesTest.play(started(start, "Home"), 16);
        drawerItem(main, R.id.nav_switch_acc);
        Activity ret = started(main, "RetDataActivity");
        tap(ret.findViewById(R.id.img_backbtn));
        Activity menu = started(ret, "ActivityBuyTicketMenu");
        tap(menu.findViewById(R.id.btn_cashcard));
        Activity cards = started(menu, "CashCardDataActivity");
        // Each pair is a card number and the number passed to textAfter to read its new PIN. The
        // PIN 0000 is tried first and refused.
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
            // The forgot-PIN screen finishes once the request is sent, leaving the login screen
            // with the card number still typed.
            waitFor(forgot::isFinishing);
            type(login.findViewById(R.id.et_login_pass), textAfter(card[1], card[0] + " is"));
            tap(login.findViewById(R.id.btn_login_dialog));
            started(login, "Home");
        }
    }

    /** Retailer accounts, the payment menu, cash-card login (a wrong PIN first), the card list, unlink and select. */
    @Test
    public void cashCards() throws Exception {
        Activity menu = guestMenu("9800000151");
        Activity wrong = cardLogin(menu, "1111222233334444", "9999");
        waitDialog("Invalid card number or PIN.");
        tap(wrong.findViewById(R.id.btn_forget_pin));                    // a new PIN for a forgotten one
        Activity forgot = started(wrong, "FogetPinActivity");
        type(forgot.findViewById(R.id.et_cashcard), "100020003000400");           // a digit short
        tap(forgot.findViewById(R.id.btn_send));
        org.junit.Assert.assertNotNull(((EditText) forgot.findViewById(R.id.et_cashcard)).getError());
        type(forgot.findViewById(R.id.et_cashcard), "1000200030004000");
        tap(forgot.findViewById(R.id.btn_send));
        waitFor(forgot::isFinishing);
        org.junit.Assert.assertEquals(forgot.getString(R.string.txt_pin_changed), ShadowToast.getTextOfLatestToast());
        type(wrong.findViewById(R.id.et_login_usernameCashCard), "1000200030004000");
        type(wrong.findViewById(R.id.et_login_pass), textAfter("9000000001", "1000200030004000 is"));
        tap(wrong.findViewById(R.id.btn_login_dialog));
        Activity cardHome = started(wrong, "Home");
        // crlimit holds the logged-in card's balance: 90.0 for the card that was just given a new
        // PIN.
        org.junit.Assert.assertEquals(90.0, com.welveza.skill.snd.Common.CommanVar.crlimit, 0.001);
        menu = backToMenu(cardHome, wrong);
        Activity next = cardLogin(menu, "1111222233334444", "1234");
        menu = backToMenu(started(next, "Home"), next);
        Activity last = cardLogin(menu, "5555666677778888", "4321");
        menu = backToMenu(started(last, "Home"), last);
        tap(menu.findViewById(R.id.btn_cashcard));
        Activity cards = started(menu, "CashCardDataActivity");
        ViewGroup list = cards.findViewById(R.id.linearAccountLayout);
        waitFor(() -> list.getChildCount() == 3);                                  // 1000200030004000 first
        StringBuilder first = new StringBuilder(), second = new StringBuilder();
        // Rows 1 and 2 are the two later logins, in order, each with its balance.
        collect(list.getChildAt(1), first);
        collect(list.getChildAt(2), second);
        org.junit.Assert.assertTrue(first.toString(), first.toString().contains("1111222233334444") && first.toString().contains("250.00"));
        org.junit.Assert.assertTrue(second.toString(), second.toString().contains("5555666677778888") && second.toString().contains("120.00"));
        // Removing the third card and confirming leaves two rows. Tapping row 1 selects the
        // 1111222233334444 card, so crlimit becomes its 250.0.
        tap(list.getChildAt(2).findViewById(R.id.btn_remove_card));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitFor(() -> list.getChildCount() == 2);
        tap(list.getChildAt(1));
        started(cards, "Home");
        org.junit.Assert.assertEquals(250.0, com.welveza.skill.snd.Common.CommanVar.crlimit, 0.001);
    }

    /** A guest's game screen asks for a login before the sale; the card option is not offered yet, a wrong PIN is refused. */
    @Test
    public void gameLoginPopupTakesACashCard() throws Exception {
        LoginCombineActivity login = register("9800000152");
        tap(login.findViewById(R.id.btn_login_asguest));
        com.welveza.skill.snd.resultpanel.MainActivity main = pick16(started(login, "Home"), "12345");
        // A guest's buy opens this login popup instead of the sale.
        Activity popup = started(main, "DialogActivtyCashCard");
        tap(popup.findViewById(R.id.login_paycard));
        type(popup.findViewById(R.id.et_login_username), "1111222233334444");
        type(popup.findViewById(R.id.et_login_pass), "9999");
        tap(popup.findViewById(R.id.btn_login_dialog));
        waitDialog("This option is coming soon.");
        tap(popup.findViewById(R.id.btn_back_dialog));
        // Switches back to the user-name option; the PIN 9999 typed above is still in the field,
        // so this login is refused.
        tap(popup.findViewById(R.id.login_username));
        tap(popup.findViewById(R.id.btn_login_dialog));                  // wrong PIN
        waitDialog("Invalid card number or PIN.");
        org.junit.Assert.assertFalse(popup.isFinishing());
        type(popup.findViewById(R.id.et_login_pass), "1234");
        tap(popup.findViewById(R.id.btn_login_dialog));
        waitFor(popup::isFinishing);
        // After the card login crlimit is the card's 250.0. Once the popup's result reaches the
        // game screen the sale goes on, and one 10 ticket leaves 250 - 10 = 240.
        org.junit.Assert.assertEquals(250.0, com.welveza.skill.snd.Common.CommanVar.crlimit, 0.001);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(popup).getResultCode(), null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview) != null);
        org.junit.Assert.assertEquals(240.0, com.welveza.skill.snd.Common.CommanVar.crlimit, 0.001);   // one ticket, paid from the card
    }

    /**
     * A retailer session's game drawer changes the password (a wrong current one refused first); login takes the new one.
     * A card login ends the guest session that reached the payment menu.
     */
    @Test
    public void changePasswordFromGameDrawer() throws Exception {
        Activity menu = guestMenu("9800000031");
        String password = textAfter("9800000031", "password is");
        Activity card = cardLogin(menu, "1111222233334444", "1234");
        menu = backToMenu(started(card, "Home"), card);
        tap(menu.findViewById(R.id.btn_operator));
        Activity accounts = started(menu, "RetDataActivity");
        ViewGroup list = accounts.findViewById(R.id.linearAccountLayout);
        waitFor(() -> list.getChildCount() == 1);
        // The list holds a single retailer account, which is tapped to log in with it.
        tap(list.getChildAt(0));
        com.welveza.skill.snd.resultpanel.MainActivity game = openGame16(started(accounts, "Home"));
        android.view.Menu drawer = ((android.support.design.widget.NavigationView) game.findViewById(R.id.nav_view)).getMenu();
        org.junit.Assert.assertTrue(drawer.findItem(R.id.nav_pass_change).isVisible());
        drawerItem(game, R.id.nav_pass_change);
        // Appending a 9 makes the current password wrong, so a toast refuses it; the new-password
        // fields stay filled for the retry.
        type(game.findViewById(R.id.old_password), password + "9");
        type(game.findViewById(R.id.new_password), "abc12");
        type(game.findViewById(R.id.confirm_new_password), "abc12");
        tap(game.findViewById(R.id.btn_result_submit));
        org.junit.Assert.assertEquals(game.getString(R.string.txt_invalid_current_password), ShadowToast.getTextOfLatestToast());
        type(game.findViewById(R.id.old_password), password);
        tap(game.findViewById(R.id.btn_result_submit));
        // A successful change ends in the login screen, where the new password abc12 must log in.
        org.junit.Assert.assertNotNull(login(started(game, "LoginCombineActivity"), "abc12"));
    }
}
