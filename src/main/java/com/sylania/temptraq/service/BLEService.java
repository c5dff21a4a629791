/*
 * Runs a foreground Bluetooth LE scan and passes each received advertisement's raw bytes and RSSI
 * to PatchProcessorService through startService. onCreate posts periodicScan at once; it restarts
 * the filtered scan and reposts itself every 15 minutes. onCreate also registers receivers for a
 * BLESTATUS toggle, Bluetooth state changes and ACTION_STOP. scanEnabled, set by the BLESTATUS
 * broadcast, gates only the forwarding in leScanCallback, not the scan itself. onStartCommand puts
 * the service in the foreground with notification 900001, setScanning reuses that id for status
 * text, and onDestroy stops scanning, drops the receivers and the reposting, and cancels the
 * notification.
 */
package com.sylania.temptraq.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sylania.temptraq.R;
import com.sylania.temptraq.consumer.ProfileListActivity;
import com.sylania.temptraq.database.LivePatchCache;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;
import com.sylania.temptraq.frames.PatchProcessorService;

import java.util.UUID;

public class BLEService extends Service {
    private final static String logTag = BLEService.class.getSimpleName();

    private BluetoothAdapter adapter;
    /**
     * Created while the service is constructed, which happens on the main thread, so periodicScan
     * runs there.
     */
    private Handler handler = new Handler();

    /**
     * Notification channel for the scanning status; onStartCommand creates it on Android O and
     * later before the first notification is built.
     */
    String channelId = "BLE_STATUS";
    /**
     * Boxed flag written by statusReceiver and read in leScanCallback; it stays true until a
     * BLESTATUS broadcast says otherwise.
     */
    private Boolean scanEnabled = true;

    private final IBinder binder = new LocalBinder();

    /**
     * Returned from onBind so clients in the same process can call the service directly, for
     * example setScanning.
     */
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    /**
     * Starts PatchProcessorService once per advertisement, passing the record bytes and RSSI as
     * the data and rssi extras.
     */
    private void sendScanResult(byte[] data,int rssi) {
        LivePatchCache.getInstance(this);
        PatchDao dao = PatchDao.initInstance(this);
        ProfileDao pdao = ProfileDao.getInstance(this);

        // perform service work in background
        Intent processorService = new Intent(this,PatchProcessorService.class);
        processorService.putExtra("data",data);
        processorService.putExtra("rssi",rssi);
        startService(processorService);
    }

