package com.sylania.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.sylania.temptraq.R;

/**
 * Circular progress view drawn as a rim, a bar arc, an indicator line, a text label above the
 * wheel and an inner contour. When spinning, a fixed 60-degree arc advances around the rim.
 * Otherwise the arc sweeps progress degrees clockwise from 12 o'clock.
 */
public class ProgressWheel extends View {
    /**
     * A 1.0 ratio makes the measurer report a square size.
     */
    private AspectRatioMeasurer aspectRatio = new AspectRatioMeasurer(1.0);
    final float density;
    private int height;
    private int width;
    private int centerX;
    private int circleRadius;
    // sweep angle for our progress
    private int spinSweep;
    protected int barWidth;
    private int textSize;
    private float maxDiameter;
    // inner rim inset amount
    private int rimInset;
    protected int paddingTop;
    protected int paddingBottom;
    protected int paddingLeft;
    protected int paddingRight;
    // borders around our components
    private int contourColor;
    // background of wheel
    private int rimColor;
    // progress bar color
    private int barColor;
    // circle around wheel in center
    private int circleColor;
    // color for our text
    private int textColor;
    // paint for our progress indicator
    private Paint indicatorPaint;
    // paint for our progress bar
    private Paint barPaint;
    // paint for our rim
    private Paint rimPaint;
    // paint for our circle
    private Paint circlePaint;
    // paint for our in text
    private Paint textPaint;
    // paint for our contour around all elements
    private Paint contourPaint;
    // paint to debug whats being drawn
    private Paint debugPaint;
    // the "size" of our wheel
    protected RectF outerRect;
    // rectangle for our wheel
    protected RectF wheelRect;
    // the inner square inside wheel
    protected RectF innerRect;
    // amount to advance the spinner on each update
    private int spinSpeed;
    // how long between each update
    private int delayMillis;

    // timer handled used for our spinner
    @SuppressLint("HandlerLeak")
    private Handler spinHandler = new Handler() {
        // Each message forces a redraw. While spinning is true the handler reposts itself, so a
        // single message keeps the animation going until spinning turns false.
        @Override
        public void handleMessage(Message msg) {
            invalidate();

            // if we are spinning, increase our progress and
            // prepare to rotate the progress again
            // in <delayMillis> milliseconds
            if (spinning) {
                // progress stays in 0..360. With spinSpeed 2, 358 becomes 360 and is kept, then
                // 362 wraps to 0. With delayMillis 0, frames are queued back to back.
                progress += spinSpeed;
                // if progress gets to 360, reset to 0
                if (progress > 360) {
                    progress = 0;
                }
                spinHandler.sendEmptyMessageDelayed(0, delayMillis);
            }
        }
    };

    // used for progress bar
    int progress;
    // Used for spinning functionality. Intial always false
    boolean spinning;
    // display text
    private String text;

