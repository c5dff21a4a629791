/*
 * Stand-in for the chart library's x/y series (class name as the app's code calls it). The
 * charting library is not served by any registry.
 */
package f.a.g;

import java.util.Arrays;

public class d_2 {
    private final String title;
    private double[] xs = new double[16];
    private double[] ys = new double[16];
    private int count;

    public d_2(String title) {
        this.title = title;
    }

    /** Appends the point (x, y). */
    public synchronized void a(double x, double y) {
        if (count == xs.length) {
            xs = Arrays.copyOf(xs, count * 2);
            ys = Arrays.copyOf(ys, count * 2);
        }
        xs[count] = x;
        ys[count] = y;
        count++;
    }

    /** Removes all points. */
    public synchronized void b() {
        count = 0;
    }

    public String getTitle() {
        return title;
    }

    public synchronized int getItemCount() {
        return count;
    }

    public synchronized double getX(int index) {
        return xs[index];
    }

    public synchronized double getY(int index) {
        return ys[index];
    }
}
