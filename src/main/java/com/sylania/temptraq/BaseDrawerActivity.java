/*
 * Abstract base activity that gives subclasses a navigation drawer, keeps a BLE scanning service
 * started and bound, and reports a coarse last-known location to analytics. onCreate sets the
 * subclass layout, registers a broadcast receiver, starts the BLE service on a fresh creation and
 * builds a Google API client. onResume then connects that client, rebuilds the drawer, restarts
 * scanning and may force a login. The drawer's last entry is Login or Account, chosen by an
 * asynchronous current-user fetch from PatchRepository, and the login and account screens rerun
 * setupDrawer when they return. onDestroy unregisters the receiver and unbinds the service that
 * startBleService bound through the application context.
 */
package com.sylania.temptraq;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sylania.temptraq.alert.AlertNotifier;
import com.sylania.temptraq.connect.ConnectRefreshReceiver;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.connect.patch.ResultCallback;
import com.sylania.temptraq.core.Analytics;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.history.Callback;
import com.sylania.temptraq.instructions.InstructionActivity;
import com.sylania.temptraq.service.BLEService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.localytics.android.l0;
import org.joda.time.format.DateTimeFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDrawerActivity extends BaseTemptraqActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onCreate, connected in each onResume and disconnected in onPause; onPause uses it
     * without a null check, so it must exist before the first pause.
     */
    protected GoogleApiClient googleApiClient;
    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created once by startBleService and reused afterwards; non-null also tells onDestroy that a
     * binding was made.
     */
    private Intent serviceIntent = null;
    /**
     * Set only by serviceConnection, so it is null until a binding completes and again after a
     * disconnect; every caller checks for null.
     */
    private BLEService bleService;

    /**
     * The same list object backs the drawer adapter, so ArrayAdapter.add appends here too and the
     * contains checks in setupDrawer see the added Login or Account entry.
     */
    private List<String> drawerOptions;

    public BaseDrawerActivity() {
        super();
    }

    /**
     * Only builds the client and registers this activity for its callbacks; the actual connect
     * happens in onResume.
     */
    protected synchronized void connectGoogleApi() {
        // Create an instance of GoogleAPIClient.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * A missing key reads as the default "I", and both that case and a stored "I" are rewritten to
     * "F" with an asynchronous apply; any other stored value, such as "C", is left unchanged.
     */
    protected void initTemperatureDisplay() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        String temperatureDisplay = sharedPref.getString("temperatureDisplay", "I");
        if (temperatureDisplay.equals("I")) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("temperatureDisplay", "F");
            editor.apply();
        }
    }

    /**
     * Holds the only reference to the running service; the cast assumes BLEService hands back its
     * LocalBinder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            bleService = ((BLEService.LocalBinder) localBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bleService = null;
        }

    };

    /**
     * Starting the service as well as binding it keeps it running after unbinding; this is called
     * on a fresh onCreate, from onResume while bleService is null, and from the receiver, and each
     * call binds again with the same connection.
     */
    protected void startBleService() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, BLEService.class);
            serviceIntent.putExtra("IR_Sample_Time_parameter", 0);
        }
        startService(serviceIntent);
        // Binds through the application context, so the binding is not tied to this activity;
        // onDestroy unbinds it. bleService stays null until onServiceConnected runs asynchronously.
        this.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_NOT_FOREGROUND);
    }

    /**
     * Subclasses supply the layout; setupDrawer skips drawer setup when it has no
     * R.id.drawer_layout.
     */
    public abstract int getLayoutId();

    /**
     * On a background thread, turns the locale's short time pattern into a Joda formatter and logs
     * the current time under the tag "TIME"; the cast assumes the JDK returns a SimpleDateFormat.
     */
    protected void logCurrentTime() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String pattern = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toLocalizedPattern();
                Log.d("TIME", DateTimeFormat.forPattern(pattern).print(System.currentTimeMillis()));
            }
        });
        thread.start();
    }

    protected void launchAccountActivity() {
        Intent intent = new Intent(BaseDrawerActivity.this, ((BaseTemptraqApplication)getApplication()).getAccountActivityClass());
        // Request code 250 is matched in onActivityResult to refresh login state and the drawer.
        startActivityForResult(intent, 250);
    }

    protected void launchLoginActivity() {
        Intent intent = new Intent(BaseDrawerActivity.this, ((BaseTemptraqApplication)getApplication()).getLoginActivityClass());
        // Request code 200 is matched in onActivityResult the same way as 250.
        startActivityForResult(intent, 200);
    }

    /**
     * After 5000 ms on the calling thread's looper, broadcasts an ALERT intent carrying a dummy
     * Tracker with id 1000, a Session named "TEST USER" and the ARMUP alert type.
     */
    protected void sendTestAlert() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlertNotifier notifier = new AlertNotifier(BaseDrawerActivity.this);
                Tracker patch = new Tracker();
                patch.setId(1000);
                Session profile = new Session();
                profile.setName("TEST USER");
                Intent intent = new Intent("com.sylania.temptraq.ALERT");
                intent.putExtra("profile", profile);
                intent.putExtra("patch", patch);
                intent.putExtra("patchID", 100);
                intent.putExtra("com.sylania.temptraq.ALERT_TYPE", "com.sylania.temptraq.ARMUP");

                sendBroadcast(intent);
            }
        }, 5000);
    }

    /**
     * Runs each time the client connects, so each resume reports the location again; a
     * SecurityException, thrown when location permission is missing, is swallowed and nothing is
     * reported.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            Location loc =
                    LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (loc != null) {

                // Coordinates are truncated toward zero to one decimal: 42.378 becomes 423.78,
                // then 423, then 42.3, and -71.117 becomes -71.1; the float division leaves only
                // float precision, about 42.2999992.
                double lat = loc.getLatitude() * 10;
                lat = (int) lat;
                lat = (float) lat / 10.0F;

                double lng = loc.getLongitude() * 10;
                lng = (int) lng;
                lng = (float) lng / 10.0F;

                loc.setLatitude(lat);
                loc.setLongitude(lng);

                Analytics.setLocation(loc);
            }
        } catch (SecurityException ex) {

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * R.array.drawer_options_codes must run parallel to the displayed list, including an entry at
     * the index of the appended Login or Account item, or the lookup throws; an unknown code does
     * nothing except close the drawer.
     */
    protected void onDrawerItemSelected(AdapterView<?> parent, int position) {
        String[] ids = this.getResources().getStringArray(R.array.drawer_options_codes);
        String id = ids[position];
        // "ABOUT" is the one code that goes to SplashActivity; all other codes are matched in the
        // chain below.
        if (!id.equals("ABOUT")) {
            if (id.equals("WEBSITE")) {
                Analytics.tagScreen("Website");
                Uri address = Uri.parse(getString(R.string.url_website));
                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
                startActivity(openLinkIntent);
            } else if (id.equals("SETTINGS")) {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, 1000);
            } else if (id.equals("INSTRUCTIONS")) {
                Analytics.tagScreen("Instrcutions");
                Uri address = Uri.parse(getString(R.string.url_instructions));
                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
                startActivity(openLinkIntent);
            } else if (id.equals("VIEWVIDEO")) {
                Map<String, String> params = new HashMap<>();
                params.put("Source", "Menu");
                Analytics.tagEvent("Watch Video", params);

                Intent intent = new Intent(BaseDrawerActivity.this, VideoPlayerAcivity.class);
                this.startActivity(intent);
            } else if (id.equals("FORBESTRESULTS")) {
                Intent intent = new Intent(BaseDrawerActivity.this, InstructionActivity.class);
                this.startActivity(intent);
            } else if (id.equals("LOGINOUT")) {
                // The same position shows either Login or Account, so the displayed label decides
                // which screen to open.
                String value = (String) parent.getItemAtPosition(position);
                if (value.equals(getString(R.string.action_login))) {
                    launchLoginActivity();
                } else if (value.equals(getString(R.string.action_account))) {
                    launchAccountActivity();
                }
            } else if (id.equals("TEST")) {
                sendTestAlert();
            }

        } else{
                Intent intent = new Intent(BaseDrawerActivity.this, SplashActivity.class);
                startActivity(intent);

        }

        drawerLayout.closeDrawer(drawerList);

    }

    /**
     * Called from every onResume and after login or account results; each call builds a fresh list
     * from the resource array, so appended entries never pile up across calls.
     */
    protected void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        if (drawerLayout == null) {
            return;
        }

        drawerOptions = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.drawer_options)));

        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // set up the drawer's list view with items and click listener
        drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,
                drawerOptions));
        // Clicks pass only the parent and position, which onDrawerItemSelected maps to a code.
        drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDrawerItemSelected(parent, position);
            }
        });

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            // Invalidating the menu on close and open makes the activity rebuild its options menu
            // for the new drawer state.
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Aligns the toggle's indicator with whether the drawer is currently open.
        drawerToggle.syncState();

        // When logged in, the entry is decided only after the asynchronous user fetch; its
        // callbacks may arrive off the UI thread, hence runOnUiThread before touching views.
        if (PatchRepository.requireInstance().isLoggedIn()) {
            PatchRepository.requireInstance().fetchCurrentUser(new ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adds Account only if this list lacks it, so a repeated callback
                            // cannot add a second entry.
                            if (!drawerOptions.contains(getResources().getString(R.string.action_account))) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) drawerList.getAdapter();
                                adapter.add(getResources().getString(R.string.action_account));
                                adapter.notifyDataSetChanged();
                            }
                            drawerToggle.syncState();
                            // The fragment at R.id.list must implement Callback or the cast
                            // throws; execute lets it reload now that the user is known.
                            Callback callback = ((Callback) getFragmentManager().findFragmentById(R.id.list));
                            if (callback != null) {
                                callback.execute();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed fetch the user is offered Login instead of Account.
                            if (!drawerOptions.contains(getResources().getString(R.string.action_login))) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) drawerList.getAdapter();
                                adapter.add(getResources().getString(R.string.action_login));
                                adapter.notifyDataSetChanged();
                            }
                            drawerToggle.syncState();
                        }
                    });
                }
            });
        } else {
            // Not logged in: the list is fresh from this call, so Login is added without a
            // duplicate check.
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) drawerList.getAdapter();
            adapter.add(getResources().getString(R.string.action_login));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For both login (200) and account (250), whatever the result code, the login state is
        // read again, the application is told, ConnectRefreshReceiver gets an explicit broadcast,
        // and the drawer is rebuilt to show Login or Account; other codes, such as settings' 1000,
        // go to the superclass.
        if (requestCode == 200 || requestCode == 250) {
            if (PatchRepository.requireInstance().isLoggedIn()) {
                ((BaseTemptraqApplication)getApplication()).onUserLoggedIn();
            } else {
                ((BaseTemptraqApplication)getApplication()).onUserLoggedOut();
            }
            this.sendBroadcast(new Intent(this, ConnectRefreshReceiver.class));
            setupDrawer();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle must see configuration changes to keep its indicator in step.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the content view
        setContentView(getLayoutId());

        l0.w(FirebaseInstanceId.getInstance().getToken());

        // One receiver is registered twice under two filters; a single unregisterReceiver in
        // onDestroy removes both, and RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sylania.temptraq.BLEADV.BLOCK");
        filter.addAction("com.sylania.temptraq.PROFILE_UPDATE");
        IntentFilter filterStop = new IntentFilter("ACTION_STOP");

        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, actionReceiver, filterStop, ContextCompat.RECEIVER_NOT_EXPORTED);

        // A null bundle means a first creation rather than a recreation such as after rotation;
        // onResume still starts the service whenever it is not yet bound.
        if (savedInstanceState == null) {
            startBleService();
            requestBatteryOptimizationExemption();
        }
        initTemperatureDisplay();

        logCurrentTime();

        // Only builds the client; onResume, which always follows onCreate, connects it.
        connectGoogleApi();

    }

    @Override
    protected void onDestroy() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        // A non-null serviceIntent shows startBleService ran and bound through the application
        // context, so the unbind has to go through that same context.
        if (serviceIntent != null)
            getApplicationContext().unbindService(serviceConnection);

        super.onDestroy();
    }

    /**
     * Initialised with the activity, before onCreate registers it.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.sylania.temptraq.BLEADV.BLE_STARTED")) {
                if (ensureBluetoothEnabled(false)) {
                    startBleService();
                }
            } else if (action.equals("ACTION_STOP")) {
                if (bleService != null) {
                    bleService.stopSelf();
                }

                if (BaseTemptraqActivity.isActivityStarted()) {
                    finishAffinity();
                }
            } else {
                Callback callback = ((Callback) getFragmentManager().findFragmentById(R.id.list));
                if (callback != null) {
                    callback.execute();
                }
            }
        }

    };

    /**
     * The toggle consumes home-button taps that open or close the drawer; it is null when the
     * layout has no drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disconnecting here and connecting in onResume makes onConnected report a location on every
     * resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    /**
     * Stops and then restarts scanning on the bound service; it does nothing until the binding has
     * completed.
     */
    public void restartBleScan() {

        if (bleService != null) {
            bleService.setScanning(false, false);
            bleService.setScanning(true, false);
        }
    }

    /**
     * Order matters: connect the client, rebuild the drawer, make sure the service is started and
     * bound, restart scanning, then enforce login.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (googleApiClient != null)
            googleApiClient.connect();


        setupDrawer();

        if (bleService == null) {
            startBleService();
        }

        restartBleScan();

        // When the application demands a login and none exists, the login screen opens with code
        // 200, and its result later refreshes the drawer through onActivityResult.
        if (((BaseTemptraqApplication)getApplication()).isLoginRequired()) {
            PatchRepository repository =
                    PatchRepository.getInstance(BaseDrawerActivity.this);

            if (!repository.isLoggedIn()) {
                launchLoginActivity();
                return;
            }
        }

    }
}
