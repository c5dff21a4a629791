/*
 * Stand-in for the chart library's dataset of several x/y series (class name as the app's code
 * calls it). The charting library is not served by any registry.
 */
package f.a.g;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final List<d_2> series = new ArrayList<>();

    /** Adds a series; its index is the index of its renderer and chart type. */
    public void a(d_2 s) {
        series.add(s);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public d_2 getSeries(int index) {
        return series.get(index);
    }
}
