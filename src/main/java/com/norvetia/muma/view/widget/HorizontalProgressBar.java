/*
 * Draws a thin horizontal progress line with a round knob at the current position, as a custom
 * View. Callers set maxValue directly and push progress through refreshValue, which redraws.
 * onDraw paints a white full-length line, a blue line up to the progress fraction, and a blue
 * circle at that point.
 */
package com.norvetia.muma.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressBar extends View {

    public Paint bgPaint;//进度条背景
    public Paint pastPoint;//已经过的时间
    /**
     * Radius of the progress knob in pixels, which is also taken off the drawable line length.
     */
    public int redius;

    public int width = 0;
    public float curValue = 0;
    public float maxValue = 0;

    public HorizontalProgressBar(Context context) {
        super(context);
        init(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Storing the value is not enough; invalidate schedules onDraw so the new position shows.
     */
    public void refreshValue(Float value) {
        this.curValue = value;
        invalidate();
    }

    void init(Context context) {
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#ffffff"));//白色
        bgPaint.setStrokeWidth(4);

        pastPoint = new Paint();
        pastPoint.setColor(Color.parseColor("#97dfea"));//蓝色
        pastPoint.setStrokeWidth(4);

        redius = 10;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The line length is computed once, on the first draw, and then reused, so later size
        // changes keep the first width.
        if (width == 0) {
            // Subtracting the radius keeps the knob inside the right edge at full progress.
            width = getMeasuredWidth() - redius;
        }
        // Shifting the height right by one halves it, so the line sits on the vertical centre.
        canvas.drawLine(0, getMeasuredHeight() >> 1, width, getMeasuredHeight() >> 1, bgPaint);
        // The end point is the drawn width scaled by curValue/maxValue; for example, a width of
        // 300 with 30 of 60 done ends at 150.
        canvas.drawLine(0, getMeasuredHeight() >> 1, width * (curValue / maxValue), getMeasuredHeight() >> 1, pastPoint);
        canvas.drawCircle(width * (curValue / maxValue), getMeasuredHeight() >> 1, redius, pastPoint);

        super.onDraw(canvas);
    }
}
