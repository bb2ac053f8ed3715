/*
 * Drives the app's result screens under Robolectric against a local stub server. Each test logs a
 * wallet user in, usually buys lucky numbers for game 58, then moves draw times so results exist.
 * It then walks the result search, charts, alerts, check-winning and winners-club screens and
 * asserts on the pages or dialogs they produce. Draw times are shifted with StubServer.moveDraw:
 * home shifts and restores its three draws itself, while move records each draw's first prior time
 * in the static map moved, which putDrawsBack replays after every test. The ArchivingWebView
 * shadow writes shown pages to disk so saved results can be read back.
 */
package com.welveza.skill.snd;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.Fragment.HigherPrizesDetailFragment;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import java.lang.reflect.Field;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Results, alerts and check winning, from the wallet home's drawer and a game's screen. */
@Config(shadows = ResultsTest.ArchivingWebView.class)
public class ResultsTest extends AppTest {
    /** Logs in while the operator holds game 58's draws in the coming hours, noon's (N1) first: the game's screen then sells
     *  for the noon draw first (see buy), at any hour. The draws keep their times for everything else. */
    static NavigationActivity home(String mobile) throws Exception {
        // Permissions are granted on the application before any activity is built, so the screens
        // opened below find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
        // Clearing the map also gives the wait below its meaning: it can only pass once this login
        // has loaded game 58 again.
        CommanVar.masterGameHashMap.clear();   // as on a fresh start: earlier tests of this JVM loaded the games
        // before receives each draw's previous time, as returned by moveDraw, so the finally block
        // can put it back.
        String[] draws = {"N1", "N2", "N3"}, before = new String[3];
        for (int i = 0; i < 3; i++) {
            // Draw i is set i+1 hours after now, with seconds zeroed: at 10:25 N1 becomes
            // 11:25:00, N2 12:25:00 and N3 13:25:00, so noon's draw is the nearest one whatever
            // the hour.
            before[i] = StubServer.moveDraw(draws[i], new SimpleDateFormat("HH:mm:00").format(new Date(System.currentTimeMillis() + (i + 1) * 3600000L)));
        }
        // The finally block restores all three draws even when login or the wait fails, so the
        // shifted times cannot leak into later steps or tests.
        try {
            NavigationActivity home = loginToWalletHome(mobile);
            // Login counts as done only once the games map holds game 58 with isGameEnable set,
            // the game that buy sells.
            waitFor(() -> CommanVar.masterGameHashMap.containsKey("58") && CommanVar.masterGameHashMap.get("58").isGameEnable);
            return home;
        } finally {
            for (int i = 0; i < 3; i++) StubServer.moveDraw(draws[i], before[i]);
        }
    }

    /** The draws a test moved, with the times they had: put back after it. */
    static final Map<String, String> moved = new HashMap<>();

    /**
     * moveDraw runs on every call, but putIfAbsent keeps only the first saved time. In
     * checkWinning, N1 is moved to 23:59:59 and then to 00:00:00, and putDrawsBack still restores
     * the time it had before the test, not 23:59:59.
     */
    static void move(String lotcode, String time) throws Exception {
        moved.putIfAbsent(lotcode, StubServer.moveDraw(lotcode, time));
    }

    /** The draws with results today (N1, N2, K1) drawn in the day's first second: their results are out, at any hour. */
    static void drawn() throws Exception {
        // N2 sits one second after N1, so the two draws keep distinct times with N1 first.
        move("N1", "00:00:00");
        move("N2", "00:00:01");
        move("K1", "00:00:00");
    }

    /**
     * Runs after every test, passed or failed. Clearing the static map afterwards leaves it empty
     * for the next test, whose moves then record fresh prior times.
     */
    @After
    public void putDrawsBack() throws Exception {
        for (Map.Entry<String, String> d : moved.entrySet()) StubServer.moveDraw(d.getKey(), d.getValue());
        moved.clear();
    }

