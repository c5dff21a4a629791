/*
 * Stand-in for the chart library's zoom listener (class name as the app's code calls it). The
 * charting library is not served by any registry.
 */
package f.a.i;

public interface g_2 {
    /** Called after the zoom was reset to the whole range; the stand-in view has no reset. */
    void a();

    /** Called after the chart has changed its visible range by a zoom. */
    void b(f_2 event);
}
