package com.welveza.skill.snd.Fragment;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.util.SaleHelper;
import com.welveza.skill.snd.util.SaleModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Normal page of SuperLottoMainFragment: pick the game's numbers on a grid (or lucky picks), add
 * them to the cart and buy. It is NewSuperLottoNormalFragment's page; sales, price and draw date
 * are SuperLottoMainFragment's statics, and game 5 gets advance draws, the cart and the jackpot.
 */
public class SuperLottoNormalFragment extends NewSuperLottoNormalFragment {

    @Override
    protected SaleHelper saleHelper() {
        return SuperLottoMainFragment.saleHelper;
    }

    @Override
    protected SaleModel newLpSaleModel() {
        return SuperLottoMainFragment.lpSaleModel = new SaleModel();
    }

    @Override
    protected void addLPToSaleModel() {
        SuperLottoMainFragment.addLPToSaleModel();
    }

    @Override
    protected void addSale(ArrayList<SaleModel> sales) {
        SuperLottoMainFragment.addSale(sales);
    }

    @Override
    protected String drawdate() {
        return SuperLottoMainFragment.getDrawdate();
    }

    @Override
    protected Double lotteryMrp() {
        return SuperLottoMainFragment.lotteryMrp;
    }

    @Override
    protected int selectedPage() {
        return SuperLottoMainFragment.mSelectedFragment;
    }

    @Override
    protected HashMap<String, String> jackpotPrize() {
        return SuperLottoMainFragment.jackpotPrize;
    }

    @Override
    protected boolean sellsAdvanceDraws() {
        return CommanVar.activegame == 5;
    }

    @Override
    protected int jackpotGame() {
        return 5;
    }
}
