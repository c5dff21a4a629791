/*
 * Stand-in for the crash-reporting kit that the app hands to the crash-report SDK at start (class
 * name as the app's code calls it; see d.a.a.a.c_2). The real kit is not served by any registry.
 */
package c.b.a;

public class a_2 {
}
