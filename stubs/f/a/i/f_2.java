/*
 * Stand-in for the chart library's zoom event (class name as the app's code calls it). The
 * charting library is not served by any registry.
 */
package f.a.i;

/** A zoom the chart has applied; the app reads the new range from the renderer, not from here. */
public final class f_2 {
}
