/*
 * Application object that starts the time library and analytics at launch. It keeps a repeating
 * refresh alarm, which broadcasts to ConnectRefreshReceiver, in step with the login state:
 * scheduleRefresh sets the alarm only when the repository reports a login, and onUserLoggedOut
 * cancels it. Activities call initializeServices so the data singletons exist before any screen
 * uses them. Subclasses name the account, login and main activity classes.
 */
package com.sylania.temptraq;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sylania.temptraq.alert.AlertConfig;
import com.sylania.temptraq.connect.ConnectRefreshReceiver;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.core.Analytics;
import com.sylania.temptraq.database.LivePatchCache;
import com.sylania.temptraq.database.NoteStore;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;

public abstract class BaseTemptraqApplication extends androidx.multidex.MultiDexApplication {
  /**
   * The return values are dropped; the calls are made for their side effect of creating each
   * instance with the given context.
   */
  public static void initializeServices(Context context) {
    // make sure the singletons are created
    ProfileDao.getInstance(context);
    PatchDao.initInstance(context);
    LivePatchCache.getInstance(context);
    NoteStore.getInstance(context);
    PatchRepository.getInstance(context);
  }

  public boolean isRefreshEnabled() {
    return false;
  }

  /**
   * Rebuilds a PendingIntent with the same receiver class and request code 99999 that
   * scheduleRefresh uses. Extras don't count in the match that AlarmManager.cancel makes, so this
   * finds that alarm. It also removes any notification posted with id 99999.
   */
  public void cancelRefreshAlarm() {
    Intent intent = new Intent(this, ConnectRefreshReceiver.class);
    int notificationID = 99999;
    intent.putExtra("notificationId", notificationID);
    PendingIntent alarmIntent = PendingIntent.getBroadcast(this, notificationID, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(alarmIntent);
    NotificationManager notificationManager = (NotificationManager) getSystemService(
        Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(notificationID);
  }

  public abstract Class getAccountActivityClass();

  public abstract Class getLoginActivityClass();

  public abstract Class getActivityClass();

  public boolean shouldRefreshOnStart() {
    return true;
  }

  /**
   * Does nothing unless logged in. Cancelling first replaces any earlier alarm. A new inexact
   * repeating alarm then starts now on the elapsed-realtime clock, which does not wake a sleeping
   * device, and repeats every AlertConfig.getRetryDelayMillis().
   */
  public void scheduleRefresh() {
    PatchRepository repo = PatchRepository.getInstance(this);
    if (!repo.isLoggedIn()) {
      return;
    }
    Intent intent = new Intent(this, ConnectRefreshReceiver.class);
    int notificationID = 99999;
    intent.putExtra("notificationID", notificationID);
    PendingIntent alarmIntent = PendingIntent.getBroadcast(this, notificationID, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
    alarmMgr.cancel(alarmIntent);
    alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
        SystemClock.elapsedRealtime(),
        AlertConfig.getRetryDelayMillis(), alarmIntent);
    sendBroadcast(intent); // refresh once right away
  }

  public void onUserLoggedIn() {
    scheduleRefresh();
  }

  public void onUserLoggedOut() {
    cancelRefreshAlarm();
  }

  /** Nothing in the app requires a login: the cloud is optional. */
  public boolean isLoginRequired() {
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    d.a.a.a.c_2.x(this, new c.b.a.a_2());
    net.danlew.android.joda.JodaTimeAndroid.init(this);
    Analytics.initialize(this);
    scheduleRefresh();
  }
}
