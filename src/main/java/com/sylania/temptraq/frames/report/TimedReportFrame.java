/*
 * Decodes the SC0 identity frame, whose patch ID has low bits 0b011: version bytes at 16 and 17, a
 * 7-byte MCU ID and a 6-byte radio ID. applyTo copies these into the tracker and records the
 * frame's patch ID as the SC0 frame ID, which FrameReceiver checks before sending the add log.
 */
package com.sylania.temptraq.frames.report;

import com.sylania.temptraq.core.Tracker;

public class TimedReportFrame extends BaseReportFrame {

    byte firmwareVersion;          // byte [16]
    byte hardwareVersion;          // byte [17]
    /**
     * The mcuId occupies 7 bytes, giving a 56-bit value.
     */
    long mcuId;          // bytes [18..24], big-endian
    long radioId;      // bytes [25..30], big-endian

    public TimedReportFrame(byte[] data, int rssi) {
        super(data, rssi);
        getFlags();
        firmwareVersion  = (byte) (data[16] & 0xFF);
        hardwareVersion  = (byte) (data[17] & 0xFF);
        // Each byte is masked before widening to stop sign extension, and 56 bits always leave the
        // long non-negative.
        mcuId  = ((long)(data[18] & 0xFF) << 48) | ((long)(data[19] & 0xFF) << 40) | ((long)(data[20] & 0xFF) << 32)
                | ((long)(data[21] & 0xFF) << 24) | ((long)(data[22] & 0xFF) << 16) | ((long)(data[23] & 0xFF) <<  8)
                |  (long)(data[24] & 0xFF);
        // Reading up to byte 30 relies on the 31-byte minimum checked in ReportFrame.parse.
        radioId = ((long)(data[25] & 0xFF) << 40) | ((long)(data[26] & 0xFF) << 32) | ((long)(data[27] & 0xFF) << 24)
            | ((long)(data[28] & 0xFF) << 16) | ((long)(data[29] & 0xFF) << 8) | (long)(data[30] & 0xFF);
    }

    // ── Apply ─────────────────────────────────────────────────────────────────

    @Override
    public void applyTo(Tracker patch) {
        super.applyTo(patch);
        patch.setFirmwareVersion(firmwareVersion);
        patch.setHardwareVersion(hardwareVersion);
        patch.setMcuId(mcuId);
        patch.setRadioId(radioId);
        patch.setSc0FrameId(getPatchId());

    }
}
