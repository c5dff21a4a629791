package com.sylania.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical temperature scale from min (bottom) to max (top): the two band limits as lines, the
 * alert temperature marked with an icon, and the current value as a dot in its band colour. A
 * value of 0 (no reading) draws no dot.
 */
public class VerticalIndicator extends View {
    private double value;
    private float min = 0;
    private float max = 1;
    private double upper;
    private double lower;
    private double alert;
    private Drawable icon;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        limitPaint.setColor(Color.DKGRAY);
        limitPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setValues(double value, float min, float max, double upper, double lower, double alert,
                          int color, int iconRes) {
        this.value = value;
        this.min = min;
        this.max = max;
        this.upper = upper;
        this.lower = lower;
        this.alert = alert;
        valuePaint.setColor(color);
        icon = iconRes != 0 ? getResources().getDrawable(iconRes) : null;
        invalidate();
    }

    /** The y of a temperature, clamped to the scale. */
    private float yOf(double temperature) {
        double clamped = Math.max(min, Math.min(max, temperature));
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return top + (float) ((max - clamped) / (max - min)) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (max <= min) {
            return;
        }
        float centerX = getWidth() / 3f;
        float half = getWidth() / 12f;
        canvas.drawRect(centerX - half, yOf(max), centerX + half, yOf(min), trackPaint);
        canvas.drawLine(centerX - 2 * half, yOf(upper), centerX + 2 * half, yOf(upper), limitPaint);
        canvas.drawLine(centerX - 2 * half, yOf(lower), centerX + 2 * half, yOf(lower), limitPaint);
        if (icon != null) {
            int size = (int) (4 * half);
            int left = (int) (centerX + 3 * half);
            int top = (int) yOf(alert) - size / 2;
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(canvas);
        }
        if (value > 0) {
            canvas.drawCircle(centerX, yOf(value), 2 * half, valuePaint);
        }
    }
}
