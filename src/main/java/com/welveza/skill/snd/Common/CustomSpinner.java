package com.welveza.skill.snd.Common;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * A spinner that also reports a selection when the item chosen is the one already selected, so
 * the label that mirrors it is refreshed after the list behind it changed.
 */
public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            reportSelection(position);
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            reportSelection(position);
        }
    }

    private void reportSelection(int position) {
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null && position >= 0 && getAdapter() != null && position < getAdapter().getCount()) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
