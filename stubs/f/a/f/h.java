/*
 * Stand-in for the chart library's point style (class name as the app's code calls it). The
 * charting library is not served by any registry.
 */
package f.a.f;

/** How a scatter chart marks each point. */
public enum h {
    CIRCLE
}
