/*
 * Stand-in for the Localytics push listener service. The real SDK is not served by any registry;
 * this one logs the push it is handed and stops.
 */
package com.localytics.android;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class GcmListenerService extends IntentService {
    public GcmListenerService() {
        super("GcmListenerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Log.i("Analytics", "push " + intent.getAction() + " " + intent.getExtras());
        }
    }
}
