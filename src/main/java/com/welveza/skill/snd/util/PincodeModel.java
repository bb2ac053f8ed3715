/*
 * Holds one pincode with its city, state and area names, and the constructor copies the given
 * areas into the model's own list, so later changes to the caller's list do not reach it.
 */
package com.welveza.skill.snd.util;

import java.util.ArrayList;

public class PincodeModel
        {
            public String pincode;
            public ArrayList<String> area = new ArrayList<>();
            public String city;
            public String state;

            public PincodeModel(String pincode, ArrayList<String> area, String city, String state)
            {
                this.pincode = pincode;
                this.area.addAll(area);
                this.city = city;
                this.state = state;
            }
        }
