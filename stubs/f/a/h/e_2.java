/*
 * Stand-in for the chart library's renderer of one series (class name as the app's code calls
 * it). The charting library is not served by any registry.
 */
package f.a.h;

import android.graphics.Color;

import f.a.f.h;

public class e_2 {
    private int color = Color.BLUE;
    private float lineWidth = 1;
    private h pointStyle;
    private float pointSize = 3;

    /** Sets the colour of the series. */
    public void p(int color) {
        this.color = color;
    }

    /** Sets the stroke width of lines. */
    public void v(float width) {
        lineWidth = width;
    }

    /** Sets how a scatter chart marks each point (a small square when none is set). */
    public void x(h style) {
        pointStyle = style;
    }

    /** Sets the size of a point mark (the radius of a circle) in pixels. */
    public void w(float size) {
        pointSize = size;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public h getPointStyle() {
        return pointStyle;
    }

    public float getPointSize() {
        return pointSize;
    }
}
