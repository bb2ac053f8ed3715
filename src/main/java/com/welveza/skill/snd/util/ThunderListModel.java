/*
 * Holds one ticket row for ThunderAddListAdapter: its numbers as strings and a quantity that
 * starts at 1.
 */
package com.welveza.skill.snd.util;

import java.util.ArrayList;

public class ThunderListModel {

    private ArrayList<String> numberList;
    private int qty = 1;

    public ArrayList<String> getNumberList() {
        return numberList;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach this model.
     */
    public void setNumberList(ArrayList<String> numberList) {
        this.numberList = new ArrayList<>();
        this.numberList.addAll(numberList);
    }
    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
