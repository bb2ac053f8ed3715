/*
 * Input filter that accepts a typed or pasted chunk only if every character is an ASCII letter or
 * digit, and drops the whole chunk otherwise.
 */
package com.welveza.skill.snd.Common;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterAlphaNumeric implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        try {
            if (source.equals("")) {
                return source;
            }
            // Example: "ab1" is kept, while "ab 1" is dropped entirely because of the space.
            if (source.toString().matches("[a-zA-Z0-9]+")) {
                return source;
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        return "";
    }
}
