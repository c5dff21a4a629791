/*
 * Turns the radio buttons inside this group into one joined segmented control. updateButtons picks
 * shapes by position (left, middle, right, or a standalone shape for a single child), and
 * styleButton gives each button a text color list and a tinted checked or unchecked background.
 * Styling runs after inflation and after each color setter. Every child must be a Button and every
 * shape resource a GradientDrawable, since both are cast.
 */
package com.sylania.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.sylania.temptraq.R;

public class SegmentedGroup extends RadioGroup {

    private int tintColor;
    private int checkedTextColor = Color.WHITE;

    /**
     * One density-independent pixel in pixels, used both as the unchecked border width and as the
     * overlap between neighboring buttons.
     */
    private int strokeWidth;
    private Resources resources;


    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = getResources();
        tintColor = resources.getColor(R.color.radio_button_selected_color);
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are only attached once inflation finishes, so styling earlier would find none.
        updateButtons();
    }

    public void setColors(int tintColor, int checkedTextColor) {
        this.tintColor = tintColor;
        this.checkedTextColor = checkedTextColor;
        updateButtons();
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        updateButtons();
    }

    private void styleButton(View view, int checkedDrawable, int uncheckedDrawable) {
        // ColorStateList takes the first matching row, so a pressed button is gray whether or not
        // it is checked.
        int [][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},  // pressed
                new int[] {-android.R.attr.state_pressed, -android.R.attr.state_checked},  // unchecked
                new int[] {-android.R.attr.state_pressed, android.R.attr.state_checked},  // checked
        };

        int[] colors = new int[] {
                Color.GRAY,
                tintColor,
                checkedTextColor
        };

        Button button = (Button) view;
        ColorStateList colorStateList = new ColorStateList(states, colors);
        button.setTextColor(colorStateList);

        // mutate keeps the color changes below from reaching other users of the same drawable
        // resource.
        Drawable checked = resources.getDrawable(checkedDrawable).mutate();
        Drawable unchecked = resources.getDrawable(uncheckedDrawable).mutate();

        ((GradientDrawable) checked).setColor(tintColor);
        ((GradientDrawable) unchecked).setStroke(strokeWidth, tintColor);

        // Checked shows the filled tint shape; unchecked shows only a tint-colored border.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {-android.R.attr.state_checked }, unchecked);
        background.addState(new int[] {android.R.attr.state_checked }, checked);

        view.setBackground(background);
    }

    public void updateButtons() {
        int count = super.getChildCount();

        // With three children, index 0 gets the left shapes, 1 the middle and 2 the right; with
        // two, the loop is skipped.
        if(count > 1) {
            View view = getChildAt(0);
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            // Fresh params keep only width, height and weight, so other margins set on the child
            // are dropped.
            LayoutParams params2 = new LayoutParams(params.width, params.height, params.weight);
            // A right margin of minus strokeWidth, such as -2 pixels at density 2, lays each
            // border over its neighbor's so the seam is one stroke wide; the last child gets none.
            params2.setMargins(0, 0, -strokeWidth, 0 );
            view.setLayoutParams(params2);

            styleButton(getChildAt(0), R.drawable.radio_checked_left, R.drawable.radio_unchecked_left);

            for (int i = 1; i < count - 1; i++) {

                styleButton(getChildAt(i),  R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle);
                view = getChildAt(i);
                params = (LayoutParams) view.getLayoutParams();
                params2 = new LayoutParams(params.width, params.height, params.weight);
                params2.setMargins(0, 0, -strokeWidth, 0 );
                view.setLayoutParams(params2);
            }

            int index = count - 1;
            styleButton(getChildAt(index),  R.drawable.radio_checked_right, R.drawable.radio_unchecked_right);

        } else if (count == 1) {
            styleButton(getChildAt(0),  R.drawable.radio_checked_default, R.drawable.radio_unchecked_default);
        }
    }

}
