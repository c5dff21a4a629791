package com.sylania.temptraq.consumer;

import android.content.Intent;
import android.os.Bundle;

import com.sylania.temptraq.BaseDrawerActivity;
import com.sylania.temptraq.R;

/**
 * The launcher: the profile list under a toolbar, with the navigation drawer. Opened from an alert
 * notification, it shows that alert's dialog.
 */
public class ProfileListActivity extends BaseDrawerActivity {

    @Override
    protected String getScreenName() {
        return "Profile List";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(null, false);
        showNotificationAlert(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showNotificationAlert(intent);
    }

    /**
     * A notification's tap intent carries the alert it was posted for; it is handed to the alert
     * receiver of this screen, which shows the matching dialog.
     */
    private void showNotificationAlert(Intent intent) {
        if (intent.getBooleanExtra("fromNotification", false)
                && intent.hasExtra("com.sylania.temptraq.ALERT_TYPE")) {
            Intent alert = new Intent("com.sylania.temptraq.ALERT");
            alert.putExtras(intent);
            alert.setPackage(getPackageName());
            sendBroadcast(alert);
        }
    }
}
