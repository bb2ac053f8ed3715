// Stand-in for the loading-indicator view library (com.wang.avi:library), which no registry
// serves: a view that shows three pulsing dots while it is visible.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final long PERIOD = 750;
    private static final long FRAME = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int defaultSize;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The library reads attributes such as indicatorName and indicatorColor from attrs to choose
     * the indicator and its color; this stub ignores them and always draws three gray pulsing
     * dots.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
        defaultSize = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxRadius = Math.min(width / 6f, height / 2f);
        float cy = getPaddingTop() + height / 2f;
        float start = getPaddingLeft() + width / 2f - 2 * maxRadius * 1.1f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // Each dot pulses between 30% and 100% of its size, a third of a period after the one
            // before it.
            double phase = ((now + i * PERIOD / 3) % PERIOD) / (double) PERIOD;
            float scale = 0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * phase));
            canvas.drawCircle(start + i * 2 * maxRadius * 1.1f, cy, maxRadius * scale, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(FRAME);
        }
    }
}
