package com.welveza.skill.snd.util;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Implemented by the fragment given to MyCartAdapter. It is called after each delete or quantity
 * update with the whole cart, keyed by page index.
 */
public interface OnCartChangeListener {
    void cartChanged(TreeMap<Integer,ArrayList<SaleModel>> saleDataLst);
}
