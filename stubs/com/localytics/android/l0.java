/*
 * Stand-in for the Localytics analytics SDK (class name as the app's code calls it). The real SDK
 * is not served by any registry; this one only logs what the app hands it.
 */
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public final class l0 {
    private static final String TAG = "Analytics";

    private l0() {
    }

    private static void log(String what) {
        Log.i(TAG, what);
    }

    /** Integrates the SDK with the application. */
    public static void a(Application application) {
        log("integrate " + application.getPackageName());
    }

    /** Opens a session. */
    public static void f() {
        log("open session");
    }

    /** Closes a session. */
    public static void c() {
        log("close session");
    }

    /** Closes the session of the paused screen. */
    public static void d() {
        log("pause");
    }

    /** Uploads what was recorded. */
    public static void D() {
        log("upload");
    }

    /** Opens the session of the resumed screen. */
    public static void q() {
        log("resume");
    }

    /** Sets the activity in-app messages are shown over. */
    public static void t(Activity activity) {
        log("in-app activity " + activity.getClass().getSimpleName());
    }

    /** Handles a push or in-app test intent. */
    public static void j(Intent intent) {
        log("handle intent " + intent);
    }

    /** Handles the intent a screen was started or renewed with. */
    public static void i(Intent intent) {
        log("new intent " + intent);
    }

    /** Tags a screen. */
    public static void y(String screen) {
        log("screen " + screen);
    }

    /** Tags an event with its attributes. */
    public static void z(String event, Map<String, String> attributes) {
        log("event " + event + " " + attributes);
    }

    /** Sets the customer id. */
    public static void B(String customerId) {
        log("customer " + customerId);
    }

    /** Sets the push registration token. */
    public static void w(String token) {
        log("push token " + token);
    }
}
