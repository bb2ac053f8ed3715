package com.welveza.skill.snd;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import android.support.design.widget.NavigationView;
import java.lang.reflect.Field;
import com.welveza.skill.snd.resultpanel.R;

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
import java.util.Date;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Results, alerts and check winning (jobs 27-33), from the wallet home's drawer and a game's screen. */
@Config(shadows = ResultsTest.ArchivingWebView.class)
public class ResultsTest extends AppTest {
    /** Logs in while the operator holds game 58's draws in the coming hours, noon's (N1) first: the game's screen then sells
     *  for the noon draw first (see buy), at any hour. The draws keep their times for everything else. */
    static NavigationActivity home(String mobile) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
        CommanVar.masterGameHashMap.clear();   // as on a fresh start: earlier tests of this JVM loaded the games
        String[] draws = {"N1", "N2", "N3"}, before = new String[3];
        for (int i = 0; i < 3; i++) {
            before[i] = StubServer.moveDraw(draws[i], new SimpleDateFormat("HH:mm:00").format(new Date(System.currentTimeMillis() + (i + 1) * 3600000L)));
        }
        try {
            NavigationActivity home = loginToWalletHome(mobile);
            waitFor(() -> CommanVar.masterGameHashMap.containsKey("58") && CommanVar.masterGameHashMap.get("58").isGameEnable);
            return home;
        } finally {
            for (int i = 0; i < 3; i++) StubServer.moveDraw(draws[i], before[i]);
        }
    }

    /** Clicks a drawer entry: a submenu row by its menu code, or a main row by its label. */
    static void menu(Activity home, Object entry) {
        View root = home.getWindow().getDecorView();
        waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 4000);
            return entry instanceof Integer ? home.findViewById((Integer) entry) != null : find(root, (String) entry) != null;
        });
        if (entry instanceof Integer) {
            waitFor(() -> home.findViewById((Integer) entry) != null);
            home.findViewById((Integer) entry).performClick();
        } else {
            View v = find(home.getWindow().getDecorView(), (String) entry);
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View content(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_navigation).getView();
    }

    static String page(Activity a) {
        WebView w = a.findViewById(R.id.webView);
        waitFor(() -> shadowOf(w).getLastLoadData() != null || shadowOf(w).getLastLoadDataWithBaseURL() != null);
        return shadowOf(w).getLastLoadData() != null ? shadowOf(w).getLastLoadData().data : shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    /** The text of the dialog the app shows, once shown. */
    static String awaitDialogText() {
        waitFor(() -> !dialogText().isEmpty());
        return dialogText();
    }

    static void pick(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i))) s.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultsByDateAndGameWithMostRepeatedAndHigherPrizes() throws Exception {
        NavigationActivity home = home("9876511111");
        buy(home, "4721");
        menu(home, 3);
        View f = content(home);
        pick(f.findViewById(R.id.spn_game_spinner), "Online");
        f.findViewById(R.id.fabGetDrawTime).performClick();
        Spinner times = f.findViewById(R.id.spn_gameDrawTime_spinner);
        waitFor(() -> times.getAdapter() != null);
        assertTrue(times.getCount() >= 2);
        f.findViewById(R.id.btnShowResult).performClick();
        String result = page(startedBy(home));
        assertTrue(result, result.contains("4721") && result.contains("3517") && !result.contains("5309"));

        // all draw times of the day: both draws
        ((CheckBox) f.findViewById(R.id.chboxAll)).setChecked(true);
        f.findViewById(R.id.btnShowResult).performClick();
        result = page(startedBy(home));
        assertTrue(result, result.contains("4721") && result.contains("5309"));

        // the favourite switch on with no range ticked is refused
        f.findViewById(R.id.lnl_favorite).performClick();
        f.findViewById(R.id.btnShowResult).performClick();
        assertEquals("Please select your favourite numbers.", awaitDialogText());
        // with the 1000-1999 range ticked, the grids show only that range
        ((CheckBox) f.findViewById(R.id.ch1000)).setChecked(true);
        f.findViewById(R.id.btnShowResult).performClick();
        result = page(startedBy(home));
        assertTrue(result, result.contains("1876") && !result.contains("3517") && !result.contains("5160"));

        f.findViewById(R.id.btn_most_repted_nos).performClick();
        Activity most = startedBy(home);
        RecyclerView numbers = most.findViewById(R.id.recyclerView);
        waitFor(() -> numbers.getAdapter() != null);
        assertEquals(5, numbers.getAdapter().getItemCount());
        // counted over every prize of the day's draws: 1234 is drawn four times
        RecyclerView.ViewHolder top = numbers.getAdapter().onCreateViewHolder(numbers, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) numbers.getAdapter()).onBindViewHolder(top, 0);
        assertEquals("1234 4", ((TextView) top.itemView.findViewById(R.id.tv_numbers)).getText() + " "
                + ((TextView) top.itemView.findViewById(R.id.tv_frequency)).getText());

        f.findViewById(R.id.btn_higher_prize).performClick();
        Activity higher = startedBy(home);
        RecyclerView prizes = higher.findViewById(R.id.recyclerView);
        waitFor(() -> prizes.getAdapter() != null);
        assertTrue(prizes.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void kenoResultSavedAndReadOffline() throws Exception {
        NavigationActivity home = home("9876522222");
        menu(home, 3);
        View f = content(home);
        pick(f.findViewById(R.id.spn_game_spinner), "Keno");
        f.findViewById(R.id.fabGetDrawTime).performClick();
        Spinner times = f.findViewById(R.id.spn_gameDrawTime_spinner);
        waitFor(() -> times.getAdapter() != null);
        assertTrue(times.getCount() >= 3);
        f.findViewById(R.id.btnShowResult).performClick();
        Activity web = startedBy(home);
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, get(url).contains("07 19 23 41 56 62 70 77"));

        // a blank file name is refused, then the page is saved under the name offered
        web.findViewById(R.id.btn_savepdf).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_enterfilename);
        String offered = name.getText().toString();
        name.setText(" ");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        assertTrue(name.getError() != null);
        name.setText(offered);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        assertEquals("File successfully saved", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.btn_offLineResult).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView saved = content(home).findViewById(R.id.recyclerView);
        menu(home, offered);
        assertEquals(1, saved.getAdapter().getItemCount());
        Activity offline = startedBy(home);
        String file = shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(file, file.endsWith("/" + offered + ".mht"));
        assertTrue(new String(Files.readAllBytes(Paths.get(file.substring("file://".length())))).contains("07 19 23 41 56 62 70 77"));
    }

    /** The host's WebView cannot archive a page; this one writes the page it shows (its data, or its URL's page). */
    @Implements(WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        @Implementation
        protected void saveWebArchive(String filename) {
            try {
                String page = getLastLoadData() != null ? getLastLoadData().data : getLastLoadedUrl() != null ? get(getLastLoadedUrl()) : "";
                Files.write(Paths.get(filename), page.getBytes("UTF-8"));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps game 58's play button in the wallet home: its game screen, whose drawer has the game's results. */
    static MainActivity game58(NavigationActivity home) throws Exception {
        menu(home, "Refresh");
        for (View b : views(home.getWindow().getDecorView(), R.id.btnPlayGame)) {
            View.OnClickListener l = shadowOf(b).getOnClickListener();
            Field f = l.getClass().getDeclaredField("activegame");
            f.setAccessible(true);
            if (f.getInt(l) == 58) b.performClick();
        }
        return startedBy(home);
    }

    @Test
    public void walletDrawerResultChart() throws Exception {
        NavigationActivity home = home("9876588888");
        buy(home, "1876");
        menu(home, 28);
        Activity chart = startedBy(home);
        waitFor(() -> chart.findViewById(R.id.btn_showchart).isEnabled());
        ((Spinner) chart.findViewById(R.id.spn_gameDrawTime_To_spinner)).setSelection(1);
        chart.findViewById(R.id.btn_showchart).performClick();
        String page = page(startedBy(chart));
        assertTrue(page, page.contains("1876") && !page.contains("3517"));
    }

    @Test
    public void gameScreenResultChartPreviousResultAndHigherPrizes() throws Exception {
        NavigationActivity home = home("9876577777");
        buy(home, "4721", "3517");
        MainActivity main = game58(home);
        NavigationView nav = main.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_online_resultChart, 0);
        Activity chart = startedBy(main);
        waitFor(() -> chart.findViewById(R.id.btn_showchart).isEnabled());
        ((Spinner) chart.findViewById(R.id.spn_gameDrawTime_from_spinner)).setSelection(1);
        chart.findViewById(R.id.btn_showchart).performClick();
        assertEquals("To time must be greater than From time", awaitDialogText());
        ((Spinner) chart.findViewById(R.id.spn_gameDrawTime_from_spinner)).setSelection(0);
        ((Spinner) chart.findViewById(R.id.spn_gameDrawTime_To_spinner)).setSelection(1);
        chart.findViewById(R.id.btn_showchart).performClick();
        String page = page(startedBy(chart));
        assertTrue(page, page.contains("1876") && page.contains("1999") && !page.contains("3517"));

        nav.getMenu().performIdentifierAction(R.id.nav_previous_result, 0);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnSubmit).performClick();
        Activity web = startedBy(main);
        waitFor(() -> shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        page = get(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(page, page.contains("4721") && page.contains("5309") && !page.contains("07 19 23"));

        nav.getMenu().performIdentifierAction(R.id.nav_higher_prizes, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof HigherPrizesDetailFragment);
        RecyclerView prizes = main.getSupportFragmentManager().findFragmentById(R.id.content_layout).getView().findViewById(R.id.my_recycler_view);
        assertEquals(1, prizes.getAdapter().getItemCount());
    }

    @Test
    public void resultAlertsKeepTheirChoices() throws Exception {
        NavigationActivity home = home("9876544444");
        menu(home, "Result alert");
        Activity reg = startedBy(home);
        reg.findViewById(R.id.btn_game_alert).performClick();
        Activity games = startedBy(reg);
        games.findViewById(R.id.linearlayout_game1).performClick();
        games.findViewById(R.id.linearlayout_game2).performClick();
        games.findViewById(R.id.button_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        reg.findViewById(R.id.btn_game_alert).performClick();
        Activity again = startedBy(reg);
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_game1)).isChecked() && ((CheckBox) again.findViewById(R.id.checkbox_game2)).isChecked());

        reg.findViewById(R.id.btn_fvt_no).performClick();
        Activity fav = startedBy(reg);
        fav.findViewById(R.id.linearlayout_game1).performClick();
        fav.findViewById(R.id.linearlayout_game3).performClick();
        ShadowToast.reset();
        fav.findViewById(R.id.button_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        reg.findViewById(R.id.btn_fvt_no).performClick();
        Activity favAgain = startedBy(reg);
        assertTrue(((CheckBox) favAgain.findViewById(R.id.checkbox_game1)).isChecked());
        assertTrue(!((CheckBox) favAgain.findViewById(R.id.checkbox_game2)).isChecked());
        assertTrue(((CheckBox) favAgain.findViewById(R.id.checkbox_game3)).isChecked());
    }

    @Test
    public void checkWinningByTransactionNumberAndBarcode() throws Exception {
        NavigationActivity home = home("9876555555");
        String[] sold = buy(home, "4721", "1111");
        String win = sold[0], lose = sold[1];
        menu(home, 4);
        View f = content(home);
        EditText trans = f.findViewById(R.id.et_transactionNo);
        EditText barcode = f.findViewById(R.id.et_barcode1);

        // by transaction number: 13 characters and the draw date picked
        trans.setText("12345");
        f.findViewById(R.id.button_submit_transno).performClick();
        assertTrue(trans.getError() != null);
        trans.setText(win);
        f.findViewById(R.id.dp_drawdate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.button_submit_transno).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize) != null);
        assertEquals("You won Rs. 90000.00 (prize 1)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize)).getText().toString());

        // by barcode: an unknown one is refused; a scanned one that did not win says so
        barcode.setText("9999990000000");
        f.findViewById(R.id.button_submit_barcode).performClick();
        assertEquals("Ticket not found.", awaitDialogText());
        f.findViewById(R.id.btn_barcode).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", lose).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals(lose, barcode.getText().toString());
        f.findViewById(R.id.button_submit_barcode).performClick();
        assertTrue(awaitDialogText().contains("has no winning"));
    }

    @Test
    public void winnersClub() throws Exception {
        NavigationActivity home = home("9876566666");
        buy(home, "4721");
        menu(home, 31);
        Activity club = startedBy(home);
        club.findViewById(R.id.btn_submit).performClick();
        String url = shadowOf((WebView) club.findViewById(R.id.webView)).getLastLoadedUrl();
        String page = get(url);
        assertTrue(page, url.contains("winners-club.php?paramList=") && page.contains("Customer C566666") && page.contains("Rs. 90000.00"));
    }

    /** Opens the wallet home's drawer by its toolbar button and taps a main row by its label, or a sub-row by its menu code
     *  (the sub-row's id), opening its main row first. */
    static void drawerRow(NavigationActivity home, Object entry) {
        waitFor(() -> !CommanVar.gameNameCodeMap.isEmpty());   // the menu acts once the game list is in
        android.support.v7.widget.Toolbar bar = reach(home.findViewById(R.id.toolbar));   // the drawer settles, open or closed
        if (!((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START)) {
            for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof android.widget.ImageButton) tap(bar.getChildAt(i));
        }
        View list = home.findViewById(R.id.recyclerview_navigation), row = null;
        if (entry instanceof Integer) {
            row = list.findViewById((Integer) entry);
            View item = (View) row.getParent();
            while (item.findViewById(R.id.layout_menu_item) == null) item = (View) item.getParent();
            if (!row.isShown()) tap(item.findViewById(R.id.layout_menu_item));
        } else {
            for (View v : views(list, R.id.text_main_menu)) if (entry.equals(((TextView) v).getText().toString())) row = (View) v.getParent();
        }
        tap(row);
    }

    /** Jobs 32, 33, 38 from their own drawer rows (menu codes 15, 19 and 30): check winning, the winners club, the claim form. */
    @Test
    public void checkWinningWinnersClubAndClaimFormFromTheirDrawerRows() throws Exception {
        NavigationActivity home = home("9876599999");
        String win = buy(home, "4721")[0];
        drawerRow(home, home.getString(R.string.txt_menu_chkwinning));
        Activity check = startedBy(home);
        tap(check.findViewById(R.id.btnTransNo));
        type(check.findViewById(R.id.et_transactionNo), win);
        tap(check.findViewById(R.id.dp_drawdate));
        tap(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        tap(check.findViewById(R.id.button_submit_transno));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize) != null);
        assertEquals("You won Rs. 90000.00 (prize 1)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_prize)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        check.finish();

        drawerRow(home, home.getString(R.string.txt_winner_club));
        Activity club = startedBy(home);
        tap(club.findViewById(R.id.btn_submit));
        String url = shadowOf((WebView) club.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, get(url).contains("Customer C599999") && get(url).contains("Rs. 90000.00"));
        club.finish();

        drawerRow(home, 30);
        Activity claim = startedBy(home);
        String form = shadowOf((WebView) claim.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(form, form.contains("/ClaimForm.php?paramList=") && get(form).contains("ClaimForm"));
    }

    /** Buys each number for game 58's noon draw on its Lucky No page, from the wallet home, and goes back; the tickets' barcodes. */
    static String[] buy(NavigationActivity home, String... numbers) throws Exception {
        MainActivity main = DrawGamesTest.play(home, 58);
        DrawGamesTest.page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameNormal.class);
        DrawGamesTest.allPagesShown(main);
        tap(main.findViewById(R.id.tab_lkyno));
        View lucky = DrawGamesTest.page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameLkyNo.class).getView();
        String[] barcodes = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            type(lucky.findViewById(R.id.et_NtransNumber), numbers[i]);
            tap(lucky.findViewById(R.id.btn_buy_ln));
            barcodes[i] = String.format("%-13s", DrawGamesTest.saleDialog()[0].split("-")[0]).replace(' ', '0');
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        }
        tap(main.findViewById(R.id.imagebtn_home));
        return barcodes;
    }

    static String get(String url) {
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) { return new String(in.readAllBytes(), "UTF-8"); }
        catch (Exception e) { throw new AssertionError(e); }
    }
}
