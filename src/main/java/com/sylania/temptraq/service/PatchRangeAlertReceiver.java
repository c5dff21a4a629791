/*
 * Reacts to an out-of-range broadcast for a profile and its patch, which are looked up from the
 * patchId and profileId extras. If an app activity is started, the alert goes out as an in-app
 * ALERT broadcast; otherwise a high-importance notification is posted under the caller's
 * notificationID. The receiver then stores the current time under the patch's out-of-range key and
 * broadcasts BLEADV.BLOCK with the profile's tracker address.
 */
package com.sylania.temptraq.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sylania.temptraq.BaseTemptraqActivity;
import com.sylania.temptraq.BaseTemptraqApplication;
import com.sylania.temptraq.R;
import com.sylania.temptraq.alert.AlertConfig;
import com.sylania.temptraq.consumer.ProfileListActivity;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;

public class PatchRangeAlertReceiver extends BroadcastReceiver {

    /**
     * Session and Tracker go in as extras, so both must be Parcelable or Serializable; setPackage
     * keeps the broadcast inside this app.
     */
    private void sendAlertBroadcast(Context context,String type,Session profile,Tracker patch) {
        Intent alarmIntent = new Intent("com.sylania.temptraq.ALERT");
        alarmIntent.putExtra("profile",profile);
        alarmIntent.putExtra("patch",patch);
        alarmIntent.putExtra("patchID",patch.getAddress());
        alarmIntent.putExtra("com.sylania.temptraq.ALERT_TYPE",type);
        alarmIntent.setPackage(context.getPackageName());
        context.sendBroadcast(alarmIntent);
    }

    /**
     * Stores a timestamp in epoch milliseconds under a key derived from the patch's hex address; a
     * missing patch stores nothing.
     */
    private void saveRangeAlertTime(Context context,Tracker patch) {
        if (patch==null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(AlertConfig.getOutOfRangeKey(patch.getAddressHex()),System.currentTimeMillis());
        editor.apply();
    }

    private void showRangeAlert(Context context,Session profile,int notificationID) {
        // No profile or no linked tracker means no alert of either kind.
        if (profile==null || profile.getTracker()==null) return;
        // No alert while the tracker reports its error state.
        if (profile.getTracker().isErrorState()) return;
        // A started activity gets the alert in-app instead of a notification.
        if (BaseTemptraqActivity.isActivityStarted()) {
            sendAlertBroadcast(context, "com.sylania.temptraq.RANGE",profile, profile.getTracker());
        } else {
            // On Android O and later the channel must exist before the notification is posted.
            createAlertChannels(context);
            StringBuffer title = new StringBuffer().append(context.getString(R.string.range_notification_title));
            StringBuffer message = new StringBuffer();
            message.append(context.getResources().getString(R.string.range_notification_message, profile.getName()));
            // Sound comes from the app's raw resource; on Android O and later the channel's own
            // settings decide sound and vibration.
            Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.temptraq_notification_alert);
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "ALERT_CHANNEL_ID");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle(title.toString());
            builder.setSound(sound);
            builder.setVibrate(new long[]{500, 0, 500});
            builder.setAutoCancel(true);
            // Reposting under the same id updates the notification without sounding again.
            builder.setOnlyAlertOnce(true);
            builder.setOngoing(false);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            androidx.core.app.NotificationCompat.BigTextStyle bigText = new androidx.core.app.NotificationCompat.BigTextStyle();
            bigText.bigText(message.toString());
            builder.setStyle(bigText);


            Intent resultIntent = new Intent(context, ProfileListActivity.class);
            // Marks the launch as coming from this notification.
            resultIntent.putExtra("fromNotification", true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(ProfileListActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationID, builder.build());
        }
    }

    public void createAlertChannels(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Two channels, alerts at high importance and information at default; re-creating them
            // keeps existing user settings.
            NotificationChannel channel = new NotificationChannel("ALERT_CHANNEL_ID", "Alerts", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            channel = new NotificationChannel("INFO_CHANNEL_ID", "Information", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        // Missing extras default to 0 and are passed straight to the lookups.
        int patchId = intent.getIntExtra("patchId",0);
        int profileId = intent.getIntExtra("profileId",0);
        // Services are set up first because the broadcast may start the process cold.
        BaseTemptraqApplication.initializeServices(context);
        PatchDao patchDao = PatchDao.initInstance(context);
        Tracker patch = patchDao.getPatchById(patchId);
        Session profile = ProfileDao.requireInstance().findProfileById(profileId);
        // Defaults to 0 if the sender gave no notificationID.
        int notificationId = intent.getIntExtra("notificationID", 0);
        showRangeAlert(context,profile, notificationId);
        // Runs even when no alert was shown, as long as the patch was found.
        saveRangeAlertTime(context,patch);
        // A null profile or tracker throws on the address lookup, and the catch drops the block
        // broadcast without a trace.
        try {
            Intent bleIntent = new Intent("com.sylania.temptraq.BLEADV.BLOCK");
            bleIntent.putExtra("patchID", profile.getTracker().getAddress());
            context.sendBroadcast(bleIntent);
        } catch (Exception e) {
        }
    }
}