    /**
     * Returns the view of the fragment currently in content_navigation; a missing fragment throws
     * a NullPointerException.
     */
    static View content(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_navigation).getView();
    }

    static String page(Activity a) {
        WebView w = a.findViewById(R.id.webView);
        // A page may arrive through loadData or loadDataWithBaseURL. The wait accepts either, and
        // loadData's text wins when both are set.
        waitFor(() -> shadowOf(w).getLastLoadData() != null || shadowOf(w).getLastLoadDataWithBaseURL() != null);
        return shadowOf(w).getLastLoadData() != null ? shadowOf(w).getLastLoadData().data : shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    /** The text of the dialog the app shows, once shown. */
    static String awaitDialogText() {
        // Reads the text again after the wait, so the returned text is the dialog's text as it
        // stands once non-empty.
        waitFor(() -> !dialogText().isEmpty());
        return dialogText();
    }

    /** Picks an item of a spinner the user reaches. */
    static void pick(Spinner s, String item) {
        // Items are compared with equals against the string, so only string items match. Every
        // match is selected in turn and the last one wins; no match leaves the spinner as it was.
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i))) pick(s, i);
    }

    static void pick(Spinner s, int position) {
        reach(s).setSelection(position);
        // Idling the main looper runs the selection callbacks that setSelection posts, before the
        // caller's next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultsByDateAndGameWithMostRepeatedAndHigherPrizes() throws Exception {
        NavigationActivity home = home("9876511111");
        buy(home, "4721");
        // drawn comes after buy: the sale needs the noon draw still ahead, and the results need it
        // moved to the start of the day.
        drawn();
        menu(home, 3);
        View f = content(home);
        pick(f.findViewById(R.id.spn_game_spinner), "Online");
        tap(f.findViewById(R.id.fabGetDrawTime));
        Spinner times = f.findViewById(R.id.spn_gameDrawTime_spinner);
        waitFor(() -> times.getAdapter() != null);
        // Two or more times are needed so that the single default time and the All checkbox below
        // give different pages.
        assertTrue(times.getCount() >= 2);
        tap(f.findViewById(R.id.btnShowResult));
        String result = page(startedBy(home));
        // The default time gives one draw's grid: the bought 4721 and 3517 show, while 5309, which
        // only appears once All is ticked, does not.
        assertTrue(result, result.contains("4721") && result.contains("3517") && !result.contains("5309"));

        // all draw times of the day: both draws
        tap(f.findViewById(R.id.chboxAll));
        tap(f.findViewById(R.id.btnShowResult));
        result = page(startedBy(home));
        assertTrue(result, result.contains("4721") && result.contains("5309"));

        // the favourite switch on with no range ticked is refused
        tap(f.findViewById(R.id.lnl_favorite));
        tap(f.findViewById(R.id.btnShowResult));
        assertEquals("Please select your favourite numbers.", awaitDialogText());
        // with the 1000-1999 range ticked, the grids show only that range
        tap(f.findViewById(R.id.ch1000));
        tap(f.findViewById(R.id.btnShowResult));
        result = page(startedBy(home));
        assertTrue(result, result.contains("1876") && !result.contains("3517") && !result.contains("5160"));

        tap(f.findViewById(R.id.btn_most_repted_nos));
        Activity most = startedBy(home);
        RecyclerView numbers = most.findViewById(R.id.recyclerView);
        waitFor(() -> numbers.getAdapter() != null);
        assertEquals(5, numbers.getAdapter().getItemCount());
        // counted over every prize of the day's draws: 1234 is drawn four times
        RecyclerView.ViewHolder top = numbers.getAdapter().onCreateViewHolder(numbers, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) numbers.getAdapter()).onBindViewHolder(top, 0);
        assertEquals("1234 4", ((TextView) top.itemView.findViewById(R.id.tv_numbers)).getText() + " "
                + ((TextView) top.itemView.findViewById(R.id.tv_frequency)).getText());

        tap(f.findViewById(R.id.btn_higher_prize));
        Activity higher = startedBy(home);
        RecyclerView prizes = higher.findViewById(R.id.recyclerView);
        waitFor(() -> prizes.getAdapter() != null);
        assertTrue(prizes.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void kenoResultSavedAndReadOffline() throws Exception {
        CommanVar.gameNameCodeMap.clear(); // as on a fresh start: the home asks for the games and shows Saved results as they allow
        NavigationActivity home = home("9876522222");
        drawn();
        menu(home, 3);
        View f = content(home);
        pick(f.findViewById(R.id.spn_game_spinner), "Keno");
        tap(f.findViewById(R.id.fabGetDrawTime));
        Spinner times = f.findViewById(R.id.spn_gameDrawTime_spinner);
        waitFor(() -> times.getAdapter() != null);
        assertTrue(times.getCount() >= 3);
        tap(f.findViewById(R.id.btnShowResult));
        Activity web = startedBy(home);
        // This result page is loaded by URL rather than by data, so its text is fetched over HTTP
        // with get.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, get(url).contains("07 19 23 41 56 62 70 77"));

        // a blank file name is refused, then the page is saved under the name offered
        tap(web.findViewById(R.id.btn_savepdf));
        // The dialog's name field comes pre-filled. That offered name is kept to retype it and to
        // find the saved file afterwards.
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_enterfilename);
        String offered = name.getText().toString();
        // A single space counts as blank: the save is refused with a field error and the dialog
        // stays open for the retry.
        type(name, " ");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_save));
        assertTrue(name.getError() != null);
        type(name, offered);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_save));
        // The save goes through ArchivingWebView, which writes the page to the path the app
        // passes.
        assertEquals("File successfully saved", ShadowToast.getTextOfLatestToast());

        waitFor(() -> home.findViewById(R.id.btn_offLineResult).getVisibility() == View.VISIBLE);
        menu(home, R.id.btn_offLineResult);
        RecyclerView saved = content(home).findViewById(R.id.recyclerView);
        waitFor(() -> find(saved, offered) != null);
        tapText(find(saved, offered));
        assertEquals(1, saved.getAdapter().getItemCount());
        Activity offline = startedBy(home);
        String file = shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(file, file.endsWith("/" + offered + ".mht"));
        assertTrue(new String(Files.readAllBytes(Paths.get(file.substring("file://".length())))).contains("07 19 23 41 56 62 70 77"));
    }

    /** The host's WebView cannot archive a page; this one writes the page it shows (its data, or its URL's page). */
    @Implements(WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        /**
         * Replaces WebView.saveWebArchive(String) under Robolectric. The page is the last loadData
         * text if any, otherwise the last loaded URL fetched with get, otherwise nothing; it is
         * written as UTF-8 to the given path.
         */
        @Implementation
        protected void saveWebArchive(String filename) {
            try {
                String page = getLastLoadData() != null ? getLastLoadData().data : getLastLoadedUrl() != null ? get(getLastLoadedUrl()) : "";
                Files.write(Paths.get(filename), page.getBytes("UTF-8"));
            } catch (java.io.IOException e) {
                // An I/O failure fails the test as an AssertionError, because the replaced method
                // declares no checked exception.
                throw new AssertionError(e);
            }
        }

        @Implementation
        protected void saveWebArchive(String basename, boolean autoname, android.webkit.ValueCallback<String> callback) {
            // The autoname flag is ignored and basename is used as the full path. The callback
            // then gets that same path, which the app sees as the archive's file name.
            saveWebArchive(basename);
            callback.onReceiveValue(basename);
        }
    }

    /** Taps game 58's play button in the wallet home: its game screen, whose drawer has the game's results. */
    static MainActivity game58(NavigationActivity home) throws Exception {
        // Refresh is tapped before the play buttons are scanned, so the scan reads the buttons
        // shown after it.
        tapText(find(content(home), "Refresh"));
        for (View b : views(home.getWindow().getDecorView(), R.id.btnPlayGame)) {
            // Each play button's listener keeps its game in a private int field named activegame.
            // It is read by reflection and only game 58's button is tapped; a listener class
            // without that field throws NoSuchFieldException and fails the test.
            View.OnClickListener l = shadowOf(b).getOnClickListener();
            Field f = l.getClass().getDeclaredField("activegame");
            f.setAccessible(true);
            if (f.getInt(l) == 58) tap(b);
        }
        return startedBy(home);
    }

    @Test
    public void walletDrawerResultChart() throws Exception {
        NavigationActivity home = home("9876588888");
        buy(home, "1876");
        drawn();
        menu(home, 28);
        Activity chart = startedBy(home);
        waitFor(() -> chart.findViewById(R.id.btn_showchart).isEnabled());
        // Only the To spinner moves, to position 1, while From stays at its default position 0.
        pick(chart.findViewById(R.id.spn_gameDrawTime_To_spinner), 1);
        tap(chart.findViewById(R.id.btn_showchart));
        String page = page(startedBy(chart));
        assertTrue(page, page.contains("1876") && !page.contains("3517"));
    }

    @Test
    public void gameScreenResultChartPreviousResultAndHigherPrizes() throws Exception {
        NavigationActivity home = home("9876577777");
        buy(home, "4721", "3517");
        drawn();
        MainActivity main = game58(home);

        drawerItem(main, R.id.nav_online_resultChart);
        Activity chart = startedBy(main);
        waitFor(() -> chart.findViewById(R.id.btn_showchart).isEnabled());
        // From at position 1 with To still at 0 is refused with a dialog. The two are then set to
        // 0 and 1, which is accepted.
        pick(chart.findViewById(R.id.spn_gameDrawTime_from_spinner), 1);
        tap(chart.findViewById(R.id.btn_showchart));
        assertEquals("To time must be greater than From time", awaitDialogText());
        pick(chart.findViewById(R.id.spn_gameDrawTime_from_spinner), 0);
        pick(chart.findViewById(R.id.spn_gameDrawTime_To_spinner), 1);
        tap(chart.findViewById(R.id.btn_showchart));
        String page = page(startedBy(chart));
        assertTrue(page, page.contains("1876") && page.contains("1999") && !page.contains("3517"));

        drawerItem(main, R.id.nav_previous_result);
        tap(main.findViewById(R.id.btnSubmit));
        Activity web = startedBy(main);
        // The previous-result page is also loaded by URL, so its text is fetched with get.
        waitFor(() -> shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        page = get(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The numbers 07 19 23 belong to the Keno result, so their absence shows that only game
        // 58's draws are listed.
        assertTrue(page, page.contains("4721") && page.contains("5309") && !page.contains("07 19 23"));

        drawerItem(main, R.id.nav_higher_prizes);
        // Higher prizes open as a fragment in content_layout, not as a new activity, so the wait
        // checks the fragment's class.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof HigherPrizesDetailFragment);
        RecyclerView prizes = main.getSupportFragmentManager().findFragmentById(R.id.content_layout).getView().findViewById(R.id.my_recycler_view);
        assertEquals(1, prizes.getAdapter().getItemCount());
    }

    @Test
    public void resultAlertsKeepTheirChoices() throws Exception {
        NavigationActivity home = home("9876544444");
        menu(home, "Result alert");
        Activity reg = startedBy(home);
        tap(reg.findViewById(R.id.btn_game_alert));
        Activity games = startedBy(reg);
        tap(games.findViewById(R.id.linearlayout_game1));
        tap(games.findViewById(R.id.linearlayout_game2));
        tap(games.findViewById(R.id.button_submit));
        // Any toast marks the submit's reply here; its text is not checked.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        tap(reg.findViewById(R.id.btn_game_alert));
        Activity again = startedBy(reg);
        // Both ticked games must show as checked when the list is reopened, so the choice was kept
        // by the reply.
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_game1)).isChecked() && ((CheckBox) again.findViewById(R.id.checkbox_game2)).isChecked());

        tap(reg.findViewById(R.id.btn_fvt_no));
        Activity fav = startedBy(reg);
        tap(fav.findViewById(R.id.linearlayout_game1));
        tap(fav.findViewById(R.id.linearlayout_game3));
        // Resetting drops the earlier toast; otherwise the wait below would pass on it at once.
        ShadowToast.reset();
        tap(fav.findViewById(R.id.button_submit));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        tap(reg.findViewById(R.id.btn_fvt_no));
        Activity favAgain = startedBy(reg);
        assertTrue(((CheckBox) favAgain.findViewById(R.id.checkbox_game1)).isChecked());
        assertTrue(!((CheckBox) favAgain.findViewById(R.id.checkbox_game2)).isChecked());
        assertTrue(((CheckBox) favAgain.findViewById(R.id.checkbox_game3)).isChecked());

        // every alert unticked: the server's empty reply is a success
        tap(favAgain.findViewById(R.id.linearlayout_game1));
        tap(favAgain.findViewById(R.id.linearlayout_game3));
        ShadowToast.reset();
        tap(favAgain.findViewById(R.id.button_submit));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.txt_result_notification_subscription), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkWinningByTransactionNumberAndBarcode() throws Exception {
        NavigationActivity home = home("9876555555");
        // buy returns barcodes in the order of the numbers: sold[0] is the 4721 ticket and sold[1]
        // the 1111 ticket.
        String[] sold = buy(home, "4721", "1111");
        String win = sold[0], lose = sold[1];
        menu(home, 4);
        View f = content(home);
        EditText trans = f.findViewById(R.id.et_transactionNo);
        EditText barcode = f.findViewById(R.id.et_barcode1);

        // before the ticket's draw its result is not declared yet; from the draw's time it is
        move("N1", "23:59:59");
        type(barcode, win);
        tap(f.findViewById(R.id.button_submit_barcode));
        assertTrue(awaitDialogText(), awaitDialogText().endsWith("is not declared yet."));
        // drawn moves N1 to 00:00:00; move keeps the time saved before 23:59:59 rather than this
        // one.
        drawn();

        // by transaction number: 13 characters and the draw date picked
        type(trans, "12345");
        tap(f.findViewById(R.id.button_submit_transno));
        assertTrue(trans.getError() != null);
        type(trans, win);
        tap(f.findViewById(R.id.dp_drawdate));
        // The picker's positive button accepts the date it opened with. Idling the looper delivers
        // the date-set callback before the submit.
        tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        tap(f.findViewById(R.id.button_submit_transno));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize) != null);
        assertEquals("You won Rs. 90000.00 (prize 1)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize)).getText().toString());

        // by barcode: an unknown one is refused; a scanned one that did not win says so
        type(barcode, "9999990000000");
        tap(f.findViewById(R.id.button_submit_barcode));
        assertEquals("Ticket not found.", awaitDialogText());
        tap(f.findViewById(R.id.btn_barcode));
        // The scan starts an activity for a result. The test answers it as a scanner would, with
        // SCAN_RESULT and SCAN_RESULT_FORMAT extras, and the assert checks that the code lands in
        // the barcode field.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", lose).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals(lose, barcode.getText().toString());
        tap(f.findViewById(R.id.button_submit_barcode));
        assertTrue(awaitDialogText().contains("has no winning"));
    }

    @Test
    public void winnersClub() throws Exception {
        NavigationActivity home = home("9876566666");
        buy(home, "4721");
        drawn();
        menu(home, 31);
        Activity club = startedBy(home);
        tap(club.findViewById(R.id.btn_submit));
        String url = shadowOf((WebView) club.findViewById(R.id.webView)).getLastLoadedUrl();
        String page = get(url);
        assertTrue(page, url.contains("winners-club.php?paramList=") && page.contains("Customer C566666") && page.contains("Rs. 90000.00"));
    }

    /** 38 from their own drawer rows (menu codes 15, 19 and 30): check winning, the winners club, the claim form. */
    @Test
    public void checkWinningWinnersClubAndClaimFormFromTheirDrawerRows() throws Exception {
        NavigationActivity home = home("9876599999");
        String win = buy(home, "4721")[0];
        drawn();
        menu(home, home.getString(R.string.txt_menu_chkwinning));
        Activity check = startedBy(home);
        tap(check.findViewById(R.id.btnTransNo));
        type(check.findViewById(R.id.et_transactionNo), win);
        tap(check.findViewById(R.id.dp_drawdate));
        tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        tap(check.findViewById(R.id.button_submit_transno));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize) != null);
        assertEquals("You won Rs. 90000.00 (prize 1)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize)).getText().toString());
        // Closing the dialog and the check screen leaves the home on top for the next menu call.
        ShadowDialog.getLatestDialog().dismiss();
        check.finish();

        menu(home, home.getString(R.string.txt_winner_club));
        Activity club = startedBy(home);
        tap(club.findViewById(R.id.btn_submit));
        String url = shadowOf((WebView) club.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, get(url).contains("Customer C599999") && get(url).contains("Rs. 90000.00"));
        club.finish();

        menu(home, 30);
        Activity claim = startedBy(home);
        String form = shadowOf((WebView) claim.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(form, form.contains("/ClaimForm.php?paramList=") && get(form).contains("ClaimForm"));
    }

    /** Buys each number for game 58's noon draw on its Lucky No page, from the wallet home, and goes back; the tickets' barcodes. */
    static String[] buy(NavigationActivity home, String... numbers) throws Exception {
        MainActivity main = DrawGamesTest.play(home, 58);
        DrawGamesTest.page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameNormal.class);
        // The normal page and all pages must be shown before the Lucky No tab is tapped, so that
        // its fragment exists.
        DrawGamesTest.allPagesShown(main);
        tap(main.findViewById(R.id.tab_lkyno));
        View lucky = DrawGamesTest.page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameLkyNo.class).getView();
        String[] barcodes = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            type(lucky.findViewById(R.id.et_NtransNumber), numbers[i]);
            tap(lucky.findViewById(R.id.btn_buy_ln));
            // The transaction number is the sale dialog's first line up to its first '-'. It is
            // padded on the right to 13 characters with zeros, so 12345678 becomes 1234567800000;
            // anything 13 characters or longer stays as it is.
            barcodes[i] = String.format("%-13s", DrawGamesTest.saleDialog()[0].split("-")[0]).replace(' ', '0');
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        }
        // Returns to the wallet home so callers continue from there.
        tap(main.findViewById(R.id.imagebtn_home));
        return barcodes;
    }

    static String get(String url) {
        // Spaces become %20 because java.net.URL does not encode them. The body is read whole and
        // decoded as UTF-8, and any failure fails the test as an AssertionError.
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) { return new String(in.readAllBytes(), "UTF-8"); }
        catch (Exception e) { throw new AssertionError(e); }
    }
}
