/*
 * Turns each patch update into user alerts: onPatchUpdate picks a path from the patch's frame
 * kind, sending error frames to error handling and a recheck alarm, and data frames to proximity,
 * range alarm, temperature and arm-up checks. Each check finds the session that owns the patch by
 * UUID and stops if there is none, then reads per-patch flags from default SharedPreferences
 * through AlertConfig keys. While an app activity is started, an alert goes out as an in-app
 * broadcast; otherwise a system notification is posted. Notification ids and PendingIntent request
 * codes are the patch id plus a fixed offset per alert kind, and the constructor creates the three
 * channels the builders post to.
 */
package com.sylania.temptraq.alert;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.sylania.temptraq.BaseTemptraqActivity;
import com.sylania.temptraq.BaseTemptraqApplication;
import com.sylania.temptraq.R;
import com.sylania.temptraq.consumer.ProfileListActivity;
import com.sylania.temptraq.core.Analytics;
import com.sylania.temptraq.database.ProfileDao;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.frames.Frame;
import com.sylania.temptraq.history.HistoryRegistry;
import com.sylania.temptraq.service.AlertReceiver;
import com.sylania.temptraq.service.PatchLogReceiver;
import com.sylania.temptraq.service.PatchRangeAlertReceiver;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class AlertNotifier {
    /**
     * Used for preferences, system services and resources, and as the context for every
     * PendingIntent built here.
     */
    private Context context;

    /**
     * Channels are created again on every construction, so any notifier can post straight away.
     */
    public AlertNotifier(Context c) {
        context = c;
        createNotificationChannels();
    }

    /**
     * setPackage keeps the broadcast inside this app; receivers of com.sylania.temptraq.ALERT get
     * the session, the patch, its raw address and the alert type.
     */
    private void sendAlertBroadcast(String alertType, Session session, Tracker patch) {
        Intent intent = new Intent("com.sylania.temptraq.ALERT");
        intent.putExtra("profile", session);
        intent.putExtra("patch", patch);
        intent.putExtra("patchID", patch.getAddress());
        intent.putExtra("com.sylania.temptraq.ALERT_TYPE", alertType);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Per-patch id offsets: error 20000, temp alert 30000, proximity 40000, arm up 50000, recheck
     * 60000; for patch id 7 the arm-up notification is 50007.
     */
    private void cancelArmUpNotification(Tracker patch) {
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(patch.getId() + 50000);
    }

    private void cancelProximityNotification(Tracker patch) {
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(patch.getId() + 40000);
    }

    private void cancelTempAlertNotification(Tracker patch) {
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(patch.getId() + 30000);
    }

    /**
     * Extras put on the activity intent that a notification opens, carrying the same profile,
     * patch and alert type as sendAlertBroadcast plus a fromNotification marker.
     */
    private void addAlertExtras(Intent intent, Session session, Tracker patch, String alertType) {
        intent.putExtra("fromNotification", true);
        intent.putExtra("profile", session);
        intent.putExtra("patch", patch);
        intent.putExtra("action", "com.sylania.temptraq.ALERT");
        intent.putExtra("com.sylania.temptraq.ALERT_TYPE", alertType);
    }

    /**
     * The patch details are copied into a TreeMap, so the analytics event gets its keys in sorted
     * order.
     */
    private void reportPatchError(Tracker patch) {
        Map<String, String> map = new TreeMap<>();
        map.putAll(PatchLogReceiver.buildPatchDetails(patch, System.currentTimeMillis()));
        Analytics.tagEvent("Patch Error", map);
    }

    /**
     * The patch is recorded in HistoryRegistry before isArmUpDue asks that registry for a drop;
     * when nothing is due, any arm-up notification still showing is removed.
     */
    private void processArmUp(Tracker patch) {
        Session session = ProfileDao.requireInstance().findProfileByPatchUuid(patch.getUuid());
        if (session == null) return;
        HistoryRegistry.getInstance().recordPatch(patch);
        if (isArmUpDue(context.getApplicationContext(), patch, session)) {
            showArmUpNotification(patch);
        } else cancelArmUpNotification(patch);
    }

    private void notifyProximity(Tracker patch) {
        Session session = ProfileDao.getInstance(context).findProfileByPatchUuid(patch.getUuid());
        if (session == null) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Acts only when a nonzero value is stored under the OUT_OF_RANGE key; resetting it to 0
        // first means later data updates skip this alert until the key is set nonzero again.
        if (sp.getLong(AlertConfig.getOutOfRangeKey(patch.getAddressHex()), 0) != 0) {
            SharedPreferences.Editor editState = sp.edit();
            editState.putLong(AlertConfig.getOutOfRangeKey(patch.getAddressHex()), 0);
            editState.apply();
            if (BaseTemptraqActivity.isActivityStarted()) {
                sendAlertBroadcast("com.sylania.temptraq.PROXIMITY", session, patch);
            } else {
                // Removing the old proximity notification first makes the new one alert again,
                // which setOnlyAlertOnce would otherwise stop.
                cancelProximityNotification(patch);
                int notificationID = patch.getId() + 40000;
                String title = context.getString(R.string.app_name);
                Resources resources = context.getResources();
                Intent i = new Intent(context, ProfileListActivity.class);
                final String msg = resources.getString(R.string.proximity_notification_message, session.getName());
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "INFO_CHANNEL_ID");
                builder.setSmallIcon(R.drawable.ic_notification);
                long pattern[] = {500, 0, 500};
                builder.setVibrate(pattern);
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                // 6 is DEFAULT_VIBRATE plus DEFAULT_LIGHTS, so there is no default sound; 7 in the
                // other builders adds DEFAULT_SOUND.
                builder.setDefaults(6);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setContentTitle(title);
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(Html.fromHtml(msg));
                builder.setStyle(bigText);
                addAlertExtras(i, session, patch, "com.sylania.temptraq.PROXIMITY");
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(ProfileListActivity.class);
                stackBuilder.addNextIntent(i);
                // Using the notification id as request code gives each patch and alert kind its
                // own PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of one that already
                // exists.
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                notificationID,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                builder.setContentIntent(resultPendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(notificationID, builder.build());
            }
        }
    }

    private void handleErrorState(Tracker patch) {
        Session session = ProfileDao.requireInstance().findProfileByPatchUuid(patch.getUuid());
        if (session == null) return;
        // Once due, the error is logged to analytics and shown, then the recheck alarm and
        // notification under id plus 60000 are cancelled.
        if (isErrorWarningDue(context, patch, session)) {
            reportPatchError(patch);
            showErrorNotification(patch);
            cancelAlerts(patch);
        }
    }

    private void evaluateTempAlert(Tracker patch) {

        Session session = ProfileDao.getInstance(context).findProfileByPatchUuid(patch.getUuid());
        if (session == null) return;
        // A reading below the session's alert threshold clears the sent flag so a later rise can
        // alert again; with threshold 38.5 and reading 37.9 the ALERT_STATE key is removed.
        if (patch.getTemperature() < session.getAlertTemp()) {
            SharedPreferences.Editor editState = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editState.remove(AlertConfig.getAlertStateKey(patch.getAddressHex()));
            editState.apply();
        }
        // When the alert is not due, any temp-alert notification still showing is removed.
        if (isTempAlertActive(patch)) {
            showTempAlertNotification(patch);
        } else {
            cancelTempAlertNotification(patch);
        }
    }

    /**
     * Uses the proximity offset 40000 as both request code and the notificationID extra passed to
     * PatchRangeAlertReceiver.
     */
    private void scheduleRangeAlarm(Tracker patch) {
        int notificationID = patch.getId() + 40000;
        Session session = ProfileDao.getInstance(context).findProfileByPatchUuid(patch.getUuid());
        if (session == null) return;

        int intervalSeconds = AlertConfig.getAlertIntervalSeconds();
        Intent intent = new Intent(context, PatchRangeAlertReceiver.class);
        intent.putExtra("profile_id", session.getId());
        intent.putExtra("patchId", patch.getId());
        intent.putExtra("profileId", session.getId());
        intent.putExtra("notificationID", notificationID);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending range alarm per patch, so each data update
        // pushes it another 900 seconds out.
        alarmManager.cancel(pendingIntent);
        // No new alarm is set within the last interval of the patch's life: with duration 86400 s,
        // elapsed 85500 s or more returns here, and the alarm stays cancelled.
        if (patch.getElapsed() >= (patch.getDurationSeconds() - intervalSeconds)) return;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, AlertConfig.getAlertIntervalSeconds());
        // AlarmManager.RTC does not wake a sleeping device; the alarm is delivered when the device
        // next wakes.
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
    }

    private boolean isArmUpDue(Context context, Tracker patch, Session session) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long snoozeUntil = sp.getLong(AlertConfig.getArmUpSnoozeKey(patch.getAddressHex()), 0);
        long dismissed = sp.getLong(AlertConfig.getArmUpDismissedKey(patch.getAddressHex()), 0);
        Session.SessionStatus sessionStatus = session.getStatus(System.currentTimeMillis());
        boolean shouldNotify = false;
        final boolean dropDetected = HistoryRegistry.getInstance().detectDrop(patch.getUuid());
        // The analytics event fires on any drop found after the snooze ends, even when the alert
        // was dismissed, and records that muted state; the notification needs more conditions.
        if (dropDetected && System.currentTimeMillis() > snoozeUntil) {
            Map<String, String> map = PatchLogReceiver.buildPatchDetails(patch, System.currentTimeMillis());
            map.put("Arm Up Muted", String.valueOf(dismissed != 0));
            Analytics.tagEvent("Arm Up", map);
        }
        try {
            // The non-short-circuit & evaluates every operand; a null session status makes equals
            // throw, and the catch leaves the result false.
            shouldNotify =
                    (System.currentTimeMillis() > snoozeUntil) &
                            dropDetected &
                            (dismissed == 0) &
                            sessionStatus.equals(Session.SessionStatus.ACTIVE);
        } catch (Exception ignored) {

        }

        return shouldNotify;
    }

    private boolean isErrorWarningDue(Context context, Tracker patch, Session session) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = AlertConfig.getErrorWarningKey(patch.getAddressHex());
        boolean warnSent = false;
        // If the value under this key was stored with a type other than long, getLong throws; the
        // value is then overwritten with 0 and counted as not sent.
        try {
            warnSent = sp.getLong(key, 0) != 0;
        } catch (Exception x) {
            SharedPreferences.Editor editState = sp.edit();
            editState.putLong(key, 0);
            editState.apply();
        }
        // Due only while the session is in ERROR and no warning is marked as sent.
        return session.getStatus(System.currentTimeMillis()).equals(Session.SessionStatus.ERROR) && !warnSent;
    }

    private boolean isTempAlertDue(Context context, Tracker patch, Session session) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The display unit setting, default I, is passed to getTempLevel when the session grades
        // its temperature.
        String units = sp.getString("temperatureDisplay", "I");
        long snoozeUntil = sp.getLong(AlertConfig.getTempSnoozeKey(patch.getAddressHex()), 0);
        long alertSent = sp.getLong(AlertConfig.getAlertStateKey(patch.getAddressHex()), 0);
        Session.SessionStatus sessionStatus = session.getStatus(System.currentTimeMillis());
        Session.TempLevel tempLevel = session.getTempLevel(units);
        boolean alertDue = false;
        try {
            // All four must hold: level ALERT, snooze expired, no alert marked sent, session
            // ACTIVE; a null level or status throws into the catch and yields false.
            alertDue =
                    (tempLevel.equals(Session.TempLevel.ALERT)) &
                            (System.currentTimeMillis() > snoozeUntil) &
                            (alertSent == 0) &
                            sessionStatus.equals(Session.SessionStatus.ACTIVE);
        } catch (Exception x) {
        }
        return alertDue;
    }


    /**
     * Looks up the session itself so callers pass only the patch; without a session no alert is
     * due.
     */
    private boolean isTempAlertActive(Tracker patch) {
        Session session = ProfileDao.getInstance(context).findProfileByPatchUuid(patch.getUuid());
        if (session == null) return false;
        return isTempAlertDue(context, patch, session);
    }

    private void showErrorNotification(Tracker patch) {
        int notificationID = patch.getId() + 20000;
        Session session = ProfileDao.getInstance(context).findProfileByPatchUuid(patch.getUuid());
        if (session == null) return;
        // While an activity is started, the in-app broadcast replaces the system notification.
        if (BaseTemptraqActivity.isActivityStarted()) {
            sendAlertBroadcast("com.sylania.temptraq.PATCHERROR", session, patch);
        } else {
            String title = "TempTraq Error Alert for " + session.getName();
            Resources resources = context.getResources();
            Intent i = new Intent(context, ProfileListActivity.class);
            final String msg = resources.getString(R.string.error_message,  session.getName());
            // The sound is a raw resource addressed by an android.resource URI; from API 26 the
            // channel's own settings decide sound and importance.
            final String alarm = "android.resource://" + context.getPackageName() + "/" + R.raw.door_open;
            Uri alarmSound = Uri.parse(alarm);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ALERT_CHANNEL_ID");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle(title);
            builder.setSound(alarmSound);
            long pattern[] = {500, 0, 500};
            builder.setVibrate(pattern);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            builder.setOngoing(false);
            builder.setDefaults(7);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(Html.fromHtml(msg));
            builder.setStyle(bigText);
            addAlertExtras(i, session, patch, "com.sylania.temptraq.PATCHERROR");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(ProfileListActivity.class);
            stackBuilder.addNextIntent(i);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            notificationID,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            builder.setContentIntent(resultPendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notificationID, builder.build());
        }
    }

    /**
     * Returns false only when no session owns the patch, and true after either broadcasting or
     * notifying.
     */
    private boolean showTempAlertNotification(Tracker patch) {
        int notificationID = patch.getId() + 30000;
        Session session = ProfileDao.getInstance(context).findProfileByPatchUuid(patch.getUuid());
        if (session == null) {
            return false;
        }
        if (BaseTemptraqActivity.isActivityStarted()) {
            sendAlertBroadcast("com.sylania.temptraq.TEMPALERT", session, patch);
        } else {
            // The message date is the current time in AlertConfig's MM/dd/yy pattern.
            DateTimeFormatter dtf = DateTimeFormat.forPattern(AlertConfig.getDateFormat());
            String title = context.getString(R.string.app_name);
            final String msg = context.getString(R.string.alert_message,
                    dtf.print(System.currentTimeMillis()),
                    session.getName());
            Intent i = new Intent(context, ProfileListActivity.class);
            final String alarm = "android.resource://" + context.getPackageName() + "/" + R.raw.car_horn;
            Uri alarmSound = Uri.parse (alarm);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ALERT_CHANNEL_ID");
            builder.setSmallIcon(R.drawable.ic_notification);
            long pattern[] = {500, 0, 500};
            builder.setVibrate(pattern);
            builder.setSound(alarmSound);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            builder.setDefaults(6);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setContentTitle(title);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(Html.fromHtml(msg));
            builder.setStyle(bigText);
            addAlertExtras(i, session, patch, "com.sylania.temptraq.TEMPALERT");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(ProfileListActivity.class);
            stackBuilder.addNextIntent(i);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            notificationID,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            builder.setContentIntent(resultPendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notificationID, builder.build());
        }
        return true;
    }

    /**
     * Fixed id 900001 and request code 0 are shared by all patches, so each update replaces a
     * single status notification instead of adding one per patch.
     */
    private void showScanningNotification(Tracker patch) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BLE_CHANNEL_ID");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(context.getString(R.string.app_name));
        Intent i = new Intent(context, ProfileListActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ProfileListActivity.class);
        stackBuilder.addNextIntent(i);
        String msg = "Scanning for patches";

        builder.setContentText(msg);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(900001, builder.build());
    }

    public void cancelAlerts(Tracker patch) {
        // Rebuilds the PendingIntent scheduleRecheckAlarm uses, with the same receiver class and
        // request code id plus 60000; intent matching ignores extras, so the alarm cancel finds
        // it, and the notification with that id is removed too.
        int notificationID = patch.getId() + 60000;
        Intent intent = new Intent(context, AlertReceiver.class);
        intent.putExtra("notificationID", notificationID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
    }

    public void createNotificationChannels() {
        // Channels exist only from API 26; creating a channel again with an existing id keeps the
        // user's importance and sound settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("ALERT_CHANNEL_ID",
                    "Alerts", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationChannel = new NotificationChannel("INFO_CHANNEL_ID",
                    "Information", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationChannel = new NotificationChannel("BLE_CHANNEL_ID",
                    "Scanning Status", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void onPatchUpdate (Tracker patch) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The frame kind comes from the patch's interval value; a null kind skips every check,
        // including the scanning notification.
        Frame.FrameKind kind = Frame.kindOf(patch.getInterval());
        if (kind != null) {
            switch (kind) {
                // Error handling runs before scheduleRecheckAlarm, so a recheck alarm cancelled by
                // handleErrorState can be set again right after.
                case SC1:
                    handleErrorState(patch);
                    scheduleRecheckAlarm(patch);
                    break;
                // Data frames run the proximity, range alarm, temperature and arm-up checks in
                // that order.
                case Data:
                    notifyProximity(patch);
                    scheduleRangeAlarm(patch);
                    evaluateTempAlert(patch);
                    processArmUp(patch);
                    break;
            }
            showScanningNotification(patch);
        }
    }

    public void scheduleRecheckAlarm(Tracker patch) {
        int notificationID = patch.getId() + 60000;
        Session session = ProfileDao.getInstance(context).findProfileByPatchUuid(patch.getUuid());
        if (session == null) return;
        // Duration 86400 s and elapsed 3600 s give 86400 - 3600 - 1800 = 81000 s; at 1800 s or
        // less nothing is cancelled or set, so any earlier recheck alarm stays in place.
        int interval = (int) ((patch.getDurationSeconds() - patch.getElapsed() - AlertConfig.getNotifyIntervalSeconds()));
        // Fires one notify interval before the patch ends
        if (interval > AlertConfig.getNotifyIntervalSeconds()) {
            Intent intent = new Intent(context, AlertReceiver.class);
            intent.putExtra("profile_id", session.getId());
            intent.putExtra("patchId", patch.getId());
            intent.putExtra("profileId", session.getId());
            intent.putExtra("notificationID", notificationID);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // An expired session returns after the cancel, leaving no recheck alarm pending.
            if (session.isExpired(System.currentTimeMillis())) return;
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, interval);
            alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Called from processArmUp once an arm-up alert is due; it fetches the session through
     * requireInstance.
     */
    public void showArmUpNotification(Tracker patch) {
        int notificationID = patch.getId() + 50000;
        Session session = ProfileDao.requireInstance().findProfileByPatchUuid(patch.getUuid());
        if (session == null) return;
        if (BaseTemptraqActivity.isActivityStarted()) {
            // The arm-up notification is removed before broadcasting, so only the in-app alert
            // remains.
            cancelArmUpNotification(patch);
            sendAlertBroadcast("com.sylania.temptraq.ARMUP", session, patch);
        } else {
            String title = "TempTraq Arm Up Alert for " + session.getName();
            final String msg = context.getResources().getString(R.string.armup_message,  session.getName());
            final String alarm = "android.resource://" + context.getPackageName() + "/" + R.raw.door_open;
            Uri alarmSound = Uri.parse(alarm);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "INFO_CHANNEL_ID");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle(title);
            builder.setSound(alarmSound);
            long pattern[] = {500, 0, 500};
            builder.setVibrate(pattern);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            builder.setOngoing(false);
            builder.setDefaults(7);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(Html.fromHtml(msg));
            builder.setStyle(bigText);
            // Opens the activity class the application reports, with ProfileListActivity's parent
            // stack placed behind it.
            Intent i = new Intent(context, ((BaseTemptraqApplication)context.getApplicationContext()).getActivityClass());
            addAlertExtras(i, session, patch, "com.sylania.temptraq.ARMUP");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(ProfileListActivity.class);
            stackBuilder.addNextIntent(i);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            notificationID,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            builder.setContentIntent(resultPendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationID, builder.build());
        }
    }
}
