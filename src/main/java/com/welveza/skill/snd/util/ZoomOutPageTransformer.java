package com.welveza.skill.snd.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    /**
     * Per instance, so each transformer keeps the scale chosen by its own constructor.
     */
    private float MIN_SCALE = 1f;
    private static final float MIN_ALPHA = 0.7f;

    /**
     * Passing true shrinks side pages to 85%; passing false keeps scale 1.
     */
    public ZoomOutPageTransformer(boolean useHeightPerCard) {
        if(useHeightPerCard){
            MIN_SCALE = 0.85f;
        }
        else{
            MIN_SCALE = 1f;
        }

    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Position 0 is the centred page, and -1 and 1 are one full page left or right. Off-screen
        // pages are held at the edge values so they match when they slide in.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(MIN_ALPHA);
            float vScale = MIN_SCALE;
            float hScale = MIN_SCALE;
            float vMargin = pageHeight * (1 - vScale) / 2;
            float hMargin = pageWidth * (1 - hScale) / 2;

            view.setScaleX(vScale);
            view.setScaleY(hScale);

            view.setTranslationX(hMargin - vMargin / 2);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // With position 0.1 and MIN_SCALE 0.85, the scale is 0.9 and alpha is 0.7 +
            // 0.05/0.15*0.3 = 0.8.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(MIN_SCALE < 1 ? MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA) : 1f);

        } else {
            // This page is way off-screen to the right.
            view.setAlpha(MIN_ALPHA);

            float vScale = MIN_SCALE;
            float hScale = MIN_SCALE;
            float vMargin = pageHeight * (1 - vScale) / 2;
            float hMargin = pageWidth * (1 - hScale) / 2;

            view.setScaleX(vScale);
            view.setScaleY(hScale);

            view.setTranslationX(-hMargin + vMargin / 2);
        }
    }
}