    /**
     * Instantiates a new progress wheel.
     *
     * @param context the context for the wheel, used to detrimine resources to display
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Density must be set before readAttributes, which derives textSize from it.
        this.density = getResources().getDisplayMetrics().density;
        this.height = 0;
        this.width = 0;
        this.centerX = 100;
        this.circleRadius = 80;
        // sweep angle for our progress
        this.spinSweep = 60;
        this.barWidth = 20;
        // readAttributes always overwrites this with 16dp.
        this.textSize = 20;
        this.maxDiameter = 1000;
        // inner rim inset amount
        this.rimInset = 40;
        this.paddingTop = 5;
        this.paddingBottom = 5;
        this.paddingLeft = 5;
        this.paddingRight = 5;
        // borders around our components
        this.contourColor = 0xaa000000;
        // background of wheel
        this.rimColor = 0xaa000000;
        // progress bar color
        this.barColor = 0xaa000000;
        // circle around wheel in center
        this.circleColor = 0x00000000;
        // color for our text
        this.textColor = 0xff000000;
        // paint for our progress indicator
        this.indicatorPaint = new Paint();
        // paint for our progress bar
        this.barPaint = new Paint();
        // paint for our rim
        this.rimPaint = new Paint();
        // paint for our circle
        this.circlePaint = new Paint();
        // paint for our in text
        this.textPaint = new Paint();
        // paint for our contour around all elements
        this.contourPaint = new Paint();
        // paint to debug whats being drawn
        this.debugPaint = new Paint();
        // the "size" of our wheel
        this.outerRect = new RectF();
        // rectangle for our wheel
        this.wheelRect = new RectF();
        // the inner square inside wheel
        this.innerRect = new RectF();
        // amount to advance the spinner on each update
        this.spinSpeed = 2;
        // how long between each update
        this.delayMillis = 0;

        this.progress = 0;
        // Used for spinning functionality. Intial always false
        this.spinning = false;
        // display text
        this.text = "";

        // handle all attributes associated with our wheel XML
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
        // All defaults above are assigned first because readAttributes uses them as fallbacks for
        // missing XML attributes.
        readAttributes(attributes);
    }

    private void readAttributes(TypedArray array) {
        // sets the bar width
        barWidth = (int) array.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);

        ///misc attributes
        // sets the spinning speed of the wheel (bigger is faster)
        spinSpeed = (int) array.getDimension(R.styleable.ProgressWheel_spinSpeed, spinSpeed);
        // sets the wait time between spins
        delayMillis = array.getInteger(R.styleable.ProgressWheel_delayMillis, delayMillis);
        // sanity checks
        if (delayMillis < 0) {
            delayMillis = 0;
        }

        ///Colors
        // sets the wheel border color (contour)
        contourColor = array.getColor(R.styleable.ProgressWheel_contourColor, barColor);
        // sets the borders and subborders of the wheel
        rimColor = array.getColor(R.styleable.ProgressWheel_rimColor, barColor);
        // sets the bar inprogress color
        barColor = array.getColor(R.styleable.ProgressWheel_barColor, barColor);
        // get size of progress wheel text
        textSize = (int) (16 * density);
        // get color of progress wheel text
        textColor = array.getColor(R.styleable.ProgressWheel_textColor, textColor);
        // sets the max diameter for our wheel
        maxDiameter = array.getDimension(R.styleable.ProgressWheel_maxDiameter, maxDiameter);

        // sets the text shown above the wheel
        if (array.hasValue(R.styleable.ProgressWheel_text)) {
            setText(array.getString(R.styleable.ProgressWheel_text));
        }
        // sets the circle color (used if we're on a background color)
        circleColor = array.getColor(R.styleable.ProgressWheel_circleColor, circleColor);

        // sets the inner rim dimension (used to determine inner rectangle)
        rimInset = array.getInteger(R.styleable.ProgressWheel_rimInset, rimInset);

        // The TypedArray must not be touched after recycle.
        array.recycle();
    }

    // sets up the bounds of our wheels rectangles
    private void calculateBounds() {
        // The smaller side defines a square, and the surplus of the longer side is split evenly
        // between both sides. For width 300 and height 200, widthDiff is 100, so 50 is added to
        // the left and right padding.
        int lesser = Math.min(width, height);
        int widthDiff = width - lesser;
        int heightDiff = height - lesser;
        paddingTop = getPaddingTop() + (heightDiff / 2);
        paddingBottom = getPaddingBottom() + (heightDiff / 2);
        paddingLeft = getPaddingLeft() + (widthDiff / 2);
        paddingRight = getPaddingRight() + (widthDiff / 2);

        int viewWidth = getWidth() - paddingLeft - paddingRight;
        int viewHeight = getHeight() - paddingTop - paddingBottom;
        outerRect = new RectF(paddingLeft, paddingTop, viewWidth + paddingLeft,
                viewHeight + paddingTop);
        // The wheel is pushed down by the bottom padding plus 5dp, leaving room above it for the
        // label and indicator. With padding 5, rimInset 40, density 2 and height 300, top is 60
        // and bottom is 270.
        wheelRect = new RectF(paddingLeft + rimInset, paddingTop + rimInset + paddingBottom + (5.0f * density), viewWidth
                + paddingLeft - rimInset, getHeight() - rimInset + (5.0f * density));
        // Strokes are centered on their path. Insetting by half of barWidth therefore makes this
        // rect trace the inner edge of the rim and bar.
        innerRect = new RectF(wheelRect.left + barWidth / 2.0f, wheelRect.top
                + barWidth / 2.0f, wheelRect.right -
                barWidth / 2.0f, wheelRect.bottom - barWidth / 2.0f);

        // center of wheel
        centerX = ((getWidth() - paddingRight) - barWidth) / 2;
        // radius of wheel, adjusted for bar width so entire wheel fits
        circleRadius = centerX - barWidth + 1;
    }

    // Sets up the paints for our wheel
    protected void initPaints() {
        // Copies the current colors, bar width and text size into the paints. Setters that only
        // change fields reach the drawing the next time this runs, which happens in onSizeChanged
        // or setCircleColor.
        debugPaint.setColor(Color.RED);
        debugPaint.setAntiAlias(true);
        debugPaint.setStyle(Style.STROKE);
        debugPaint.setStrokeWidth(2f);

        indicatorPaint.setColor(barColor);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Style.STROKE);
        indicatorPaint.setStrokeWidth(4f);

        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Style.STROKE);
        // The rim and bar share barWidth, so the bar exactly covers the rim where drawn.
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        textPaint.setStrokeWidth(8);

        contourPaint.setColor(contourColor);
        contourPaint.setAntiAlias(true);
        contourPaint.setStyle(Style.STROKE);
        contourPaint.setStrokeWidth(4f);
    }

    /**
     * Gets the progress bar color
     *
     * @return the current progress bar color.
     */
    public int getBarColor() {
        return this.barColor;
    }

