/*
 * Handles incoming messaging-service messages in one of two ways. If the data payload contains an
 * "ll" key, the whole payload is copied into a Bundle and forwarded as RECEIVE extras to the
 * listener service. Otherwise a notification is shown from the payload's "message" value, and
 * tapping it opens ProfileListActivity.
 */
package com.sylania.temptraq;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sylania.temptraq.consumer.ProfileListActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.localytics.android.GcmListenerService;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private Bundle toBundle(Map<String, String> props)
    {
        // A null map gives an empty Bundle rather than null.
        Bundle extras = new Bundle(props != null ? props.size() : 0);
        if (props != null)
        {
            for (Map.Entry<String, String> entry : props.entrySet())
            {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
        return extras;
    }

    /**
     * Handles the data of a received message.
     *
     * @param remoteMessage Object representing the message received.
     */
    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage)
    {
        Map<String, String> data = remoteMessage.getData();
        if (data != null)
        {
            // Only the presence of the "ll" key is checked, not its value.
            if (data.containsKey("ll"))
            {
                Intent listenerIntent = new Intent(getApplicationContext(), GcmListenerService.class);
                listenerIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
                listenerIntent.putExtras(toBundle(data));
                getApplicationContext().startService(listenerIntent);
            }
            else
            {
                showNotification(data.get("message"));
            }
        }
    }

    private void showNotification(String messageBody)
    {
        // A missing or empty message produces no notification.
        if (TextUtils.isEmpty(messageBody) == false)
        {
            Intent intent = new Intent(this, ProfileListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 and FLAG_ONE_SHOT mean the intent can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.icon_launcher);
            notificationBuilder.setContentTitle("FCM Message");
            notificationBuilder.setContentText(messageBody);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setDefaults(3);
            notificationBuilder.setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed notification id of 0 means each new message replaces the previous
            // notification.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
