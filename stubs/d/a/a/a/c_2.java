/*
 * Stand-in for the crash-report SDK's entry point (class and member names as the app's code calls
 * them). The real SDK is not served by any registry; this one only logs the kits it is started with.
 */
package d.a.a.a;

import android.content.Context;
import android.util.Log;

public final class c_2 {
    private c_2() {
    }

    /** Starts crash reporting for the app with the given kits. */
    public static void x(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("CrashReport", context.getPackageName() + " started with " + kit.getClass().getName());
        }
    }
}
