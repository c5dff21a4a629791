package com.sylania.temptraq;

import com.sylania.temptraq.consumer.TTConsumer;

/**
 * The application of the tests (robolectric.properties): the app's own, after the host's part that
 * Robolectric leaves out. Robolectric keeps static fields between tests, so the app's singletons
 * are dropped first; then the manifest's content providers are created, as a device does before
 * Application.onCreate (FirebaseInitProvider initialises Firebase).
 */
public class TestTemptraqApp extends TTConsumer {
    @Override
    public void onCreate() {
        TestSupport.resetSingletons();
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        com.google.firebase.iid.FirebaseInstanceId.clearInstancesForTest();
        TestSupport.installManifestProviders(this);
        super.onCreate();
    }
}
