package com.welveza.skill.snd.Fragment;

import com.welveza.skill.snd.Common.ClickableFragment;
import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.R;

/**
 * Operator screen for the number games (activegame 58 and 30): Fgmt_NumberMainOnline's pager of
 * game pages, draw-time spinner and countdown, with the operator's pages and balance. The third
 * page is the lucky number for game 58 and the lucky-4 series page for game 30. Its statics
 * (numberDigit, drawdate, selectedDrawtimeindex) are the ones it inherits.
 */
public class Fgmt_NumberMain extends Fgmt_NumberMainOnline {

	@Override
	protected void setActiveGame() {
		// MainActivity set 58 or 30 before loading this screen
	}

	@Override
	protected int layout() {
		return R.layout.fgmt_nummain;
	}

	@Override
	protected void showBalance() {
		MainActivity.showUpdatedBal(getActivity());
	}

	@Override
	protected ClickableFragment normalPage() {
		return new FgmtNumberGameNormal();
	}

	@Override
	protected ClickableFragment luckyPlusPage() {
		return new FgmtNumberGameLuckyPlus();
	}

	@Override
	protected ClickableFragment luckyNumberPage() {
		// Game 30 sells lucky-4 series tickets, game 58 a single lucky number.
		if (CommanVar.activegame == 30) {
			return new FgmtNumberGameLkyNoLucky4();
		}
		return new FgmtNumberGameLkyNo();
	}
}
