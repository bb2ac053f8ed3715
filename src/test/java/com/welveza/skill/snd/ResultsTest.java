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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Results, alerts and check winning (jobs 27-33), from the wallet home's drawer and a game's screen. */
@Config(shadows = ResultsTest.ArchivingWebView.class)
public class ResultsTest extends AppTest {
    static NavigationActivity home(String mobile) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
        return loginToWalletHome(mobile);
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
        sell("9876511111", "4721");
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
        sell("9876588888", "1876");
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
        sell("9876577777", "4721");
        sell("9876577777", "3517");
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
    public void resultAlertsKeepTheirChoices() {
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
        String win = sell("9876555555", "4721");
        String lose = sell("9876555555", "1111");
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
        sell("9876566666", "4721");
        menu(home, 31);
        Activity club = startedBy(home);
        club.findViewById(R.id.btn_submit).performClick();
        String url = shadowOf((WebView) club.findViewById(R.id.webView)).getLastLoadedUrl();
        String page = get(url);
        assertTrue(page, url.contains("winners-club.php?paramList=") && page.contains("Customer C566666") && page.contains("Rs. 90000.00"));
    }

    /** A sale for today's noon draw of game 58, straight to the stand-in; returns the ticket's barcode. */
    static String sell(String mobile, String number) throws Exception {
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String reply = post("/androidpos/Piyango/number/cpos_ticketsale.php", "mobileno=" + mobile + "&transAmt=11&totalqty=1&lotcode=N1&drawtime=12:00:00&drawdate=" + today + "&numberjson=" + number);
        String transno = reply.split("!!")[1].split("-")[0];
        return String.format("%-13s", transno).replace(' ', '0');
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes("UTF-8")); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), "UTF-8"); }
    }

    static String get(String url) {
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) { return new String(in.readAllBytes(), "UTF-8"); }
        catch (Exception e) { throw new AssertionError(e); }
    }
}
