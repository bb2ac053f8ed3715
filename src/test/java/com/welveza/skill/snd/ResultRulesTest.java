/*
 * Checks that the results and claim screens go by the dates the user picks, choosing each date
 * through the app's own date picker, counted in days before today. One test fetches a past keno
 * draw's result page and compares its numbers, then shows that a To date earlier than the From
 * date is refused. The other buys a ticket and tries to claim it for a different day's draw, which
 * the claim screen rejects.
 */
package com.welveza.skill.snd;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.welveza.skill.snd.ResultsTest.content;
import static com.welveza.skill.snd.ResultsTest.awaitDialogText;
import static com.welveza.skill.snd.ResultsTest.get;
import static com.welveza.skill.snd.ResultsTest.home;
import static com.welveza.skill.snd.ResultsTest.menu;
import static com.welveza.skill.snd.ResultsTest.pick;
import static com.welveza.skill.snd.ResultsTest.buy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dates results and claims rest on: a day's own draw, From/To order, a ticket's draw date. */
public class ResultRulesTest extends AppTest {
    /** Opens the picker a view opens and sets the date that many days before today. */
    static void pickDaysBack(View opener, int days) {
        // The tapped view must open a DatePickerDialog as the latest dialog, or the cast below
        // throws ClassCastException.
        tap(opener);
        Calendar c = Calendar.getInstance();
        // Calendar rolls over month and year ends, so one day back from the first of a month lands
        // on the last day of the month before.
        c.add(Calendar.DATE, -days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes months counted from zero, as Calendar.MONTH gives them, so no
        // adjustment is needed.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void resultsFollowTheChosenDates() throws Exception {
        NavigationActivity home = home("9876600001");
        menu(home, 3);
        View f = content(home);

        // yesterday's morning keno draw has its own numbers
        pick(f.findViewById(R.id.spn_game_spinner), "Keno");
        pickDaysBack(f.findViewById(R.id.game_other_layout), 1);
        tap(f.findViewById(R.id.fabGetDrawTime));
        Spinner times = f.findViewById(R.id.spn_gameDrawTime_spinner);
        // Results can be shown only once the draw times for that date have loaded and the show
        // button is visible.
        waitFor(() -> times.getAdapter() != null && f.findViewById(R.id.btnShowResult).getVisibility() == View.VISIBLE);
        tap(f.findViewById(R.id.btnShowResult));
        Activity web = startedBy(home);
        String page = get(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The page must hold that draw's own numbers and not the other set, so the date actually
        // chose the draw.
        assertTrue(page, page.contains("02 14 25 33 47 58 69 74") && !page.contains("07 19 23"));

        // game 58 takes a From/To range; a To date before the From date is refused
        pick(f.findViewById(R.id.spn_game_spinner), "Online");
        // With the From date left as the page sets it, a To date two days back comes before it and
        // is refused.
        pickDaysBack(f.findViewById(R.id.layout_selectToDate), 2);
        tap(f.findViewById(R.id.fabGetDrawTime));
        assertEquals("To date must be greater than From date.", awaitDialogText());
    }

    @Test
    public void aTicketIsClaimedForItsOwnDrawDateOnly() throws Exception {
        NavigationActivity home = home("9876600002");
        String win = buy(home, "4721")[0];
        menu(home, 4);
        View f = content(home);
        type(f.findViewById(R.id.et_transactionNo), win);
        // One day back is not the ticket's own draw date, so the lookup answers with Ticket not
        // found.
        pickDaysBack(f.findViewById(R.id.dp_drawdate), 1);
        tap(f.findViewById(R.id.button_submit_transno));
        assertEquals("Ticket not found.", awaitDialogText());
    }
}