    /**
     * Gets the width of the progress wheels progress bar
     *
     * @return the width in pixels of the bar
     */
    public int getBarWidth() {
        return this.barWidth;
    }

    /**
     * Get the center color of the progress wheel
     *
     * @return the center color. Defaults to transparent (0x00000000)
     */
    public int getCircleColor() {
        return this.circleColor;
    }

    /**
     * Gets the radius of the circle that makes up the interior of the progress
     * wheel
     *
     * @return the current radius of the progress wheels center in pixels
     */
    public int getCircleRadius() {
        return this.circleRadius;
    }

    /**
     * Gets the wait time between each increment of the progress wheels spin
     *
     * @return the wait time in milliseconds between each animation frame of the
     * spinning progress wheel.
     */
    public int getDelayMillis() {
        return this.delayMillis;
    }

    /**
     * Returns the amount of padding on the bottom of the progress wheel
     *
     * @return the number of pixels of padding on the bottom of the wheel
     */
    @Override
    public int getPaddingBottom() {
        // These padding getters override View's and return this class's own fields. The fields
        // start at 5 and are changed by calculateBounds and the setters, so onMeasure and
        // calculateBounds see these values, not the view's XML padding.
        return this.paddingBottom;
    }

    /**
     * Returns the amount of padding on the left side of the progress wheel
     *
     * @return the number of pixels of padding on the left of the wheel
     */
    @Override
    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    /**
     * Returns the amount of padding on the right of the progress wheel
     *
     * @return the number of pixels of padding on the right of the wheel
     */
    @Override
    public int getPaddingRight() {
        return this.paddingRight;
    }

    /**
     * Returns the amount of padding on the top of the progress wheel
     *
     * @return the number of pixels of padding on the top of the wheel
     */
    @Override
    public int getPaddingTop() {
        return this.paddingTop;
    }

    /**
     * Gets the amount the progress wheel advances on each increment of the spin.
     *
     * @return the current spin increment
     * @see #getDelayMillis()
     */
    public int getSpinSpeed() {
        return this.spinSpeed;
    }

