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
import java.time.Duration;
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

    /** Picks an item of a spinner the user reaches. */
    static void pick(Spinner s, String item) {
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i))) pick(s, i);
    }

    static void pick(Spinner s, int position) {
        reach(s).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultsByDateAndGameWithMostRepeatedAndHigherPrizes() throws Exception {
        NavigationActivity home = home("9876511111");
        sell("9876511111", "4721");
        menu(home, 3);
        View f = content(home);
        pick(f.findViewById(R.id.spn_game_spinner), "Online");
        tap(f.findViewById(R.id.fabGetDrawTime));
        Spinner times = f.findViewById(R.id.spn_gameDrawTime_spinner);
        waitFor(() -> times.getAdapter() != null);
        assertTrue(times.getCount() >= 2);
        tap(f.findViewById(R.id.btnShowResult));
        String result = page(startedBy(home));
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
        menu(home, 3);
        View f = content(home);
        pick(f.findViewById(R.id.spn_game_spinner), "Keno");
        tap(f.findViewById(R.id.fabGetDrawTime));
        Spinner times = f.findViewById(R.id.spn_gameDrawTime_spinner);
        waitFor(() -> times.getAdapter() != null);
        assertTrue(times.getCount() >= 3);
        tap(f.findViewById(R.id.btnShowResult));
        Activity web = startedBy(home);
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, get(url).contains("07 19 23 41 56 62 70 77"));

        // a blank file name is refused, then the page is saved under the name offered
        tap(web.findViewById(R.id.btn_savepdf));
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_enterfilename);
        String offered = name.getText().toString();
        type(name, " ");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_save));
        assertTrue(name.getError() != null);
        type(name, offered);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_save));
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
        tapText(find(content(home), "Refresh"));
        for (View b : views(home.getWindow().getDecorView(), R.id.btnPlayGame)) {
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
        sell("9876588888", "1876");
        menu(home, 28);
        Activity chart = startedBy(home);
        waitFor(() -> chart.findViewById(R.id.btn_showchart).isEnabled());
        pick(chart.findViewById(R.id.spn_gameDrawTime_To_spinner), 1);
        tap(chart.findViewById(R.id.btn_showchart));
        String page = page(startedBy(chart));
        assertTrue(page, page.contains("1876") && !page.contains("3517"));
    }

    @Test
    public void gameScreenResultChartPreviousResultAndHigherPrizes() throws Exception {
        NavigationActivity home = home("9876577777");
        sell("9876577777", "4721");
        sell("9876577777", "3517");
        MainActivity main = game58(home);

        drawerItem(main, R.id.nav_online_resultChart);
        Activity chart = startedBy(main);
        waitFor(() -> chart.findViewById(R.id.btn_showchart).isEnabled());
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
        waitFor(() -> shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        page = get(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(page, page.contains("4721") && page.contains("5309") && !page.contains("07 19 23"));

        drawerItem(main, R.id.nav_higher_prizes);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof HigherPrizesDetailFragment);
        RecyclerView prizes = main.getSupportFragmentManager().findFragmentById(R.id.content_layout).getView().findViewById(R.id.my_recycler_view);
        assertEquals(1, prizes.getAdapter().getItemCount());
    }

    @Test
    public void resultAlertsKeepTheirChoices() {
        NavigationActivity home = home("9876544444");
        menu(home, "Result alert");
        Activity reg = startedBy(home);
        tap(reg.findViewById(R.id.btn_game_alert));
        Activity games = startedBy(reg);
        tap(games.findViewById(R.id.linearlayout_game1));
        tap(games.findViewById(R.id.linearlayout_game2));
        tap(games.findViewById(R.id.button_submit));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        tap(reg.findViewById(R.id.btn_game_alert));
        Activity again = startedBy(reg);
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_game1)).isChecked() && ((CheckBox) again.findViewById(R.id.checkbox_game2)).isChecked());

        tap(reg.findViewById(R.id.btn_fvt_no));
        Activity fav = startedBy(reg);
        tap(fav.findViewById(R.id.linearlayout_game1));
        tap(fav.findViewById(R.id.linearlayout_game3));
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
        String win = sell("9876555555", "4721");
        String lose = sell("9876555555", "1111");
        menu(home, 4);
        View f = content(home);
        EditText trans = f.findViewById(R.id.et_transactionNo);
        EditText barcode = f.findViewById(R.id.et_barcode1);

        // by transaction number: 13 characters and the draw date picked
        type(trans, "12345");
        tap(f.findViewById(R.id.button_submit_transno));
        assertTrue(trans.getError() != null);
        type(trans, win);
        tap(f.findViewById(R.id.dp_drawdate));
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
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", lose).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals(lose, barcode.getText().toString());
        tap(f.findViewById(R.id.button_submit_barcode));
        assertTrue(awaitDialogText().contains("has no winning"));
    }

    @Test
    public void winnersClub() throws Exception {
        NavigationActivity home = home("9876566666");
        sell("9876566666", "4721");
        menu(home, 31);
        Activity club = startedBy(home);
        tap(club.findViewById(R.id.btn_submit));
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
