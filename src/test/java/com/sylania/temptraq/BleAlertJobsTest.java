package com.sylania.temptraq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sylania.temptraq.consumer.ProfileDetailActivity;
import com.sylania.temptraq.consumer.ProfileListActivity;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;
import com.sylania.temptraq.frames.FrameDecodingTest;
import com.sylania.temptraq.service.AlertReceiver;
import com.sylania.temptraq.service.BLEService;
import com.sylania.temptraq.service.PatchLogReceiver;
import com.sylania.temptraq.service.PatchRangeAlertReceiver;
import com.sylania.views.TextProgressWheel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 10-12: patch data over BLE, the alerts from their triggers, the patch-lifecycle events. */
@RunWith(RobolectricTestRunner.class)
public class BleAlertJobsTest {
    private static final int SERIAL = 0x123456;   // the patch address FrameDecodingTest.advertisement sends
    private static final int[] STATUS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] ERROR_STATUS = {0, 0, 0, 0, 0, 0, 0, 0, 0x00, 0x02, 0x94, 0xFF};
    private final List<DataSource> sounds = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    private static void advertise(int frameId, int... payload) {
        TestSupport.advertise(FrameDecodingTest.advertisement(3, frameId, payload));
    }

    /** The alarm the app set for this receiver goes off. */
    private void fire(Class<?> receiver) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarm.operation.send();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    private static boolean alertShowing() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing();
    }

    /** The dialog on screen says this and has played the raw sound the code names by id. */
    private void assertAlert(String text, int rawId) {
        assertTrue(alertShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(text));
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + rawId)),
                sounds.get(sounds.size() - 1));
    }

    private List<String> notices() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        }
        return texts;
    }

    /** The patch the last broadcast (BLOCK, after an alarm) names. */
    private int lastBroadcastPatch() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("patchID", 0);
    }

    /** Events of this name logged with the patch's details. */
    private static int events(String name) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            count += item.msg.startsWith("event " + name + " {") && item.msg.contains("Patch ID=123456") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void patchDataReachesScannerStoreListAndDetail() {
        ActivityController<? extends Activity> list = TestSupport.launch();
        Activity scanner = Robolectric.buildActivity(PatchAddScannerActivity.class,
                new Intent(app, PatchAddScannerActivity.class)).setup().get();
        advertise(0x0100, 140, 140, 142);
        assertEquals("123456", ((ListView) scanner.findViewById(R.id.patch_list)).getAdapter().getItem(0));
        scanner.finish();

        TestSupport.saveProfile("Alice", 38.5, SERIAL, 36.0);
        advertise(0x0100, 140, 140, 142);
        Tracker stored = PatchDao.getInstance().getPatchById(SERIAL);
        assertEquals(37.0, stored.getTemperature(), 0.001);
        assertEquals(2, PatchDao.getInstance().getMeasurements(stored, stored.getStartedAt()).size());
        ListView rows = list.get().findViewById(android.R.id.list);
        shadowOf(rows).populateItems();
        assertEquals("99.6°F", ((TextView) rows.getChildAt(0).findViewById(R.id.currentTemp)).getText().toString());

        shadowOf(rows).performItemClick(0);
        Activity detail = Robolectric.buildActivity(ProfileDetailActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        advertise(0x0104, 150, 150);   // 37.5 C
        assertEquals("100.5°F", ((TextProgressWheel) detail.findViewById(R.id.progress)).getInteriorText());
    }

    @Test
    public void bluetoothOffOnRestartsScanAndStopScanningEndsServiceAndScreens() throws Exception {
        Activity list = TestSupport.launch().get();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BLEService[] ble = new BLEService[1];
        app.bindService(new Intent(app, BLEService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ble[0] = ((BLEService.LocalBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        for (int state : new int[]{BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            shadowOf(adapter).setEnabled(state == BluetoothAdapter.STATE_ON);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            ShadowLooper.idleMainLooper();
            assertEquals(state == BluetoothAdapter.STATE_ON ? 1 : 0, shadowOf(adapter).getLeScanCallbacks().size());
        }

        Notification scanning = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(900001);
        assertEquals("Stop Scanning", scanning.actions[0].title.toString());
        scanning.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ble[0]).isStoppedBySelf());
        assertTrue(list.isFinishing());
        ble[0].onDestroy();   // the host's part once the service has stopped itself
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void alertsWithTheScreenOpenShowTheirDialogsAndSounds() throws Exception {
        TestSupport.launch();
        TestSupport.saveProfile("Alice", 38.0, SERIAL, 37.0);
        advertise(0x0100, 160);   // 38.0 C, with calibration above the alert temperature
        assertAlert("Alice has reached the alert temperature", R.raw.car_horn);
        advertise(0x0104, 100);   // a sudden drop to 35.0 C
        assertAlert("The temperature of Alice dropped suddenly", 2131558401);
        advertise(0x0107, STATUS);
        fire(PatchRangeAlertReceiver.class);
        assertAlert("No data from the patch of Alice", 2131558402);
        fire(AlertReceiver.class);
        assertAlert("Alice's patch has been completed", 2131558402);
        advertise(0x0117, ERROR_STATUS);
        assertAlert("The patch of Alice reports an error", 2131558402);
        assertEquals("car_horn", app.getResources().getResourceEntryName(2131558401));
        assertEquals("door_open", app.getResources().getResourceEntryName(2131558402));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {   // the alerts, with the patch and profile, stay in the app
            if ("com.sylania.temptraq.ALERT".equals(sent.getAction())) assertEquals(app.getPackageName(), sent.getPackage());
        }
    }

    @Test
    public void alertDialogsRestoredAfterTheSystemEndedTheScreenStoreTheirButtons() throws Exception {
        ActivityController<? extends Activity> list = TestSupport.launch();
        TestSupport.saveProfile("Alice", 38.0, SERIAL, 37.0);
        advertise(0x0100, 160);
        advertise(0x0104, 100);
        advertise(0x0107, STATUS);
        fire(PatchRangeAlertReceiver.class);
        fire(AlertReceiver.class);
        advertise(0x0117, ERROR_STATUS);
        Bundle state = new Bundle();
        list.saveInstanceState(state).pause().stop().destroy();
        Activity restored = Robolectric.buildActivity(list.get().getClass(), list.get().getIntent()).setup(state).get();
        String[][] buttons = {{"TempAlertDialog", "ALERT_STATE"}, {"ArmUpAlertDialog", "ARMUP_ALERT_DISMISSED"},
                {"PatchRangeDialog", "ERROR_WARNING"}, {"PatchErrorDialog", "ERROR_WARNING"}, {"PatchEndDialog", "PATCH_END"}};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (String[] button : buttons) {
            DialogFragment shown = (DialogFragment) restored.getFragmentManager().findFragmentByTag(button[0]);
            ((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(button[0], prefs.contains("123456." + button[1]));
            prefs.edit().remove("123456." + button[1]).commit();
        }
    }

    @Test
    public void alertsWithNoScreenOpenPostNotifications() throws Exception {
        TestSupport.launch().pause().stop();
        TestSupport.saveProfile("Alice", 38.0, SERIAL, 37.0);
        advertise(0x0100, 160);
        assertTrue(notices().toString().contains("Alice has reached the alert temperature"));
        Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SERIAL + 30000).contentIntent).getSavedIntent();
        assertEquals(ProfileListActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.sylania.temptraq.TEMPALERT", tap.getStringExtra("com.sylania.temptraq.ALERT_TYPE"));
        advertise(0x0104, 100);
        assertTrue(notices().toString().contains("The temperature of Alice dropped suddenly"));
        advertise(0x0107, STATUS);
        fire(PatchRangeAlertReceiver.class);
        assertTrue(notices().contains("No data from the patch of Alice for 15 minutes. Bring the phone closer."));
        assertEquals(SERIAL, lastBroadcastPatch());
        advertise(0x0108, 140);
        assertTrue(notices().contains("The patch of Alice is back in range."));

        TestSupport.resetSingletons();   // the end-of-patch alarm wakes a new process
        fire(AlertReceiver.class);
        assertTrue(notices().contains("The patch of Alice has ended."));
        assertEquals(SERIAL, lastBroadcastPatch());
        advertise(0x0117, ERROR_STATUS);
        assertTrue(notices().toString().contains("The patch of Alice reports an error"));
        assertFalse(alertShowing());

        byte[] bob = FrameDecodingTest.advertisement(3, 0x0100, 160);
        bob[11] = 0x57;   // a second patch, 123457, at its alert temperature
        TestSupport.saveProfile("Bob", 38.0, SERIAL + 1, 37.0);
        TestSupport.advertise(bob);
        tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SERIAL + 20000).contentIntent).getSavedIntent();   // Alice's error notice still opens its own alert
        assertEquals("com.sylania.temptraq.PATCHERROR", tap.getStringExtra("com.sylania.temptraq.ALERT_TYPE"));
        assertEquals("Alice", tap.<Session>getParcelableExtra("profile").getName());
    }

    @Test
    public void aRangeAlarmForAProfileWithoutAPatchShowsNothing() {
        BaseTemptraqApplication.initializeServices(app);
        Session bare = new Session();
        bare.setName("Bob");
        ProfileDao.requireInstance().persist(bare);
        new PatchRangeAlertReceiver().onReceive(app, new Intent().putExtra("profileId", bare.getId()));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void feverAlertIsDueOnlyAtAlertLevelAndRespectsSnoozeAndDismiss() {
        TestSupport.launch();
        TestSupport.saveProfile("Alice", 38.0, SERIAL, 37.0);
        String snoozeKey = "123456.TEMP_SNOOZE_UNTIL";
        advertise(0x0100, 140);   // 37.56 C shown: under the alert temperature
        assertFalse(alertShowing());
        advertise(0x0100, 160);
        assertTrue(alertShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        advertise(0x0100, 160);   // snoozed for the long interval
        assertFalse(alertShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong(snoozeKey, 0)
                > System.currentTimeMillis() + 25 * 60 * 1000L);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(snoozeKey, 0).apply();   // the snooze is over
        advertise(0x0100, 160);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(snoozeKey, 0).apply();
        advertise(0x0100, 160);   // dismissed: quiet while the temperature stays up
        assertFalse(alertShowing());
        advertise(0x0100, 140);
        advertise(0x0100, 160);   // it fell below and rose again
        assertTrue(alertShowing());
    }

    @Test
    public void patchAddAndPatchEndAreLoggedOnceEach() throws Exception {
        TestSupport.launch();
        TestSupport.saveProfile("Alice", 38.0, SERIAL, 37.0);
        advertise(0x0107, STATUS);   // status, then event frames: the patch details are complete
        advertise(0x0103, STATUS);
        advertise(0x0113, STATUS);
        advertise(0x0117, STATUS);
        assertEquals(1, events("Patch Add"));
        fire(PatchLogReceiver.class);
        fire(PatchLogReceiver.class);
        assertEquals(1, events("Patch End"));
    }
}
