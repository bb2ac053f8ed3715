/*
 * Draws a divider drawable under each child currently attached to a RecyclerView, from the left
 * padding to the width minus the right padding. onDrawOver runs after the children are drawn, so
 * the line sits on top of them.
 */
package com.welveza.skill.snd.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.payumoney.sdkui.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        // The drawable comes from the imported R class; its intrinsic height sets the line
        // thickness.
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth()-parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            // The line starts below the child's bottom margin: a child ending at 200 with a 4 px
            // margin and a 2 px drawable gets a line from 204 to 206.
            int top = child.getBottom()+params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
