/*
 * Generates digit strings for box play types from a list of digits, each result being the chosen
 * digits concatenated, so [1,2] gives "12". getPermutation resets combinationList, sorts the
 * caller's list in place and picks a path by boxRepeatingCnt: 4 repeats each digit, 0 with as many
 * digits as places permutes them all, and everything else goes through findCombination.
 * combinationUtil chooses subsets and either saves them in combinationListForRepeating or hands
 * them to permute, which adds each distinct ordering to combinationList. Both lists are fields, so
 * calls on one instance must not overlap.
 */
package com.welveza.skill.snd.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Permutation {

    private ArrayList<String> combinationList;

    private ArrayList<String> combinationListForRepeating;


    /**
     * Returns the list field itself, which the next call replaces with a new list. boxRepeatingCnt
     * values other than 0 to 4 reach findCombination and match no case, leaving the list empty.
     */
    public ArrayList<String> getPermutation(ArrayList<Integer> nums,int playType,int boxRepeatingCnt)
    {
        combinationList = new ArrayList<String>();
        combinationList.clear();

        Collections.sort(nums);

        if(boxRepeatingCnt==4){
            permuteQuadruples(nums,playType);
        }else {
            if (playType == nums.size() && boxRepeatingCnt==0) {
                int intNum[] = convertToArray(nums);
                permute(intNum);
            } else {
                findCombination(nums, playType, boxRepeatingCnt);
            }
        }
        return combinationList;
    }

    /**
     * Produces one string per input digit, that digit written playType times, so [3,7] with
     * playType 4 gives 3333 and 7777.
     */
    private void permuteQuadruples(ArrayList<Integer> digits,int playType){

        for (Integer a:digits) {
            StringBuilder sB = new StringBuilder("");
            for (int i=0;i<playType; i++){
                sB.append(String.valueOf(a));
            }
            combinationList.add(sB.toString());
        }
    }

    private int[] convertToArray(ArrayList<Integer> nums){
        int[] intNums=new int[nums.size()];
        int i=0;
        for (Integer num : nums) {
            intNums[i] = num;
            i++;
        }
        return intNums;
    }

    private void swap(int[] ipArr, int a, int b)
    {
        int t = ipArr[a];
        ipArr[a] = ipArr[b];
        ipArr[b] = t;
    }


    private void permute(int[] ipArr)
    {
        permute(ipArr, 0, ipArr.length - 1);
    }

    /**
     * Each position in turn takes every remaining value, recurses, then swaps back so the array is
     * restored for the next choice. contains skips duplicates from repeated digits, so [1,1,2]
     * yields only 112, 121 and 211. An empty array adds nothing, because toIndex is -1 and the
     * loop never runs.
     */
    private void permute(int[] ipArr, int fromIndex, int toIndex)
    {
        if (fromIndex == toIndex){
            if(!combinationList.contains( arrayToString( (ipArr) ) ) ){
                combinationList.add(arrayToString( (ipArr) ));
            }
        }
        else
        {
            for (int k = fromIndex; k <= toIndex; k++)
            {
                swap(ipArr, fromIndex, k);
                permute(ipArr, fromIndex + 1, toIndex);
                swap(ipArr, fromIndex, k);
            }
        }
    }


    /**
     * Case 0 takes every playType-sized subset and permutes each one. Cases 1 and 3 run
     * getBoxOnethreeRepeating with one digit used 2 or 3 times; case 2 runs getBoxTwoRepeating.
     */
    private void findCombination(ArrayList<Integer> nums, int playType,int boxRepeatingCnt) {
        int data[] = new int[playType];			// output data buffer

        // Make sorted copy of array
        Integer[] sortArr = nums.toArray(new Integer[nums.size()]);
        Arrays.sort(sortArr);

        // function to combination and store them in list when
        // they are generated

        combinationListForRepeating = new ArrayList<String>();

        switch (boxRepeatingCnt) {
            case 0:
                combinationUtil(sortArr, nums.size(), playType, 0, data, 0,boxRepeatingCnt);
                break;
            case 1:
                getBoxOnethreeRepeating(nums, playType, boxRepeatingCnt);
                break;
            case 2:
                getBoxTwoRepeating(nums, playType, boxRepeatingCnt);
                break;
            case 3:
                getBoxOnethreeRepeating(nums, playType, boxRepeatingCnt - 1);
                break;
        }
    }

    /**
     * For each digit, chooses playType - repeatingCounter - 1 other digits, adds the digit
     * repeatingCounter + 1 times and stores all orderings. For example, [1,2,3] with playType 3
     * and counter 1 gives, for digit 1, the sets 112 and 113 and their orderings. Chosen strings
     * are read back one character per digit, so digits must be 0 to 9.
     */
    private void getBoxOnethreeRepeating(ArrayList<Integer> digits,int playType,int repeatingCounter){

        for (Integer number:digits) {

            combinationListForRepeating.clear();

            ArrayList<Integer> templist = new ArrayList(digits);

            // number is an Integer, so this is remove(Object), which drops the first equal element
            // rather than the element at that index.
            templist.remove(number);

            Integer arrayDigits[] = new Integer[templist.size()];
            Integer[] arrayNums = templist.toArray(arrayDigits);

            int data[] = new int[playType-repeatingCounter-1];
            Arrays.sort(arrayDigits);

            combinationUtil(arrayNums, templist.size(),playType-repeatingCounter-1, 0, data, 0,repeatingCounter);

            ArrayList<String> boxCombination = new ArrayList<>(combinationListForRepeating);

            for (String combNum:boxCombination) {
                Integer permuteNum[] = new Integer[playType];
                combNum = combNum.trim();
                for (int i = 0; i < combNum.length(); i++)
                {
                    int c = Integer.parseInt(combNum.charAt(i) + "");
                    permuteNum[i] = c;
                }
                // Fills the slots after the chosen digits with the repeated digit.
                for(int j = combNum.length(); j < combNum.length()+ repeatingCounter+1; j++)
                {
                    permuteNum[j] = number;
                }
                int permData[] = new int[permuteNum.length];
                Arrays.sort(permuteNum);

                combinationUtil(permuteNum, permuteNum.length,playType, 0, permData, 0,0);
            }
        }
    }


    /**
     * Takes every pair of distinct digits and doubles each, so pair 12 becomes 1122, then stores
     * all its orderings, but only when those four digits match playType. The caller always passes
     * 2, which matches the size-2 data buffer.
     */
    private void getBoxTwoRepeating(ArrayList<Integer> digits,int playType,int repeatingCounter){

        combinationListForRepeating.clear();

        int data[] = new int[2];
        Integer[] boxNums = digits.toArray(new Integer[digits.size()]);

        Arrays.sort(boxNums);

        combinationUtil(boxNums, digits.size(),repeatingCounter, 0, data, 0,repeatingCounter);
        ArrayList<String> boxCombination = new ArrayList<>(combinationListForRepeating);

        for (String combNum:boxCombination) {

            Integer permuteNums[] = new Integer[repeatingCounter * 2];

            combNum = combNum.trim();

            for (int i = 0; i < combNum.length(); i++)
            {
                int c = Integer.parseInt(combNum.charAt(i) + "");

                permuteNums[i] = c;
                permuteNums[i + repeatingCounter] = c;
            }

            if(permuteNums.length == playType){
                int perData[] = new int[permuteNums.length];
                Arrays.sort(permuteNums);

                combinationUtil(permuteNums, permuteNums.length,playType, 0, perData, 0,0);
            }
        }
    }

    /* arr[]    ---> Input Array
       n        ---> Number of elements in arr[]
       r        ---> Size of a combination
       index    ---> Current index in data[]
       data[]   ---> Temporary array to store all combination one by one
       i        ---> Current index in arr[]
       repeatingCounter ---> When > 0 combinations are collected, otherwise each one is permuted */
    private void combinationUtil(Integer arr[], int n, int r, int index,
                                 int data[], int i,int repeatingCounter)
    {
        // Current combination is ready
        if (index == r) {
            // The data buffer is reused across branches, so it is turned into a string or permuted
            // right away, before later branches overwrite it.
            if(repeatingCounter>0) {
                combinationListForRepeating.add(arrayToString( data ) );
            }else{
                permute(data);
            }
            return;
        }

        // When no more elements are there to put in data[]
        if (i >= n) {
            return;
        }

        // current is included, put next at next location
        data[index] = arr[i];
        combinationUtil(arr, n, r, index+1, data, i+1,repeatingCounter);

        // current is excluded, replace it with next
        combinationUtil(arr, n, r, index, data, i+1,repeatingCounter);
    }


    /**
     * Concatenates without a separator, so values above 9 could not be told apart in the string.
     */
    private String arrayToString( int ipArr[] )
    {
        StringBuilder combLists = new StringBuilder();
        for (int i : ipArr) {
            combLists.append(String.valueOf(i));
        }
        return combLists.toString();
    }
}
