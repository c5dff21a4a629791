package com.sylania.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sylania.temptraq.R;

/**
 * Adds up to three lines of text inside the wheel. When there is no middle line, a horizontal rule
 * is drawn across the center instead.
 */
public class TextProgressWheel extends ProgressWheel {

	private Paint interiorPaint = new Paint();

	private int interiorTextSize = 64;

	private int interiorColor = Color.WHITE;

	private String topText;
	private String middleText;
	private String bottomText;

	private String interiorTextArray[] = {};

	public TextProgressWheel(Context context, AttributeSet attrs) {
		// The superclass constructor runs ProgressWheel's private readAttributes. The one below is
		// this class's own, read from a separate styleable.
		super(context, attrs);

		// handle all attributes associated with our wheel XML
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextProgressWheel);

		// reads and recycles the attributes
		readAttributes(attributes);

		// Set up the paints for the elements
		initPaints();
	}

	private void readAttributes(TypedArray array) {
		if (array.hasValue(R.styleable.TextProgressWheel_interiorTextSize)) {
			setInteriorTextSize((int) array.getDimension(R.styleable.TextProgressWheel_interiorTextSize, interiorTextSize));
		}
		if (array.hasValue(R.styleable.TextProgressWheel_interiorColor)) {
			// setTextColor is overridden here and sets the interior color. The label above the
			// wheel keeps ProgressWheel's textColor.
			setTextColor(array.getColor(R.styleable.TextProgressWheel_interiorColor, interiorColor));
		}
		if (array.hasValue(R.styleable.TextProgressWheel_interiorText)) {
			setInteriorText(array.getString(R.styleable.TextProgressWheel_interiorText));
		}
		// Attributes are read before initPaints so the XML size and color reach interiorPaint.
		array.recycle();
	}

	/**
	 * Gets the bottom text possibly from text split with newline character
	 *
	 * @return String bottom line
	 */
	private String getBottomText() {
		return bottomText;
	}

	/**
	 * Gets the interior text split by lines as an array
	 *
	 * @return the lines of the interior text
	 */
	private String[] getInteriorTextArray() {
		return interiorTextArray;
	}

	/**
	 * Gets the middle text possibly from text split with newline character
	 *
	 * @return String center line
	 */
	private String getMiddleText() {
		return middleText;
	}

	/**
	 * Gets the top text possibly from text split with newline character
	 *
	 * @return String top line
	 */
	private String getTopText() {
		return topText;
	}

	/**
	 * Sets the bottom text. This may be added to from the text split along newline.
	 *
	 * @param text the string to set below the center
	 */
	private void setBottomText(String text) {
		this.bottomText = text;
	}

	/**
	 * Sets the center text. This may be added to from the text split along newline.
	 *
	 * @param text the string to set below the top
	 */
	private void setMiddleText(String text) {
		this.middleText = text;
	}

	/**
	 * Sets the top text. This may be added to from the text split along newline.
	 *
	 * @param text the string to set above the center
	 */
	private void setTopText(String text) {
		this.topText = text;
	}

	@Override
	protected void initPaints() {
		super.initPaints();
		interiorPaint.setColor(interiorColor);
		interiorPaint.setStyle(Paint.Style.FILL);
		interiorPaint.setTextAlign(Paint.Align.CENTER);
		interiorPaint.setAntiAlias(true);

		interiorPaint.setTextSize(interiorTextSize);

		interiorPaint.setStrokeWidth(8);
	}

	/**
	 * Returns the current text in the middle of the progress wheel
	 *
	 * @return Returns the current text in the middle of the progress wheel
	 */
	public String getInteriorText() {
		return TextUtils.join("\n", interiorTextArray);
	}

	/**
	 * Returns the current size of the text in pixels.
	 *
	 * @return the pixel size of the text in the center of the wheel.
	 */
	public int getInteriorTextSize() {
		return interiorTextSize;
	}

	/**
	 * Returns the current color of the text in the middle of the progress wheel
	 * in int format.
	 *
	 * @return the color of text in the middle of the progress wheel
	 */
	@Override
	public int getTextColor() {
		return interiorColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		double offSet = 1.1;

		int spacing = (int) (barWidth * offSet);

		float centerTextHeight = (interiorPaint.descent() - interiorPaint.ascent());
        // This is the baseline offset that centers a line vertically on a y value. With ascent -48
        // and descent 12 the height is 60, giving an offset of 30 - 12 = 18.
        float bottomLineHeight = centerTextHeight/2 - interiorPaint.descent();


        float centerMiddleHeight = 0;

        if(getMiddleText() != null){
			canvas.drawText(getMiddleText(), wheelRect.centerX(), wheelRect.centerY() + bottomLineHeight, interiorPaint);
			// When a middle line exists, the top and bottom lines move a further quarter line
			// outward.
			centerMiddleHeight = centerTextHeight / 4;


        } else {
            // The rule stops 1.1 bar widths short of each side. A 20px bar gives a 22px inset.
            canvas.drawLine(wheelRect.left + spacing, wheelRect.centerY(), wheelRect.right - spacing, wheelRect.centerY(), interiorPaint);
        }

        if(getTopText() != null) {
            canvas.drawText(getTopText(), wheelRect.centerX(), wheelRect.centerY() - bottomLineHeight - centerMiddleHeight, interiorPaint);
        }

        if(getBottomText() != null) {
            // The bottom line's baseline sits one full line height below center.
            canvas.drawText(getBottomText(), wheelRect.centerX(), wheelRect.centerY() + centerTextHeight + centerMiddleHeight, interiorPaint);
        }
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Sets the text in the center of the progress wheel and splits the string
	 * along the newlines ("\n"). Up to three lines are shown; text with more
	 * lines leaves the shown lines unchanged.
	 *
	 * This method also sets the top, middle, and bottom text appropriately from
	 * the text. Works fine with single line of text.
	 *
	 * @param text the string to set in the middle of the progress wheel.
	 */
	public void setInteriorText(String text) {
		// "a\nb" sets top to a and bottom to b, leaves no middle line and draws the rule. A single
		// line goes to the bottom slot, below the rule. Empty text splits into an empty array and
		// falls to the default branch.
		interiorTextArray = TextUtils.split(text, "\n");
		int textLength = interiorTextArray.length;

		switch (textLength) {
			case 3:
				setTopText(interiorTextArray[0]);
				setMiddleText(interiorTextArray[1]);
				setBottomText(interiorTextArray[2]);
				break;
			case 2:
				setTopText(interiorTextArray[0]);
				setMiddleText(null);
				setBottomText(interiorTextArray[1]);
				break;
			case 1:
				setTopText(null);
				setMiddleText(null);
				setBottomText(interiorTextArray[0]);
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the size of the text of the progress wheel in pixels.
	 *
	 * @param interiorTextSize the size of the text in the center of the wheel measured in
	 *                         pixels
	 */
	public void setInteriorTextSize(int interiorTextSize) {
		// This reaches interiorPaint only when initPaints runs again.
		this.interiorTextSize = interiorTextSize;
	}

	/**
	 * Sets the text color of the center text of the wheel.
	 *
	 * @param textColor the color of the center text
	 */
	@Override
	public void setTextColor(int textColor) {
		this.interiorColor = textColor;
	}

}