    /**
     * Registered twice in onCreate, once for Bluetooth state changes and once for ACTION_STOP,
     * which the notification's Stop Scanning button broadcasts.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String msg = "";
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                msg = action;
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // ERROR is the fallback when the extra is missing, and it lands in the default
                    // branch.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            msg += "/Bluetooth off";
                            adapter.stopLeScan(leScanCallback);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            msg += "/Turning Bluetooth off...";
                            break;
                        case BluetoothAdapter.STATE_ON:
                            msg += "/Bluetooth on";
                            // This restart uses no UUID filter, unlike setScanning, so every
                            // advertisement reaches leScanCallback until periodicScan next
                            // restarts the filtered scan.
                            adapter.startLeScan(leScanCallback);
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            msg += "/Turning Bluetooth on...";
                            break;
                        default:
                            msg += "/Other - " + state;
                    }
                } else
                    msg += "/ (not state change)";
                Log.d("BLESTATE", msg);
            }
            else if (action.equals("ACTION_STOP")) {
                // Stopping the service runs onDestroy, which stops scanning and cancels the
                // notification.
                stopSelf();
            }
        }
    };


    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Scanning continues while this flag is false; advertisements are only dropped
                    // here.
                    if (true == scanEnabled) {
                        sendScanResult(scanRecord,rssi);
                    }
                }
            };

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.sylania.temptraq.BLESTATUS".equals(action)) {
                // A missing BLEActive extra counts as active.
                scanEnabled = intent.getBooleanExtra("BLEActive", true);
                if (true == scanEnabled) {
                    Log.i(logTag, "GattUpdate");
                }
            }
        }
    };


    private Runnable periodicScan = new Runnable () {

        @Override
        public void run() {
            // Stopping and then starting restarts the filtered scan; showStatus false keeps the
            // notification text unchanged.
            setScanning(false,false);
            setScanning(true,false);
            // Reposts itself 900000 ms later; onDestroy removes the pending run.
            handler.postDelayed(periodicScan, 1000*60*15); // 15 minutes
        }
    };


    private static IntentFilter createStatusFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sylania.temptraq.BLESTATUS");
        return intentFilter;
    }

    private void cancelNotification(int notificationID) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
    }

    IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    IntentFilter stopFilter = new IntentFilter("ACTION_STOP");

    private Notification showNotification(int notificationID,String message) {
        // Tapping Stop Scanning broadcasts ACTION_STOP; FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent with request code 10000.
        PendingIntent stopIntent = PendingIntent.getBroadcast(this, 10000, new Intent("ACTION_STOP"), PendingIntent.FLAG_CANCEL_CURRENT);

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), channelId);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.addAction(R.drawable.ic_notification,"Stop Scanning",stopIntent);
        builder.setContentTitle(getApplicationContext().getString(R.string.app_name));


        Intent mainActivityIntent = new Intent(getApplicationContext(),ProfileListActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(ProfileListActivity.class);
        stackBuilder.addNextIntent(mainActivityIntent);
        // A null message gives the default scanning text, which is what the foreground
        // notification uses.
        builder.setContentText(message==null ? "Scanning for patches" : message);

        // Tapping the notification opens ProfileListActivity with its parent stack behind it.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Posting under an existing id replaces that notification, so status updates overwrite the
        // foreground one.
        notificationManager.notify(notificationID, notification);
        return notification;
    }

    public void setScanning(boolean scan,boolean showStatus) {
        // The adapter is fetched afresh on each call and kept in the field that stateReceiver also
        // uses.
        adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        if (adapter != null) {
            if (!adapter.isEnabled()) {
                // A scan request with Bluetooth off stops the whole service; a stop request just
                // returns.
                if (scan) stopSelf();
                return;
            }
            if (scan) {
                UUID[] filterUuids = new UUID[1];
                filterUuids[0] = UUID.fromString("0000C2FE-0000-1000-8000-00805F9B34FB");
                // Only advertisements that list this service UUID reach leScanCallback.
                adapter.startLeScan(filterUuids, leScanCallback); //filter
                if (showStatus) showNotification(900001,"Scanning enabled");
                Log.e(logTag, "Start BLE Scan with UUID filter...");
            } else {
                adapter.stopLeScan(leScanCallback);
                if (showStatus) showNotification(900001,"Scanning disabled");
                Log.e(logTag, "Stop BLE Scan...");
            }
        } else {
            // A null adapter means the device has no Bluetooth; the user sees a toast and the scan
            // state does not change.
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.bluetooth_not_available)+"!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Posts the first periodicScan run with no delay, which starts the filtered scan.
        handler.postDelayed(periodicScan,0L);
        ContextCompat.registerReceiver(this, statusReceiver, createStatusFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        // unregisterReceiver in onDestroy removes both registrations of stateReceiver at once.
        ContextCompat.registerReceiver(this, stateReceiver, stopFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, stateReceiver, stateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // May post a Scanning disabled status under 900001, which cancelNotification removes at
        // the end.
        setScanning(false,true);
        unregisterReceiver(statusReceiver);
        handler.removeCallbacks(periodicScan);
        unregisterReceiver(stateReceiver);
        cancelNotification(900001);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // An explicit ACTION_STOP start intent leaves the foreground state and does not ask to be
        // restarted.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("ACTION_STOP")) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Channels exist only on Android O and later; re-creating an existing channel leaves its
        // user settings in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Scanning Status",
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        // A null intent, as the system sends when it restarts a sticky service, also takes this
        // path.
        startForeground(900001,showNotification(900001,null));
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;

    }

    @Override
    public boolean onUnbind(Intent intent){
        Log.d(BLEService.class.getName(), "UNBIND");
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }
}
