/*
 * Gives every screen built on it a shared setup: onCreate keeps the screen on, registers a
 * receiver for in-app alert broadcasts and makes sure the data singletons exist, and onDestroy
 * unregisters that receiver. The receiver routes each alert by its type extra to one of the show
 * methods. Each show method opens its dialog only when no fragment with the same tag is already
 * attached. The start and stop callbacks move a counter shared by all instances, so other code can
 * ask whether any such screen is started. Helpers ask for Bluetooth, location permission and a
 * battery-optimization exemption, and set up the toolbar title.
 */
package com.sylania.temptraq;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.localytics.android.l0;

import alerts.ArmUpDialog;
import alerts.ErrorDialog;
import alerts.PatchEndDialog;
import alerts.RangeNotificationDialog;
import alerts.TempAlertDialogFragment;

import com.sylania.temptraq.core.Analytics;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;

/**
 * Base activity for the TempTraq app.
 */
public abstract class BaseTemptraqActivity extends AppCompatActivity {

  /**
   * Count of started instances across every subclass: it rises in onStart and falls in onStop.
   * Lifecycle callbacks arrive on the main thread, so it is changed without locking. Example:
   * screen A starts (1), B starts on top (2), A stops (1), so isActivityStarted still reports
   * true.
   */
  private static int startedCount = 0;

