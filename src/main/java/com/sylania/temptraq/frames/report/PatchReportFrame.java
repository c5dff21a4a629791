/*
 * Decodes an ordinary data report: byte 16 holds the current temperature and bytes 17..30 hold up
 * to 14 history samples. Each sample is placed in time by computeOffset from the frame's patch ID.
 * applyTo then writes the temperature and readings into the tracker unless the current reading is
 * the 2.0 marker.
 */
package com.sylania.temptraq.frames.report;

import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;

import java.util.ArrayList;

public class PatchReportFrame extends ReportFrame {
    double temperature;
    Tracker patch;
    ArrayList<TempReading> reports = new ArrayList<>();

    public PatchReportFrame(byte[] data, int rssi, Tracker patch) {
        super(data, rssi);
        this.patch = patch;
        long startTime = patch.getStartedAt();
        temperature = decodeTemperature(data[16] & 0xff, getOffset());
        // This only applies while the NVM write count is under 1440.
        if (this.patch.getNvmWriteCount() < 1440) {
            this.patch.setEndTime(System.currentTimeMillis());
            this.patch.setEndFrameId(getPatchId());
        }
        // With no recorded start, a start time is derived from the tracker's interval via
        // getTimestampFor.
        if (startTime == 0) { startTime = this.getTimestampFor(this.patch.getInterval()); }
        for (int i = 17; i < 31; i++) {
            int curPos = computeOffset(getPatchId(), i - 17);
            long bTime = TemperatureUtils.addMinutes(curPos, startTime);
            // The loop stops at the first negative offset, so later samples are dropped.
            if(curPos < 0) break;
            double curTemp = decodeTemperature(data[i] & 0xff,getOffset());
            // Codes 250..255 decode to 0, 1 or 2 and are skipped here; every other byte decodes to
            // at least 30.0.
            if(curTemp < 4)
                continue;
                TempReading reading = new TempReading(bTime, curTemp, getPatchId(), curPos, getFlags()>>7, (byte)(data[i] & 0xFF));
                reports.add(reading);
        }
    }

    public static double decodeTemperature(int data, double offset) {
        data = data & 255;
        double temperature;
        switch(data) {
            case 250:
            case 251:
            case 252:
            case 255:
                temperature = 2.0D;
                break;
            case 253:
                temperature = 0.0D;
                break;
            case 254:
                temperature = 1.0D;
                break;
            default:
                // Example: byte 100 gives (100+2200)/20 - 80 = 35.0, and with status 0xF0 the
                // -0.28 offset makes it 34.72.
                temperature = (double)(data + 2200) / 20.0D - 80.0D;
        }
        if(temperature > 4.0D) temperature+=offset;
        temperature = (double) TemperatureUtils.roundTo(temperature,"###.##");
        return temperature;
    }

    /** Low nibble of the code minus the base of its group. */
    public static int getSlot(int code) {
        // Example: code 0x25 has nibble 5 and base 1, giving slot 4; nibbles 3, 7, 11 and 15 keep
        // their own value.
        code &= 15;
        int base = 2;
        switch(code) {
            case 0:
            case 1:
            case 2:
                base = 0;
                break;
            case 4:
            case 5:
            case 6:
                base = 1;
                break;
            case 8:
            case 9:
            case 10:
                break;
            case 12:
            case 13:
            case 14:
                base = 3;
                break;
            default:
                base = 0;
        }

        return code - base;
    }

    /**
     * Seconds covered by the first index + 1 steps: up to 31 steps of 120 s,
     * then up to 137 steps of 600 s; 0 beyond that.
     */
    public static int computeSeconds(int slot, int index) {
        // Example: slot 1 and index 0 give 15 steps, all short, so 1800 s; totals above 168 give
        // 0.
        int total = (14*slot) + index + 1;
        int shortSteps = Math.min(31, total);
        int rest = total - shortSteps;
        int longSteps = Math.min(137, rest);
        return rest - longSteps <= 0 ? shortSteps * 120 + longSteps * 600 : 0;
    }

    public static int getSpan(int code) {
        // Bits 4..15 count 120 s units, e.g. 0x121 gives 18 * 120 = 2160 s.
        return Math.min(((code & 0xfff0) >> 4) * 120, 86400);
    }

    // ── Apply ────────────────────────────────────────────────────────────────
    @Override
    public void applyTo(Tracker patch) {
        // 2.0 comes from codes 250..252 and 255, and such a frame writes nothing at all to the
        // tracker.
        if(temperature == 2.0)
            return;
        super.applyTo(patch);
        patch.setTemperature(temperature);
        if (reports.size() > 0) {
            patch.setReadings(reports);
        }
    }

    public int computeOffset(int code, int index) {
        int seconds = computeSeconds(getSlot(code), index);
        // Example: code 0x121 is slot 1 with a 2160 s span; index 0 gives (2160-1800)/60 = 6
        // minutes, index 4 gives -2, which ends the sample loop.
        return (getSpan(code) - seconds) / 60;
    }
}
