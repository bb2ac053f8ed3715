/*
 * Holds one cart entry for SaleHelper: either an LP entry with an lpType (default "clp") and a
 * selection quantity, or a number entry with its numbers, plus a quantity in both cases.
 */
package com.welveza.skill.snd.util;

import java.util.ArrayList;

public class SaleModel {

    private boolean isLp = false;

    private int selectionQuantity = 0;

    private String lpType = "clp";

    private ArrayList<Integer> numbers = new ArrayList<>();

    private int quantity = 0;

    private int pageIndex = 0;

    public boolean isLp() {
        return isLp;
    }

    public void setLp(boolean lp) {
        isLp = lp;
    }

    public String getLpType() {
        return lpType;
    }

    public void setLpType(String lpType) {
        this.lpType = lpType;
    }

    /**
     * Returns the stored list itself, so SaleHelper's in-place sort reorders this model's numbers.
     */
    public ArrayList<Integer> getNumbers() {
        return numbers;
    }

    public void setNumbers(ArrayList<Integer> numbers) {
        this.numbers = numbers;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getSelectionQuantity() {
        return selectionQuantity;
    }

    public void setSelectionQuantity(int selectionQuantity) {
        this.selectionQuantity = selectionQuantity;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
