/*
 * Holds fixed alert timings, date and time patterns and temperature bounds, and builds the
 * per-patch SharedPreferences keys, each the patch address hex plus a dotted suffix, which
 * clearPatchPreferences relies on to erase every stored value for one patch.
 */
package com.sylania.temptraq.alert;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sylania.temptraq.core.Tracker;

import java.util.Set;

public class AlertConfig {
    private static double minTemp = 35.0;
    private static double maxTemp = 38.0;

    /**
     * Works in int milliseconds: 2 minutes gives 120000 and 30 minutes gives 1800000, widened to
     * long by the two interval getters.
     */
    private static int minutesToMillis(int min) {
        return min * 60 * 1000;
    }

    public static int getRetryDelayMillis() {
        return minutesToMillis(2);
    }

    public static long getShortIntervalMillis() {
        return minutesToMillis(5);
    }

    public static long getLongIntervalMillis() {
        return minutesToMillis(30);
    }
    /**
     * These two are in seconds, not milliseconds: 900 and 1800.
     */
    public static int getAlertIntervalSeconds() {return 15 * 60;}
    public static int getNotifyIntervalSeconds() {return 30 * 60;}
    public static String getDateFormat() {return "MM/dd/yy";}
    public static String getTimeFormat() {return "hh:mm a";}

    public static double getMinTemperature() {
        return minTemp;
    }
    public static double getMaxTemperature() {
        return maxTemp;
    }

    /**
     * Each key is the address hex, a dot, then a fixed suffix, so address AB12 yields
     * AB12.LOG_END_SENT; the prefix shape must stay the same for clearPatchPreferences to find
     * every key.
     */
    public static String getLogEndSentKey(String pemac) {return pemac + ".LOG_END_SENT";}
    public static String getLogStartSentKey(String pemac) {return pemac + ".LOG_START_SENT";}
    public static String getOutOfRangeKey(String pemac) {return pemac + ".OUT_OF_RANGE";}
    public static String getConnectReminderKey(String pemac) {return pemac + ".CONNECT_REMINDER";}
    public static String getAlertStateKey(String pemac) {
        return pemac + ".ALERT_STATE";
    }
    public static String getPatchEndKey(String pemac) {return pemac + ".PATCH_END";}
    public static String getErrorWarningKey(String pemac) {return pemac + ".ERROR_WARNING";}
    public static String getTempSnoozeKey(String pemac) {return pemac + ".TEMP_SNOOZE_UNTIL";}
    public static String getArmUpDismissedKey(String pemac) {return pemac + ".ARMUP_ALERT_DISMISSED";}
    public static String getArmUpSnoozeKey(String pemac) {return pemac + ".ARMUP_SNOOZE_UNTIL";}

    public static void clearPatchPreferences(Context context, Tracker patch) {
        // A null patch leaves the preferences untouched.
        if (patch == null) return;
        String pemac = patch.getAddressHex();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> buildPrefix = sp.getAll().keySet();
        SharedPreferences.Editor editor = sp.edit();
        for (String key : buildPrefix) {
            // The dot is part of the match, so address AB removes AB.ALERT_STATE but not
            // ABC.ALERT_STATE, which belongs to a different patch.
            if (key.startsWith(pemac + ".")) {
                editor.remove(key);
            }
        }
        // apply saves all removals together in memory at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
