/*
 * Keeps a cart of sale entries split into a fixed number of pages, each page a list of SaleModel
 * stored in a TreeMap under keys 0 to pages-1, so every walk over the cart goes in page order.
 * Adds and deletes go through modifySaleData, which works on the page last stored in
 * currentPageIndex and merges entries with equal numbers by quantity. Totals are recomputed from
 * the map on each call. getSaleParams flattens the whole cart into indexed request parameters.
 * showCart opens a dialog that lists this same map and can empty it.
 */
package com.welveza.skill.snd.util;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class SaleHelper {

    /**
     * Operation codes that addSale and deleteSale pass into the switch in modifySaleData.
     */
    private final int ADD = 1;
    private final int DELETE = 2;
    /**
     * Page that modifySaleData works on; addSale, deleteSale and addLPSaleData overwrite it, so it
     * holds the last page touched.
     */
    public int currentPageIndex = 0;
    private int pages = 0;
    /**
     * Both totals are rebuilt from zero by their getters on every call, so these fields only hold
     * the last computed value.
     */
    private int totalQuantity = 0;
    private int totalSale = 0;
    public TreeMap<Integer, ArrayList<SaleModel>> saleData;
    /**
     * getSaleParams clears and returns this one map, so a map a caller got earlier changes on the
     * next call.
     */
    private HashMap<String, String> paramMap = new HashMap<>();

    /**
     * Creates an empty list for every page up front, so saleData.get(i) is non-null for i in
     * 0..pages-1; any other index gives null and the methods that use it throw
     * NullPointerException.
     */
    public SaleHelper(int pages) {
        this.pages = pages;
        saleData = new TreeMap<>();
        for (int i = 0; i < pages; i++) {
            saleData.put(i, new ArrayList<SaleModel>());
        }
    }

    public int getTotalPages() {
        return pages;
    }

    public void addSale(int pageIndex, SaleModel saleModel) {
        currentPageIndex = pageIndex;
        modifySaleData(saleModel, ADD);
    }

    public void deleteSale(int pageIndex, SaleModel saleModel) {
        this.currentPageIndex = pageIndex;
        modifySaleData(saleModel, DELETE);
    }

    public void clearSalaPage(int pageIndex) {
        saleData.get(pageIndex).clear();
    }

    public void clearAll() {
        // The bound is this.pages because the loop variable shadows the field.
        for (int pages = 0; pages < this.pages; pages++) {
            saleData.get(pages).clear();
        }
    }

    public void clearParams() {
        paramMap.clear();
    }

    public ArrayList<SaleModel> getCurrentPageSale(int index) {
        return saleData.get(index);
    }

    public void printString() {
        for (int key : saleData.keySet()) {
            for (SaleModel sale : saleData.get(key)) {
                Log.d("Sale Data Number", sale.getNumbers().toString());
                Log.d("Sale Data LP", "" + sale.isLp());
                Log.d("Sale Data Quantity", "" + sale.getQuantity());
            }
        }
    }

    /**
     * Uses List.equals, so order matters and nothing is sorted here: [3,7] matches only a stored
     * [3,7], not [7,3]. LP entries are compared too.
     */
    public boolean checkDuplicateSale(int index, ArrayList<Integer> numbers) {
        for (SaleModel model : saleData.get(index)) {
            if (numbers.equals(model.getNumbers())) {
                return true;
            }
        }
        return false;
    }

    public int getTotalQuantity() {
        totalQuantity = 0;
        for (int key : saleData.keySet()) {
            for (SaleModel sale : saleData.get(key)) {
                totalQuantity = totalQuantity + sale.getQuantity();
            }
        }
        return totalQuantity;
    }

    /**
     * Counts entries, not quantities: pages with 2 and 3 entries give 5 whatever their quantities.
     */
    public int getTotalSale() {
        totalSale = 0;
        for (int key : saleData.keySet()) {
            ArrayList<SaleModel> t = saleData.get(key);
            totalSale = totalSale + t.size();
        }
        return totalSale;
    }

    /**
     * One shared counter numbers the keys, with all LP entries first across pages and then number
     * entries, so indices never collide: one LP entry and one number entry give lp0/q0/o0, then
     * n1/q1/o1.
     */
    public HashMap<String, String> getSaleParams() {
        paramMap.clear();
        int paramIndex = 0;
        //LP
        for (int key : saleData.keySet()) {
            for (SaleModel sale : saleData.get(key)) {
                if (sale.isLp()) {
                    int selNum = sale.getSelectionQuantity();
                    // In game 12 the count sent for an LP entry is one less than its selection
                    // quantity, e.g. 3 is sent as o=2.
                    if (CommanVar.activegame == 12) {
                        selNum = selNum - 1;
                    }
                    paramMap.put("lp" + paramIndex, sale.getLpType());
                    paramMap.put("q" + paramIndex, String.valueOf(sale.getQuantity()));
                    paramMap.put("o" + paramIndex, String.valueOf(selNum));
                    paramIndex++;
                }
            }
        }

        //UP
        for (int key : saleData.keySet()) {
            for (SaleModel sale : saleData.get(key)) {
                // Number entries with an empty list are skipped and use no index.
                if (!sale.isLp() && !sale.getNumbers().isEmpty()) {
                    // Each number is zero-padded to two digits and wrapped in colons: [5, 12]
                    // becomes ":05:12:".
                    String numStr = ":";
                    for (int num : sale.getNumbers()) {
                        if (num < 10) {
                            numStr = numStr + "0" + num + ":";
                        } else {
                            numStr = numStr + num + ":";
                        }
                    }
                    paramMap.put("n" + paramIndex, numStr);
                    paramMap.put("q" + paramIndex, String.valueOf(sale.getQuantity()));
                    paramMap.put("o" + paramIndex, String.valueOf(sale.getSelectionQuantity()));
                    paramIndex++;
                }
            }
        }
        return paramMap;
    }

    /**
     * Puts the LP entry first on the page by building a new list and replacing the map value;
     * unlike addSale it neither sorts nor merges duplicates.
     */
    public void addLPSaleData(int pageIndex, SaleModel saleModel) {
        currentPageIndex = pageIndex;
        ArrayList<SaleModel> list = saleData.get(pageIndex);
        Iterator<SaleModel> iterator = list.iterator();
        ArrayList<SaleModel> updatedList = new ArrayList<>();
        updatedList.add(saleModel);
        while (iterator.hasNext()) {
            updatedList.add(iterator.next());
        }
        saleData.put(pageIndex, updatedList);
    }

    /**
     * Sorts the model's own numbers list in place, so the caller's SaleModel changes too; games
     * 18, 12 and 29 keep the entered order, so there [7,3] and [3,7] stay separate entries.
     */
    private void modifySaleData(SaleModel saleModel, int operation) {
        ArrayList<Integer> numbers = saleModel.getNumbers();
        //Sort only if the game is not 18, 12 or 29
        if (CommanVar.activegame != 18 && CommanVar.activegame != 12 && CommanVar.activegame != 29) {
            Collections.sort(numbers);
        }
        ArrayList<SaleModel> list = saleData.get(currentPageIndex);
        Iterator<SaleModel> iterator = list.iterator();
        SaleModel iterateModel = null;
        boolean isDuplicate = false;
        // Finds the first number entry whose numbers equal the new ones; LP entries and empty
        // lists never match. All removals happen after this loop, so the iterator is not
        // invalidated.
        while (iterator.hasNext()) {
            SaleModel model = iterator.next();
            if (!model.isLp() && !numbers.isEmpty() && !model.getNumbers().isEmpty()) {
                if (numbers.equals(model.getNumbers())) {
                    isDuplicate = true;
                    iterateModel = model;
                    break;
                }
            }
        }
        switch (operation) {
            case ADD:
                // Merges by quantity: a stored [3,7] with quantity 2 plus a new [3,7] with
                // quantity 5 leaves one entry, the new model, with quantity 7, now at the end of
                // the page.
                if (isDuplicate && iterateModel != null) {
                    saleModel.setQuantity(iterateModel.getQuantity() + saleModel.getQuantity());
                    saleData.get(currentPageIndex).remove(iterateModel);
                }
                list.add(saleModel);
                break;

            case DELETE:
                if (isDuplicate && iterateModel != null) {
                    // Partial delete: stored quantity 5 minus a deleted 2 appends a replacement
                    // entry with quantity 3; when the deleted quantity is equal or larger, the
                    // else branch runs instead.
                    if (iterateModel.getQuantity() > saleModel.getQuantity()) {
                        saleModel.setQuantity(iterateModel.getQuantity() - saleModel.getQuantity());
                        saleData.get(currentPageIndex).remove(iterateModel);
                        saleData.get(currentPageIndex).add(saleModel);
                    } else {
                        list.remove(saleModel);
                    }
                } else {
                    list.remove(saleModel);
                }
                break;
        }
        saleData.put(currentPageIndex, list);
    }

    /**
     * The fragment is cast to OnCartChangeListener after the dialog is already shown, so a
     * fragment that does not implement it throws ClassCastException here.
     */
    public void showCart(Activity activity, Fragment fragment) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps do not close the dialog; only the two buttons below
        // dismiss it.
        dialog.setCancelable(false);
        View view = activity.getLayoutInflater().inflate(R.layout.layout_lotto_cart, null);
        dialog.setContentView(view);
        dialog.show();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleSaleList);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        MyCartAdapter cartAdapter = new MyCartAdapter(activity, fragment, saleData);
        recyclerView.setAdapter(cartAdapter);
        final OnCartChangeListener cartChangeListener = (OnCartChangeListener) fragment;

        Button btnDismiss = (Button) view.findViewById(R.id.btnClose);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        Button btnClearAll = (Button) view.findViewById(R.id.btnClearAll);
        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every page is cleared before the listener is called, so the listener gets the
                // same map with all pages empty.
                clearAll();
                cartChangeListener.cartChanged(saleData);
                dialog.dismiss();
            }
        });
    }
}
