/*
 * Does its setup in onCreate: it bumps the stored view count, lays out the full-screen page, fills
 * the labels from the package version and wires the two buttons. The video button logs an
 * analytics event before opening VideoPlayerAcivity, and the skip button just finishes. Pause and
 * resume are reported to Analytics, with Welcome as the name.
 */
package com.sylania.temptraq;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sylania.temptraq.core.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Welcome page that counts its views, shows the app version and UDI, and offers
 * buttons to watch the instruction video or to skip.
 */
public class SplashActivity extends android.app.Activity {

  /**
   * Returns the installed package's versionName, or an empty string if the package lookup fails.
   */
  private String getVersionName() {
    String packageName = this.getPackageName();
    String versionName = "";
    try {
      versionName = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The no-title feature must be requested before any content is set, which is why it comes
    // before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    // The count starts at 0, so the first visit stores 1. It rises each time onCreate runs,
    // including when the activity is recreated, for example after rotation.
    int splashViews = settings.getInt("SPLASH_VIEWS", 0);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt("SPLASH_VIEWS", splashViews + 1);
    editor.apply();

    setContentView(R.layout.activity_splash);

    Button skipButton = findViewById(R.id.btn_skip);
    Button videoButton = findViewById(R.id.btn_video);

    String versionName = getVersionName();
    TextView version = findViewById(R.id.version);
    version.setText(versionName);
    TextView udi = findViewById(R.id.udi);
    // Appends the version with its dots removed; version 2.1.3 gives 213 after the app_udi text.
    // An empty version leaves only the text and a space.
    udi.setText(getString(R.string.app_udi) + " " + versionName.replace(".", ""));

    videoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("Source", "About");
        Analytics.tagEvent("Watch Video", attributes);
        Intent intent = new Intent(SplashActivity.this, VideoPlayerAcivity.class);
        SplashActivity.this.startActivity(intent);
      }
    });
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  @Override
  protected void onPause() {
    Analytics.onPause(null);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.onResume(null);
    // Passes Welcome to setUserId, as the base activity does with each screen's name.
    Analytics.setUserId("Welcome");
  }
}
