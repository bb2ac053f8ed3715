// Stand-in for the auto-scrolling view pager library (me.angeldevil autoscrollviewpager), which no
// registry serves: a support ViewPager that moves to its next page by itself, after the last page
// back to the first.
package me.angeldevil.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

    private long interval = 3000;
    private boolean autoScroll = false;
    private ScaledScroller scroller;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // ViewPager keeps its page-change scroller in a private field; a scroller that
            // stretches its duration is put in its place so setScrollFactor can slow the change.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new ScaledScroller(context, (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    /** Makes each page change last factor times as long as a normal one. */
    public void setScrollFactor(double factor) {
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    /** Time in milliseconds between page changes. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(nextPage);
        postDelayed(nextPage, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(nextPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pages stand still while the user touches them; the count starts again on release.
        if (autoScroll) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                removeCallbacks(nextPage);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(nextPage);
                postDelayed(nextPage, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }

    private static class ScaledScroller extends Scroller {
        double factor = 1;

        ScaledScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
