/*
 * Background worker that reads a frame's bytes and signal strength from the intent's "data" and
 * "rssi" extras and hands them to FrameReceiver.handle.
 */
package com.sylania.temptraq.frames;

import android.app.IntentService;
import android.content.Intent;

import com.sylania.temptraq.BaseTemptraqApplication;

public class PatchProcessorService extends IntentService {
    public PatchProcessorService() {
        super("PatchProcessor");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored; a missing "rssi" extra becomes 0.
        if (intent == null) return;
        byte[] payload = intent.getByteArrayExtra("data");
        int rssi = intent.getIntExtra("rssi", 0);
        BaseTemptraqApplication.initializeServices(this);
        new FrameReceiver(this).handle(payload, rssi);
    }
}
