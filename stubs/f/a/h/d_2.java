/*
 * Stand-in for the chart library's renderer of a whole x/y chart: axes, ranges, labels, margins,
 * pan and zoom (class name as the app's code calls it). The charting library is not served by
 * any registry; only the options the plain chart view of f.a.b_2 draws have an effect.
 */
package f.a.h;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class d_2 {
    private final List<e_2> renderers = new ArrayList<>();
    private String title = "";
    private float labelsTextSize = 10;
    /** Top, left, bottom and right margins in pixels around the plot area. */
    private int[] margins = {20, 40, 40, 20};
    private boolean applyBackground;
    private int backgroundColor = Color.BLACK;
    private boolean showAxes = true;
    private int axesColor = Color.LTGRAY;
    private boolean showLabels = true;
    private int labelsColor = Color.LTGRAY;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private float yLabelsPadding;
    private float yLabelsVerticalPadding;
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private final Map<Double, String> yTextLabels = new TreeMap<>();
    /** Visible x min, x max, y min, y max. */
    private final double[] range = {0, 10, 0, 10};
    private double[] panLimits;
    private double[] zoomLimits;
    private boolean xMovable = true;
    private boolean yMovable = true;
    private double barSpacing;

    /** Adds the renderer of the next series. */
    public void a(e_2 renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public e_2 getSeriesRenderer(int index) {
        return renderers.get(index);
    }

    /** Sets the chart title, drawn above the plot when not empty. */
    public void L(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Sets the text size of the title and the labels. */
    public void P(float size) {
        labelsTextSize = size;
    }

    /** Returns the text size of the title and the labels. */
    public float g() {
        return labelsTextSize;
    }

    /** Returns the margins (top, left, bottom, right); change them and hand them to Q. */
    public int[] j() {
        return margins;
    }

    /** Sets the margins (top, left, bottom, right) in pixels. */
    public void Q(int[] margins) {
        this.margins = margins;
    }

    /** Sets whether the background colour is painted. */
    public void T(boolean apply) {
        applyBackground = apply;
    }

    /** Sets the background colour. */
    public void j1(int color) {
        backgroundColor = color;
    }

    /** Returns the background colour to paint, or 0 (transparent) when none is applied. */
    public int getBackgroundColor() {
        return applyBackground ? backgroundColor : Color.TRANSPARENT;
    }

    /** Sets whether the axis lines are drawn. */
    public void W(boolean show) {
        showAxes = show;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    /** Sets the colour of the axis lines. */
    public void J(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    /** Sets whether the labels are drawn. */
    public void U(boolean show) {
        showLabels = show;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    /** Sets the colour of the labels and the title. */
    public void O(int color) {
        labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    /** Sets how each x label lies against its x position. */
    public void s1(Paint.Align align) {
        xLabelsAlign = align;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    /** Sets how each y label lies against its anchor left of the y axis. */
    public void y1(Paint.Align align) {
        yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    /** Sets the gap in pixels between the y axis and the anchor of the y labels. */
    public void A1(float padding) {
        yLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    /** Sets how far in pixels each y label's baseline is raised above its y position. */
    public void B1(float padding) {
        yLabelsVerticalPadding = padding;
    }

    public float getYLabelsVerticalPadding() {
        return yLabelsVerticalPadding;
    }

    /** Adds a text label at x (replacing one at the same x). */
    public void Z(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** Removes all x text labels. */
    public void c0() {
        xTextLabels.clear();
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    /** Adds a text label at y (replacing one at the same y). */
    public void a0(double y, String text) {
        yTextLabels.put(y, text);
    }

    /** Removes all y text labels. */
    public void d0() {
        yTextLabels.clear();
    }

    public Map<Double, String> getYTextLabels() {
        return yTextLabels;
    }

    /** Sets the smallest visible x. */
    public void p1(double x) {
        range[0] = x;
    }

    /** Sets the largest visible x. */
    public void n1(double x) {
        range[1] = x;
    }

    /** Sets the smallest visible y. */
    public void v1(double y) {
        range[2] = y;
    }

    /** Sets the largest visible y. */
    public void t1(double y) {
        range[3] = y;
    }

    /** Sets the visible range: x min, x max, y min, y max. */
    public void k1(double[] range) {
        System.arraycopy(range, 0, this.range, 0, 4);
    }

    /** Returns the smallest visible x, which follows pans and zooms. */
    public double s0() {
        return range[0];
    }

    /** Returns the largest visible x, which follows pans and zooms. */
    public double q0() {
        return range[1];
    }

    public double getYAxisMin() {
        return range[2];
    }

    public double getYAxisMax() {
        return range[3];
    }

    /** Sets the bounds (x min, x max, y min, y max) that a pan cannot leave. */
    public void h1(double[] limits) {
        panLimits = limits;
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    /** Sets the bounds (x min, x max, y min, y max) that a zoom cannot leave. */
    public void E1(double[] limits) {
        zoomLimits = limits;
    }

    public double[] getZoomLimits() {
        return zoomLimits;
    }

    /** Sets along which axes pans and zooms move the visible range. */
    public void C1(boolean x, boolean y) {
        xMovable = x;
        yMovable = y;
    }

    public boolean isXMovable() {
        return xMovable;
    }

    public boolean isYMovable() {
        return yMovable;
    }

    /** Sets the part of each bar's slot (0 to 1) left empty between bars. */
    public void f1(double spacing) {
        barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    // Options the caller sets whose use it does not show and that the plain chart view does not
    // draw: accepted and ignored.

    /** Number of automatic numeric x labels; the stand-in draws the text labels only. */
    public void r1(int count) {
    }

    /** Number of automatic numeric y labels; the stand-in draws the text labels only. */
    public void x1(int count) {
    }

    public void N(boolean value) {
    }

    public void X(boolean value) {
    }

    public void Y(boolean value) {
    }

    public void I(boolean value) {
    }

    public void K(int value) {
    }

    public void M(boolean value) {
    }

    public void V(boolean value) {
    }

    public void S(int value) {
    }

    public void g1(int value) {
    }

    public void l1(int value) {
    }

    public void D1(int value) {
    }
}
