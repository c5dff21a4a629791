/*
 * Sends a Patch Add and a Patch End analytics event for each patch address, each at most once, and
 * marks each one as sent with a SharedPreferences key. sendPatchAddLog tags the add event and
 * schedules an RTC alarm at the patch's expected end. When the alarm fires, onReceive reloads the
 * patch and calls sendPatchEndLog, which merges the device details with a summary of the patch's
 * stored readings. Every parameter map is a TreeMap, so keys come out sorted and a later putAll
 * overwrites equal keys.
 */
package com.sylania.temptraq.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sylania.temptraq.BaseTemptraqApplication;
import com.sylania.temptraq.alert.AlertConfig;
import com.sylania.temptraq.core.Analytics;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class PatchLogReceiver extends BroadcastReceiver {

    public PatchLogReceiver() {
    }

    /**
     * Turns the device details into display strings: ids and versions go through formatHex with
     * the given digit counts, voltages are converted, and the sensor temperature is shown in F.
     */
    public static Map<String,String> buildPatchDetails(Tracker patch,long nowMillis) {
        Map<String,String> params = new TreeMap<>();
        params.put("Patch ID",TemperatureUtils.formatHex(patch.getAddress(),null,6));
        // Integer division truncates to whole minutes: 150000 ms since start gives 2.
        params.put("Minutes Since Start", String.valueOf((System.currentTimeMillis() - patch.getStartedAt())/(1000*60)));
        // The same start instant is rendered once in UTC and once in the device's default zone.
        params.put("Start UTC", String.valueOf(new DateTime(patch.getStartedAt()).toDateTime(DateTimeZone.UTC)));
        params.put("Start Local",String.valueOf(new DateTime(patch.getStartedAt()).toDateTime(DateTimeZone.getDefault())));

        params.put("Hardware Version",TemperatureUtils.formatHex(patch.getHardwareVersion(),null,2));
        params.put("Firmware Version",TemperatureUtils.formatHex(patch.getFirmwareVersion(),null,2));
        params.put("MCU ID",TemperatureUtils.formatHex(patch.getMcuId(),null,14));

        params.put("Battery Voltage",String.valueOf(TemperatureUtils.toVoltage(patch.getBatteryVoltage())));
        params.put("Sensor Voltage",String.valueOf(TemperatureUtils.toVoltage(patch.getSensorVoltage())));

        params.put("Sensor Temp",String.valueOf(TemperatureUtils.toDisplayTemp(patch.getSensorTemperature(),"F")));

        params.put("Last Frame ID",TemperatureUtils.formatHex(patch.getLastFrameId(),null,6));
        params.put("SC0 Frame ID",TemperatureUtils.formatHex(patch.getSc0FrameId(),null,6));
        params.put("SC1 Frame ID",TemperatureUtils.formatHex(patch.getSc1FrameId(),null,6));
        params.put("RebootCount",String.valueOf(patch.getRebootCount()));

        return params;
    }

    /**
     * Now plus the remaining seconds: duration 86400 with elapsed 3600 puts the alarm 82800
     * seconds ahead, and elapsed past the duration gives a time already passed.
     */
    public static long computeAlarmMillis(Tracker patch) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, (int)(patch.getDurationSeconds() - patch.getElapsed()));
        return cal.getTimeInMillis();
    }

    public static Map<String,String> buildHistorySummary(Tracker patch) {
        Session profile = ProfileDao.requireInstance().findProfileByPatchUuid(patch.getUuid());
        double alertTemp = profile.getAlertTemp();
        // 200.0 and 0.0 mark min and max as not seen; with no readings both stay at those values
        // and are left out of the map.
        double minTemp=200.0,maxTemp=0.0;
        int feverCount=0;
        int alertCount=0;
        double normalLimit = profile.getNormalLimit();
        // Readings from the patch's start time onward.
        Collection<TempReading> series = PatchDao.getInstance().getMeasurements(patch,patch.getStartedAt());
        Map<String,String> params = new TreeMap<>();
        for (TempReading reading: series) {
            double temp = reading.getTemperature();
            minTemp = Math.min(minTemp,temp);
            maxTemp = Math.max(maxTemp,temp);
            // Zero readings and readings under the normal limit count toward neither bucket; readings
            // under the alert temperature count as fever, the rest as alert.
            if (temp != 0.0 && temp >= normalLimit) {
                if (temp < alertTemp) ++feverCount;
                else ++alertCount;
            }
        }

        // Skipped when no reading lowered the marker, as with an empty series.
        if (minTemp!=200.0) {
            params.put("Min History Temp", String.valueOf(TemperatureUtils.toDisplayTemp(minTemp, "F")));
        }
        if (maxTemp!=0.0) {
            params.put("Max History Temp", String.valueOf(TemperatureUtils.toDisplayTemp(maxTemp, "F")));
        }

        params.put("Alert Temp", String.valueOf(TemperatureUtils.toDisplayTemp(alertTemp, "F")));
        params.put("Fever History Temp Count",String.valueOf(feverCount));
        params.put("Alert History Temp Count",String.valueOf(alertCount));
        // The total counts every reading, including zeros and those below the normal limit.
        params.put("Total History Temp Count",String.valueOf(series.size()));
        return params;
    }

    public static void sendPatchEndLog(Context context,Tracker patch) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String logSentKey = AlertConfig.getLogEndSentKey(patch.getAddressHex());
        // Only the presence of the key is checked, not its value.
        if (prefs.contains(logSentKey)) {
            return; // send end log exactly only once
        }

        Map<String,String> params = new TreeMap<>();
        params.putAll(buildPatchDetails(patch,System.currentTimeMillis()));
        params.putAll(buildHistorySummary(patch));

        // The key is written only after tagging, so a throw while building the map leaves the log
        // unsent and the next call tries again.
        Analytics.tagEvent("Patch End",params);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(logSentKey,true);
        editor.apply();
    }

    public static void sendPatchAddLog(Context context,Tracker patch) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String logSentKey = AlertConfig.getLogStartSentKey(patch.getAddressHex());
        if (prefs.contains(logSentKey)) {
            return; // send add log exactly only once
        }

        Map<String,String> params = new TreeMap<>();
        params.putAll(PatchLogReceiver.buildPatchDetails(patch,System.currentTimeMillis()));
        Analytics.tagEvent("Patch Add",params);
        // The end-of-patch alarm is scheduled only together with the first add log.
        scheduleAlarm(context,patch);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(logSentKey,true);
        editor.apply();
    }

    private static void scheduleAlarm(Context context,Tracker patch) {
        if (patch==null) return;
        // Request code 10000 plus the patch id keeps one pending intent per patch; cancel then set
        // replaces any earlier alarm for it.
        int uniqueTag = 10000+patch.getId();
        Intent intent = new Intent(context, PatchLogReceiver.class);
        intent.putExtra("patchID", patch.getAddress());
        intent.putExtra("notificationID", uniqueTag);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, uniqueTag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long millis = computeAlarmMillis(patch);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        // RTC does not wake the device; a due alarm is delivered when the device next wakes, and a
        // time already passed fires at once.
        am.set(AlarmManager.RTC, millis, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm stores the patch address under patchID; a zero or missing extra ends here.
        int patchId = intent.getIntExtra("patchID",0);
        if (patchId==0) return;
        // The alarm can start the process cold, so app services are set up before the DAO is used.
        BaseTemptraqApplication.initializeServices(context);
        Tracker patch = PatchDao.getInstance().getPatchById(patchId);
        if (patch==null) return;
        // Still guarded by the sent key, so a repeated alarm adds no second end event.
        sendPatchEndLog(context,patch);
    }
}
