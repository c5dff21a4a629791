package com.sylania.views;

import android.view.View.MeasureSpec;

/**
 * Works out a view size with a fixed width / height ratio from the measure specs a parent gives.
 */
public class AspectRatioMeasurer {
    private final double aspectRatio;
    private int measuredWidth;
    private int measuredHeight;

    public AspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
            measuredHeight = heightSize;
        } else if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
            measuredHeight = (int) Math.min(heightSize, widthSize / aspectRatio);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
            measuredWidth = (int) Math.min(widthSize, heightSize * aspectRatio);
        } else if (widthSize > heightSize * aspectRatio) {
            measuredHeight = heightSize;
            measuredWidth = (int) (heightSize * aspectRatio);
        } else {
            measuredWidth = widthSize;
            measuredHeight = (int) (widthSize / aspectRatio);
        }
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
