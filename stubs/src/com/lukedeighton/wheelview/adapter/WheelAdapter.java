// Stand-in for the wheel view library (com.lukedeighton:wheelview), which no registry serves. What
// a WheelView shows: one drawable per item.
package com.lukedeighton.wheelview.adapter;

import android.graphics.drawable.Drawable;

public interface WheelAdapter {

    Drawable getDrawable(int position);

    int getCount();
}
