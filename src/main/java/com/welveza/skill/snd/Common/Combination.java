package com.welveza.skill.snd.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

/**
 * Builds the tickets that can be made from the numbers a player picked.
 *
 * repeat is how many places of a ticket hold a value that already appears earlier in it, so 0
 * means all values differ and, for 4 places, "1123" has repeat 1 and "1112" repeat 2.
 */
public class Combination {

    /**
     * With isCombination false every ordering counts (digit games): the digits 0,1,2,3 with length
     * 4 and repeat 0 give "0123", "0132", ... and each value is written as it is. With
     * isCombination true the order does not matter (number games): each ticket lists its values in
     * ascending order, each written with two digits, for example "030712" for 3, 7 and 12.
     */
    public ArrayList<String> getCombination(ArrayList<Integer> numbers, int length, int repeat, boolean isCombination) {
        ArrayList<String> result = new ArrayList<>();
        if (numbers == null || numbers.isEmpty() || length <= 0 || repeat < 0 || repeat >= length) {
            return result;
        }
        // Each value is used once as a choice; the list is sorted so the output is in order.
        ArrayList<Integer> values = new ArrayList<>(new HashSet<>(numbers));
        Collections.sort(values);
        build(values, length, length - repeat, isCombination, 0, new int[length], 0, result);
        return result;
    }

    private void build(ArrayList<Integer> values, int length, int distinct, boolean isCombination,
                       int start, int[] current, int position, ArrayList<String> result) {
        if (position == length) {
            if (countDistinct(current) == distinct) {
                result.add(toText(current, isCombination));
            }
            return;
        }
        // Combinations take values in ascending order (repeats allowed) so each set comes once.
        for (int i = isCombination ? start : 0; i < values.size(); i++) {
            current[position] = values.get(i);
            build(values, length, distinct, isCombination, i, current, position + 1, result);
        }
    }

    private int countDistinct(int[] current) {
        HashSet<Integer> set = new HashSet<>();
        for (int value : current) {
            set.add(value);
        }
        return set.size();
    }

    private String toText(int[] current, boolean isCombination) {
        StringBuilder sb = new StringBuilder();
        for (int value : current) {
            if (isCombination) {
                sb.append(String.format(Locale.US, "%02d", value));
            } else {
                sb.append(value);
            }
        }
        return sb.toString();
    }
}