  public static boolean isActivityStarted() {
    return startedCount > 0;
  }
  /**
   * Subclasses supply the name that onResume passes to Analytics.setUserId.
   */
  protected abstract String getScreenName();
  /**
   * Returns whether Bluetooth is on at this moment. When interactive is true and Bluetooth is off,
   * it launches the system enable request with code 4000. That outcome only arrives later in
   * onActivityResult, so this call still returns false. A device without an adapter returns false
   * and shows no request. The location permission check runs on every call, whatever the Bluetooth
   * state.
   */
  protected boolean ensureBluetoothEnabled(boolean interactive) {
    BluetoothManager btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
    BluetoothAdapter bAdapter = btManager.getAdapter();
    if (bAdapter != null && !bAdapter.isEnabled() && interactive) {
      startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 4000);
    }
    requestLocationPermission();
    return bAdapter != null && bAdapter.isEnabled();
  }

  /**
   * Opens the system screen that asks to exempt the app from battery optimization, only on API 23
   * and later and only while the app is not already exempt. The stored ask counter is read but not
   * used as a limit. It is incremented after each attempt, even when starting the settings screen
   * threw and the exception was swallowed.
   */
  @SuppressLint("BatteryLife")
  protected void requestBatteryOptimizationExemption() {
    SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    int askedCount = appPrefs.getInt("ASKEDABOUTBATTERYOPTIMIZATION", 0);
    String packageName = this.getPackageName();
    PowerManager pm = (android.os.PowerManager) this.getSystemService(this.POWER_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && !pm.isIgnoringBatteryOptimizations(packageName)) {
      try {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
      } catch (Exception e) {
            /* do nothing */
      }
      appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
      SharedPreferences.Editor ed = appPrefs.edit();
      ed.putInt("ASKEDABOUTBATTERYOPTIMIZATION", ++askedCount);
      ed.apply();
    }
  }

  /**
   * Requests coarse location with request code 1000, and only while that permission is not yet
   * granted.
   */
  protected void requestLocationPermission() {
    if (androidx.core.content.ContextCompat.checkSelfPermission(this,
        Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      {
        androidx.core.app.ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
            1000);
      }
    }
  }

  /**
   * Shortcut for a toolbar whose navigation button goes back.
   */
  protected void setToolbarTitle(String title) {
    setupToolbar(title, true);
  }

  /**
   * Needs a layout containing toolbar_actionbar, because that view is installed as the support
   * action bar and used right away. The built-in title is cleared so that only the custom title
   * views show. The up arrow is displayed in every case, and bUpEnabled only decides whether
   * tapping it calls onBackPressed. A null title shows the generic title view instead of the text
   * one.
   */
  protected void setupToolbar(String title, boolean bUpEnabled) {
    Toolbar myToolbar = findViewById(R.id.toolbar_actionbar);
    setSupportActionBar(myToolbar);
    //noinspection ConstantConditions
    getSupportActionBar().setTitle(null);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    if (bUpEnabled) {
      myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
    }

    View generictitle = myToolbar.findViewById(R.id.toolbar_generictitle);
    TextView actionTitle = myToolbar.findViewById(R.id.toolbar_title);
    if (title != null) {
      actionTitle.setText(title);
      actionTitle.setVisibility(View.VISIBLE);
      generictitle.setVisibility(View.GONE);
    } else {
      actionTitle.setVisibility(View.GONE);
      generictitle.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the arm-up dialog unless one tagged ArmUpAlertDialog is already attached, so repeated
   * broadcasts don't stack copies. The dialog is retained across configuration changes and
   * receives the current time when it is created. If show throws, for example after the activity
   * state was saved, the error is printed and otherwise ignored. The other show methods follow the
   * same pattern with their own tag.
   */
  public void showArmUpAlert(Tracker patch, Session profile, boolean bFromNotification) {
    ArmUpDialog alertDialog = (ArmUpDialog)
        getFragmentManager().findFragmentByTag("ArmUpAlertDialog");
    if (alertDialog == null) {
      DialogFragment newDialog = ArmUpDialog.newInstance(this, profile, patch, bFromNotification,
          System.currentTimeMillis());
      newDialog.setRetainInstance(true);
      try {
        newDialog.show(getFragmentManager(), "ArmUpAlertDialog");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same tag-guarded pattern as showArmUpAlert, keyed by PatchErrorDialog.
   */
  public void showPatchErrorAlert(Tracker patch, Session profile, boolean bFromNotification) {
    ErrorDialog alertDialog = (ErrorDialog)
        getFragmentManager().findFragmentByTag("PatchErrorDialog");
    if (alertDialog == null) {
      DialogFragment newDialog = ErrorDialog.newInstance(this, profile, patch, true,
          System.currentTimeMillis());
      newDialog.setRetainInstance(true);
      try {
        newDialog.show(getFragmentManager(), "PatchErrorDialog");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same tag-guarded pattern, keyed by PatchEndDialog; the receiver uses it for the expiration
   * alert type.
   */
  public void showPatchEndAlert(Tracker patch, Session theSession, boolean bFromNotification) {
    PatchEndDialog fragment = (PatchEndDialog)
        getFragmentManager().findFragmentByTag("PatchEndDialog");
    if (fragment == null) {
      DialogFragment newDialog = PatchEndDialog.newInstance(this, theSession, patch, bFromNotification,
          System.currentTimeMillis());
      newDialog.setRetainInstance(true);
      try {
        newDialog.show(getFragmentManager(), "PatchEndDialog");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same tag-guarded pattern, keyed by PatchRangeDialog; the receiver uses it for the range alert
   * type.
   */
  public void showPatchRangeAlert(Tracker patch, Session profile, boolean bFromNotification) {
    RangeNotificationDialog alertDialog = (RangeNotificationDialog)
        getFragmentManager().findFragmentByTag("PatchRangeDialog");
    if (alertDialog == null) {
      DialogFragment newDialog = RangeNotificationDialog.newInstance(this, profile, patch, bFromNotification,
          System.currentTimeMillis());
      newDialog.setRetainInstance(true);
      try {
        newDialog.show(getFragmentManager(), "PatchRangeDialog");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same tag-guarded pattern, keyed by TempAlertDialog.
   */
  public void showTempAlert(Tracker patch, Session profile, boolean bFromNotification) {
    TempAlertDialogFragment fragment = (TempAlertDialogFragment)
        getFragmentManager().findFragmentByTag("TempAlertDialog");
    if (fragment == null) {
      DialogFragment newDialog = TempAlertDialogFragment.newInstance(this, profile, patch, bFromNotification,
          System.currentTimeMillis());
      newDialog.setRetainInstance(true);
      try {
        newDialog.show(getFragmentManager(), "TempAlertDialog");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Code 4000 is the Bluetooth enable request from ensureBluetoothEnabled. A cancel, or any result
   * other than OK, shows a short toast saying Bluetooth was not activated. Other request codes go
   * straight to the superclass.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 4000 && resultCode != RESULT_OK) {
      Toast.makeText(getApplicationContext(),
          getResources().getString(R.string.Bluetooth_not_activated),
          Toast.LENGTH_SHORT).show();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Handles only the in-app ALERT action. It reads the tracker, the session and the
   * fromNotification flag (false when absent) from the extras, then picks the dialog from the
   * ALERT_TYPE extra. Proximity alerts and unrecognized types show nothing. Each instance between
   * onCreate and onDestroy has its own receiver registered, so each such screen gets the broadcast
   * and shows the dialog on its own fragment manager.
   */
  private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.sylania.temptraq.ALERT")) {
        String sAlertType = intent.getStringExtra("com.sylania.temptraq.ALERT_TYPE");
        Tracker patch = intent.getParcelableExtra("patch");
        Session profile = intent.getParcelableExtra("profile");
        boolean bFromNotification = intent.getBooleanExtra("fromNotification", false);
        if (sAlertType.equals("com.sylania.temptraq.TEMPALERT")) {
          BaseTemptraqActivity.this.showTempAlert(patch, profile, bFromNotification);
        } else if (sAlertType.equals("com.sylania.temptraq.ARMUP")) {
          BaseTemptraqActivity.this.showArmUpAlert(patch, profile, bFromNotification);
        } else if (sAlertType.equals("com.sylania.temptraq.PATCHERROR")) {
          BaseTemptraqActivity.this.showPatchErrorAlert(patch, profile, bFromNotification);
        } else if (sAlertType.equals("com.sylania.temptraq.PROXIMITY")) {
          // proximity alerts show no dialog
        } else if (sAlertType.equals("com.sylania.temptraq.RANGE")) {
          BaseTemptraqActivity.this.showPatchRangeAlert(patch, profile, bFromNotification);
        } else if (sAlertType.equals("com.sylania.temptraq.EXPIRATION")) {
          BaseTemptraqActivity.this.showPatchEndAlert(patch, profile, bFromNotification);
        }
      }
    }
  };

  /**
   * On API 33 and later the receiver is registered as not exported, so broadcasts from other apps
   * do not reach it. Initializing services here means whichever screen opens first still finds the
   * singletons created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().getDecorView().setBackgroundColor(
        getResources().getColor(R.color.app_background));
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.sylania.temptraq.ALERT");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(alertReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(alertReceiver, filter);
    }
    BaseTemptraqApplication.initializeServices(getApplicationContext());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the registration in onCreate; a receiver left registered would outlive the activity.
    if (alertReceiver != null)
      unregisterReceiver(alertReceiver);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    l0.i(intent);
  }

  @Override
  protected void onPause() {
    Analytics.onPause(this);
    super.onPause();
  }

  /**
   * Reports the resume to Analytics and passes the subclass screen name to setUserId each time the
   * screen comes to the front.
   */
  @Override
  protected void onResume() {
    super.onResume();
    Analytics.onResume(this);
    Analytics.setUserId(getScreenName());
    l0.i(getIntent());

  }

  @Override
  protected void onStart() {
    super.onStart();
    ++startedCount;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Balanced with onStart, so the count returns to zero once no screen is started.
    --startedCount;
  }

}
