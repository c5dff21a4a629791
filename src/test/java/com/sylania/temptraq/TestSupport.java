package com.sylania.temptraq;

import android.app.Activity;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;
import com.sylania.temptraq.service.BLEService;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * Robolectric keeps static fields between tests, while each test gets a new application and data
 * folder: the app's singletons are dropped so that they are made again for the new application.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetSingletons() {
        for (String name : new String[]{
                "com.sylania.temptraq.database.PatchDao",
                "com.sylania.temptraq.database.ProfileDao",
                "com.sylania.temptraq.database.NoteStore",
                "com.sylania.temptraq.database.LivePatchCache",
                "com.sylania.temptraq.connect.patch.PatchRepository"}) {
            setStatic(name, "instance", null);
        }
        // the shared database connections of the stores, and the count of started screens
        for (String name : new String[]{
                "com.sylania.temptraq.database.EntityStore",
                "com.sylania.temptraq.database.UuidStore"}) {
            setStatic(name, "dbHelper", null);
            setStatic(name, "database", null);
            setStatic(name, "refCount", 0);
        }
        setStatic("com.sylania.temptraq.BaseTemptraqActivity", "startedCount", 0);
        com.sylania.temptraq.history.HistoryRegistry.histories.clear();
    }

    /**
     * What a device does before Application.onCreate and Robolectric leaves out: create the
     * manifest's content providers (FirebaseInitProvider initialises Firebase from the resources).
     */
    public static void installManifestProviders(Context context) {
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
                provider.attachInfo(context, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the launcher activity that the manifest names, as a device does from its home screen,
     * with Bluetooth on. Robolectric creates no service that is started or bound: the BLE service
     * is created here and its binder handed to the screens that bind it.
     */
    public static ActivityController<? extends Activity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Intent bleIntent = new Intent(app, BLEService.class);
        BLEService ble = Robolectric.buildService(BLEService.class, bleIntent).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLEService.class), ble.onBind(bleIntent));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(launcher, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The host's part for services the app starts: Robolectric only records startService, so each
     * recorded IntentService (the frame processor, the analytics push service) is run here, as a
     * device would run it; then the main looper delivers what they sent.
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * A patch advertises: the scan record reaches the scan callbacks of the BLE service (Robolectric's
     * Bluetooth adapter stands in for the radio), and the services it starts are run.
     */
    public static void advertise(byte[] scanRecord) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, scanRecord);
        }
        runStartedServices();
    }

    /** A profile with its patch (seen an hour ago, last data now), stored as the profile editor stores them. */
    public static Session saveProfile(String name, double alertTemp, int address, double temperature) {
        BaseTemptraqApplication.initializeServices(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        Tracker patch = new Tracker(1, address, 0);
        patch.setUuid(UUID.randomUUID().toString());
        patch.setStartedAt(now - 60 * 60 * 1000L);
        patch.setLastContact(now);
        patch.setTemperature(temperature);
        PatchDao.getInstance().insertPatch(patch);
        Session profile = new Session();
        profile.setName(name);
        profile.setAlertTemp(alertTemp);
        ProfileDao.requireInstance().persist(profile);
        PatchDao.getInstance().setProfileId(patch.getUuid(), profile.getId());
        return ProfileDao.requireInstance().findProfileById(profile.getId());
    }
}
