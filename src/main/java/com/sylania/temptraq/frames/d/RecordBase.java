/*
 * Common parent of EventRecord and StatusRecord, adding nothing to FrameRecord.
 */
package com.sylania.temptraq.frames.d;

public abstract class RecordBase extends FrameRecord {
    protected RecordBase(byte[] bytes, int rssi) {
        super(bytes, rssi);
    }
}
