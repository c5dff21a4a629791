/*
 * A radio button that hides its standard button and draws the drawable from its button attribute
 * itself, centered, shrunk to fit and multiplied by the text color when checked.
 */
package com.sylania.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.sylania.temptraq.R;

public class SegmentedRadioImageButton extends RadioButton {

	Drawable icon;

	public SegmentedRadioImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);
		// The icon is rebuilt from the mutated drawable's constant state so its state and color
		// filter are set for this view.
		icon = array.getDrawable(R.styleable.CompoundButton_android_button).mutate().getConstantState().newDrawable();

		// Prevent default from being drawn
		setButtonDrawable(android.R.color.transparent);

		array.recycle();
	}

	/**
	 * Clearing first lets an unchecked button show the icon's own colors.
	 */
	public void updateColorFilter(boolean checked) {
		if (icon == null) return;
		icon.clearColorFilter();
		if (checked) {
			icon.setColorFilter(getCurrentTextColor(), PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (icon == null) return;

		icon.setState(getDrawableState());

		int width = icon.getIntrinsicWidth();
		int height = icon.getIntrinsicHeight();

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		float scale = 1.0f;
		// Icons are only shrunk: a 96x48 icon in a 48x48 view gets scale 0.5 and is drawn 48x24 at
		// left 0 and top 12.
		if (width > viewWidth || height > viewHeight) {
			float scaleH = viewWidth / (float) width;
			float scaleV = viewHeight / (float) height;
			scale = Math.min(scaleH, scaleV);
		}

		int left = (int) (0.5f + (viewWidth - width * scale) * 0.5f);
		int top = (int) (0.5f + (viewHeight - height * scale) * 0.5f);

		icon.setBounds(left, top, (int) (left + width * scale), (int) (top + height * scale));

		updateColorFilter(isChecked());

		icon.draw(canvas);
	}
}
