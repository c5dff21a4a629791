/*
 * Stand-in for the chart library's pan listener (class name as the app's code calls it). The
 * charting library is not served by any registry.
 */
package f.a.i;

public interface d_2 {
    /** Called after the chart has moved its visible range by a pan. */
    void a();
}