    /**
     * Gets the text color displayed in the center of the wheel.
     *
     * @return the current text color in the center of the progress wheel.
     */
    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Returns the current size of the text in pixels.
     *
     * @return the pixel size of the text in the center of the wheel.
     */
    public int getTextSize() {
        return this.textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Start 360 and sweep 360 give a full oval. With FILL this paints the center disc, which
        // is invisible under the default transparent circleColor.
        canvas.drawArc(wheelRect, 360, 360, false, circlePaint);

        // draw outer rim
        canvas.drawArc(wheelRect, 0, 360, false, rimPaint);

        // Canvas angles run clockwise from 3 o'clock, so subtracting 90 puts progress 0 at 12
        // o'clock.
        if (spinning) {
            // draw progress bar
            canvas.drawArc(wheelRect, progress - 90, spinSweep, false, barPaint);

        } else {
            // draw progress bar
            canvas.drawArc(wheelRect, -90, progress, false, barPaint);
        }

        // draw inner line
        canvas.drawLine(wheelRect.centerX(), wheelRect.top + barWidth / 2, wheelRect.centerX(), outerRect.top + paddingTop, indicatorPaint);

        int h = getHeight();
        // The label baseline sits h / 35 + 5 pixels above the wheel. For a height of 350 that is
        // 15px.
        int coef = h / 35;

        // Set the text in the progress bar
        canvas.drawText(text, wheelRect.centerX() + 5, wheelRect.top - coef - 5, textPaint);

        // draw contour for inner line
        canvas.drawArc(innerRect, 0, 360, false, contourPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure only satisfies the framework here. The setMeasuredDimension call below
        // decides the final size.
        aspectRatio.measure(widthMeasureSpec, heightMeasureSpec);

        int width = aspectRatio.getMeasuredWidth();
        int height = aspectRatio.getMeasuredHeight();


        width = width - getPaddingLeft() - getPaddingRight();
        height = height - getPaddingTop() - getPaddingBottom();

        // The size is the smaller content side, capped at maxDiameter. A 400x600 view with padding
        // 5 measures to 400x400.
        int desired = Math.min(width > height ? height : width, (int) maxDiameter);
        width = desired + getPaddingLeft() + getPaddingRight();
        height = desired + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Bar width must be updated before calculateBounds, which insets by it, and before
        // initPaints, which uses it as the stroke width. A 400px-wide view gets a bar width of 20.
        setBarWidth(w / 20);

        // layout rectangles
        calculateBounds();

        // Set up paints and colors
        initPaints();

        invalidate();

    }

    /**
     * Sets the progress bar color
     *
     * @param barColor the bar color
     * @see #getBarColor()
     * @see #setBarColor(int)
     */
    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    /**
     * Sets the width of the progress bar
     *
     * @param barWidth the width of the progress bar in pixels
     * @see #getBarWidth()
     * @see #setBarWidth(int)
     */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Sets the center color of the progress wheel
     *
     * @param circleColor the circle color
     * @see #getCircleColor()
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        initPaints();
    }

    /**
     * Sets the radius of the center of the progress wheel
     *
     * @param circleRadius the radius of the inner circle
     * @see #getCircleRadius()
     * @see #setCircleRadius(int)
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    /**
     * Sets the wait time between each increment of the progress wheels spin
     *
     * @param delayMillis the wait time in milliseconds between each animation frame of the
     *                    spinning progress wheel.
     */
    public void setDelayMillis(int delayMillis) {
        // This takes effect on the next reschedule of the spin loop.
        this.delayMillis = delayMillis;
    }

    /**
     * Sets the padding of the bottom of the progress wheel
     *
     * @param paddingBottom the number of pixels to pad the bottom of the progress wheel by
     * @see #getPaddingBottom()
     */
    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    /**
     * Sets the padding of the left side of the progress wheel
     *
     * @param paddingLeft the number of pixels to pad the left of the progress wheel by
     * @see #getPaddingLeft()
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    /**
     * Sets the padding of the right side of the progress wheel
     *
     * @param paddingRight the number of pixels to pad the right of the progress wheel by
     * @see #getPaddingRight()
     */
    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * Sets the padding of the top of the progress wheel
     *
     * @param paddingTop the number of pixels to pad the top of the progress wheel by
     * @see #getPaddingTop()
     */
    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * Sets the current progress position for the progress wheel
     *
     * @param progress how much of the progress wheel to fill
     */
    public void setProgress(int progress) {
        // Don't allow spinner to run if we are updating the progress
        spinning = false;
        this.progress = progress;
        // Posting a message rather than calling invalidate directly routes the redraw through the
        // handler's thread. Since spinning is now false, the handler does not reschedule itself.
        // progress is a sweep in degrees, so 180 fills half the wheel.
        spinHandler.sendEmptyMessage(0);
    }

    /**
     * Sets the amount the progress wheel advances on each increment in the spin.
     *
     * @param speed the amount added to the progress on each increment.
     * @see #setDelayMillis(int)
     * @see #getSpinSpeed()
     * @see #setSpinSpeed(int)
     */
    public void setSpinSpeed(int speed) {
        this.spinSpeed = speed;
    }

    /**
     * Manually set the text shown by the progress wheel.
     *
     * @param text the string to set in the center of the progress wheel.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the text color of the center text of the wheel.
     *
     * @param textColor the color of the center text
     * @see #getTextColor()
     * @see #setTextColor(int)
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Sets the size of the text of the progress wheel in pixels.
     *
     * @param textSize the size of the text in the center of the wheel measured in
     *                 pixels
     * @see #getTextSize()
     * @see #setTextSize(int)
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
