package com.sylania.temptraq.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sylania.temptraq.BaseTemptraqActivity;
import com.sylania.temptraq.BaseTemptraqApplication;
import com.sylania.temptraq.R;
import com.sylania.temptraq.consumer.ProfileListActivity;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;

/**
 * Handles a scheduled expiration alert. It reads the "patchId", "profileId" and "notificationID"
 * int extras, each defaulting to 0 when absent. It then shows the alert for that profile and
 * broadcasts BLEADV.BLOCK with the address of the profile's tracker.
 */
public class AlertReceiver extends BroadcastReceiver {

	/**
	 * Sends the alert broadcast message.
	 *
	 * @param context   the context for this method.
	 * @param alertType the type of alert.
	 * @param profile   the profile.
	 * @param patch     the patch.
	 */
	private void sendAlert(Context context, String alertType, Session profile, Tracker patch) {
		Intent intent = new Intent("com.sylania.temptraq.ALERT"); // Callers need a handler that implements BroadcastReceiver for this event
		intent.putExtra("profile", profile);
		intent.putExtra("patch", patch);
		intent.putExtra("patchID", patch.getAddress());
		intent.putExtra("com.sylania.temptraq.ALERT_TYPE", alertType);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Show expiration notification.
	 *
	 * @param context        the context.
	 * @param profile        the profile.
	 * @param notificationId the notification.
	 */
	private void showExpirationNotification(Context context, Session profile, int notificationId) {

		if (profile == null) return;

		if (profile.getTracker().isErrorState()) return;   //no ALERT if already in error

		BaseTemptraqApplication.initializeServices(context);

		//check is activity running
		if (BaseTemptraqActivity.isActivityStarted()) {
			sendAlert(context, "com.sylania.temptraq.EXPIRATION", profile, profile.getTracker());
		} else {
			// Channels are created before the builder uses "ALERT_CHANNEL_ID". On API 26+ a
			// notification aimed at a channel that does not exist yet is not shown. Repeating the
			// call on every alert is harmless because an existing channel is left as it is.
			createChannels(context);

			StringBuffer title = new StringBuffer();
			title.append(context.getString(R.string.expiration_notification_title));

			String text = context.getResources().getString(R.string.expiration_notification_message, profile.getName());

			// On API 26+ the channel's own sound settings govern playback, so this builder sound
			// applies only below API 26.
			Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert);

			// Prepare notification
			//
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ALERT_CHANNEL_ID");
			builder.setSmallIcon(R.drawable.ic_notification);
			builder.setContentTitle(title.toString());
			builder.setSound(soundUri);
			builder.setVibrate(new long[]{500, 0, 500});
			builder.setAutoCancel(true);
			builder.setOnlyAlertOnce(true);
			builder.setOngoing(false);
			builder.setDefaults(7);

			//for long text
			NotificationCompat.BigTextStyle alertNotificationStyle = new NotificationCompat.BigTextStyle();
			alertNotificationStyle.bigText(text);
			builder.setStyle(alertNotificationStyle);
			//


			Intent intent = new Intent(context, ProfileListActivity.class);
			intent.putExtra("fromNotification", true);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// This adds the parent activities declared in the manifest, so Back from the opened
			// list walks up that stack instead of leaving the app.
			stackBuilder.addParentStack(ProfileListActivity.class);
			stackBuilder.addNextIntent(intent);
			// Request code 0 and FLAG_UPDATE_CURRENT make this notice share one PendingIntent with
			// the range and scanning notices. Its extras are replaced by the latest one's.
			PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);

			// Show notification
			//
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting again with the same id replaces the earlier notification. When the extra is
			// missing the id is 0, so such alerts overwrite each other.
			notificationManager.notify(notificationId, builder.build());
		}
	}

	public void createChannels(Context context) {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Context appContext = context.getApplicationContext();
			String name = "Alerts";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel("ALERT_CHANNEL_ID", name, importance);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);

			name = "Information";
			importance = NotificationManager.IMPORTANCE_DEFAULT;
			channel = new NotificationChannel("INFO_CHANNEL_ID", name, importance);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Extra keys are case-sensitive. These are read as "patchId" and "profileId", while the
		// outgoing broadcasts use "patchID".
		int patchId = intent.getIntExtra("patchId", 0);
		int profileId = intent.getIntExtra("profileId", 0);

		BaseTemptraqApplication.initializeServices(context);
		PatchDao patchDao = PatchDao.initInstance(context);
		patchDao.getPatchById(patchId);
		ProfileDao profileDao = ProfileDao.requireInstance();
		Session session = profileDao.findProfileById(profileId);

		showExpirationNotification(context, session, intent.getIntExtra("notificationID", 0));

		// showExpirationNotification already returns on a null session. This block is the only
		// other place that dereferences it.
		try {
			Intent bleAdvIntent = new Intent("com.sylania.temptraq.BLEADV.BLOCK");
			bleAdvIntent.putExtra("patchID", session.getTracker().getAddress());
			context.sendBroadcast(bleAdvIntent);
		} catch (Exception e) {
			// ignored: the profile may not exist
		}

	}
}
