/*
 * Static wrapper that forwards application start, activity pause and resume, screen and event tags
 * and the user id to static methods of l0, while location updates are accepted and dropped. Screen
 * tags, events and user ids each end with an l0.D() call, as every pause does. Resume passes the
 * activity to l0.t only for a FragmentActivity, and passes its intent to l0.j whenever the
 * activity is non-null.
 */
package com.sylania.temptraq.core;

import android.app.Activity;
import android.app.Application;
import android.location.Location;

import com.localytics.android.l0;

import java.util.Map;

public class Analytics
{
    public Analytics()
    {
    }

    public static void initialize(Application application)
    {
        l0.a(application);
    }


    /**
     * Does nothing; the location is ignored.
     */
    public static void setLocation(Location location)
    {
    }

    /**
     * The first two calls run only for FragmentActivity screens. The last two run for every activity, null
     * included.
     */
    public static void onPause(Activity activity)
    {
        if ((activity != null) && (activity instanceof androidx.fragment.app.FragmentActivity)) {
            l0.f();
            l0.c();
        }
        l0.d();
        l0.D();
    }

    public static void onResume(Activity activity)
    {
        l0.q();
        if (activity != null) {
            if (activity instanceof androidx.fragment.app.FragmentActivity) {
                l0.t(activity);
            }
            l0.j(activity.getIntent());
        }
    }

    public static void tagScreen(String screenName)
    {
        l0.y(screenName);
        l0.D();
    }

    public static void tagEvent(String eventName, Map<String, String> attributes)
    {
        l0.z(eventName, attributes);
        l0.D();
    }

    public static void setUserId(String userId)
    {
        l0.B(userId);
        l0.D();
    }

}
