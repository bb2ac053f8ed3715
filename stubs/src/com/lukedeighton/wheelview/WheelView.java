// Stand-in for the wheel view library (com.lukedeighton:wheelview), which no registry serves: a view
// that shows its adapter's drawables around a circle. The selected item sits at the top, drawn
// larger; tapping another item turns the wheel to it and reports it to the listener.
package com.lukedeighton.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lukedeighton.wheelview.adapter.WheelAdapter;

public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelView parent, int position);
    }

    private WheelAdapter adapter;
    private int selectedPosition = 0;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        selectedPosition = 0;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /** Angle of an item's centre, in radians; the selected item is at the top. */
    private double angleOf(int position) {
        return -Math.PI / 2 + 2 * Math.PI * (position - selectedPosition) / count();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float itemRadius = Math.min(radius() / 4f, (float) (Math.PI * radius() / count) * 0.8f);
        float ring = radius() - itemRadius * 1.25f;
        for (int i = 0; i < count; i++) {
            Drawable drawable = adapter.getDrawable(i);
            if (drawable == null) {
                continue;
            }
            float r = i == selectedPosition ? itemRadius * 1.25f : itemRadius;
            double angle = angleOf(i);
            int x = (int) (cx + ring * Math.cos(angle));
            int y = (int) (cy + ring * Math.sin(angle));
            drawable.setBounds((int) (x - r), (int) (y - r), (int) (x + r), (int) (y + r));
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = count();
        if (count == 0) {
            return false;
        }
        // Only a finished tap moves the wheel in this stub, and it jumps straight to the touched
        // item. Dragging or flinging does not turn it, unlike the library's WheelView, whose wheel
        // rotates with the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            // The item whose angle is nearest to the touched point.
            double touched = Math.atan2(dy, dx) + Math.PI / 2;
            int steps = (int) Math.round(touched / (2 * Math.PI / count));
            int position = ((selectedPosition + steps) % count + count) % count;
            setSelectedPosition(position);
            performClick();
            if (listener != null) {
                listener.onItemSelected(this, position);
            }
        }
        return true;
    }
}
