/*
 * Parses an event record: after the shared header decode inherited through RecordBase, the
 * constructor reads firmware and hardware version bytes and two big-endian ids from bytes 16 to
 * 30. fillRecord sets the base tracker fields first and then copies these.
 */
package com.sylania.temptraq.frames.d;

import com.sylania.temptraq.core.Tracker;

/*
 * A single Event system record.
 */

public class EventRecord extends RecordBase {
    long radioId;
    long mcuId;
    byte hardwareVersion;
    byte firmwareVersion;

    public EventRecord(byte[] data, int rssi) {
        super(data, rssi);

        getFlags();

        firmwareVersion = (byte) (data[16] & 0xFF);
        hardwareVersion = (byte) (data[17] & 0xFF);
        // Bytes 18 to 24 form a 7-byte big-endian id; masking with 0xFFL widens each byte
        // unsigned, so a high byte can't sign-extend over the others.
        mcuId = ((data[18] & 0xFFL) << 48) | ((data[19] & 0xFFL) << 40) |
                ((data[20] & 0xFFL) << 32) | ((data[21] & 0xFFL) << 24) |
                ((data[22] & 0xFFL) << 16) | ((data[23] & 0xFFL) << 8) |
                (data[24] & 0xFFL);
        radioId = ((data[25] & 0xFFL) << 40) | ((data[26] & 0xFFL) << 32) |
                ((data[27] & 0xFFL) << 24) | ((data[28] & 0xFFL) << 16) |
                ((data[29] & 0xFFL) << 8) | (data[30] & 0xFFL);
    }

    @Override
    public void fillRecord(Tracker tracker) {
        super.fillRecord(tracker);

        tracker.setFirmwareVersion(firmwareVersion);
        tracker.setHardwareVersion(hardwareVersion);
        tracker.setMcuId(mcuId);
        tracker.setRadioId(radioId);
        tracker.setSc0FrameId(getPatchId());
    }

}
