/*
 * Stand-in for the chart library's factory (class name as the app's code calls it). The charting
 * library is not served by any registry; this one makes the plain chart view of b_2.
 */
package f.a;

import android.content.Context;

import f.a.g.c_2;
import f.a.h.d_2;

public final class a_2 {

    private a_2() {
    }

    /**
     * Makes a chart that draws each series of the dataset with the series renderer at the same
     * index and the chart type at the same index ("Bar", "Line" or "Scatter").
     */
    public static b_2 b(Context context, c_2 dataset, d_2 renderer, String[] types) {
        return new b_2(context, dataset, renderer, types);
    }
}
