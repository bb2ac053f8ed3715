package com.welveza.skill.snd;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welveza.skill.snd.Fragment.FgmtNumberGameNormalOnline;
import com.welveza.skill.snd.resultpanel.MainPlayOnlineActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer session: the wallet drawer's "play betslip" game list and game 58's Online pages in MainPlayOnlineActivity. */
public class OnlineGamesTest extends AppTest {

    /** From the wallet home's drawer (menu code 12) to the betslip game list, then into the given game. */
    static MainPlayOnlineActivity openBetslipGame(String mobile, int code) throws Exception {
        NavigationActivity home = loginToWalletHome(mobile);
        GamesTest.atValidLocation();
        openDrawer(home);
        tap(AccountTest.drawerRow(home, "PLAY BETSLIP"));
        Activity list = GamesTest.started(home, "Home");
        int at = GamesTest.listed(list).indexOf(code);
        assertTrue("no play button for game " + code, at >= 0);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        tap(views(list.getWindow().getDecorView(), R.id.btnPlayGame).get(at));
        return (MainPlayOnlineActivity) GamesTest.started(list, "MainPlayOnlineActivity");
    }

    /** The confirmation's unique code and amount, once the slip's reply came back. */
    static String[] slipShown() {
        GamesTest.settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview) != null);
        return DrawGamesTest.saleDialog();
    }

    /** Game 58 as a betslip: an empty quantity is refused; ten numbers of quantity 2 make a slip of 220.00 whose unique
     *  code the confirmation shows and the drawer's unique-code list holds. The session shows no balance: nothing is paid in the app. */
    @Test
    public void betslipNumberGame() throws Exception {
        MainPlayOnlineActivity main = openBetslipGame("9800005801", 58);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_tabBal).getVisibility());
        View normal = GamesTest.page(main, FgmtNumberGameNormalOnline.class).getView();
        DrawGamesTest.fillRow(main, normal, "");
        GamesTest.settle(() -> true);
        tap(normal.findViewById(R.id.tv_purchase));
        assertEquals("Please purchase atleast one lottery", dialogText());
        GamesTest.closeMessage();
        DrawGamesTest.fillRow(main, normal, "2");
        GamesTest.settle(() -> true);
        assertEquals("220.00", ((TextView) normal.findViewById(R.id.et_total)).getText().toString());
        tap(normal.findViewById(R.id.tv_purchase));
        String[] slip = slipShown();
        assertEquals("220.00", slip[1]);
        GamesTest.closeMessage();
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_transdetails).isVisible() && !nav.getMenu().findItem(R.id.nav_cancel).isVisible());
        drawerItem(main, R.id.nav_transdetails);
        GamesTest.settle(() -> DrawGamesTest.allText(main.findViewById(R.id.content_layout)).contains(slip[0]));
    }

    /** Game 58's Lucky Plus page: quantities typed for single numbers on its fill screen make one slip; its Lucky Number page
     *  refuses a ticket number short of eight digits, and eight digits make a slip of one ticket. */
    @Test
    public void betslipLuckyPlusAndLuckyNumber() throws Exception {
        MainPlayOnlineActivity main = openBetslipGame("9800005802", 58);
        GamesTest.page(main, FgmtNumberGameNormalOnline.class);
        DrawGamesTest.allPagesShown(main);
        GamesTest.tab(main, R.id.tab_luckypls);
        View plus = GamesTest.page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameLuckyPlusOnline.class).getView();
        tap(plus.findViewById(R.id.et_range1));
        Activity fill = startedBy(main);
        type(fill.findViewById(R.id.etNlprow10), "3");
        type(fill.findViewById(R.id.etNlprow15), "2");
        assertEquals("55.00", ((TextView) fill.findViewById(R.id.tv_totalAmt)).getText().toString());
        tap(fill.findViewById(R.id.btnSubmit));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(fill).getResultCode(), shadowOf(fill).getResultIntent());
        GamesTest.settle(() -> true);
        assertEquals("55.00", ((TextView) plus.findViewById(R.id.et_total)).getText().toString());
        tap(plus.findViewById(R.id.tv_purchase));
        assertEquals("55.00", slipShown()[1]);
        GamesTest.closeMessage();
        GamesTest.tab(main, R.id.tab_lkyno);
        View page = GamesTest.page(main, com.welveza.skill.snd.Fragment.FgmtNumberGameLkyNoOnline.class).getView();
        type(page.findViewById(R.id.et_NtransNumber), "123");
        tap(page.findViewById(R.id.btn_buy_ln));
        assertEquals("Please enter Ticket Number", dialogText());
        GamesTest.closeMessage();
        type(page.findViewById(R.id.et_NtransNumber), "1234");
        tap(page.findViewById(R.id.btn_buy_ln));
        assertEquals("11.00", slipShown()[1]);
    }
}
