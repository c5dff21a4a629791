/*
 * Decodes a sample frame: byte 16 gives a base temperature and bytes 17 to 30 give up to fourteen
 * readings. Each reading is placed in time by a minute index derived from the patch id. The
 * constructor builds the readings from the tracker's start time and multiplier. fillRecord then
 * hands the base temperature and any readings to the tracker after the shared header fields.
 */
package com.sylania.temptraq.frames.d;

import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;

import java.util.ArrayList;

/*
  Sample frame: created for any patch id whose two low bits are not both set.
*/

public class SampleRecord extends FrameRecord {
    ArrayList<TempReading> samples = new ArrayList<TempReading>();
    double baseTemperature;
    Tracker tracker;

    public static double toTemperature(int value, double base) {

        // Masking lets callers pass a sign-extended byte. Ordinary values convert as (raw + 2200)
        // / 20 - 80, so raw 200 gives 40.0 and then adds the base. Marker codes give 0 to 3, stay
        // at or below 4 and never get the base.
        value = value & 0xFF;
        double result;

        // 0xF9 to 0xFF are marker codes with fixed values
        switch (value) {

            case 0xFD:
                result = 0.0f;
                break;

            case 0xFE:
                result = 1.0f;
                break;

            case 0xF9:
                result = 3.0f;
                break;

            case 0xFA:
                result = 2.0f;
                break;

            case 0xFB:
                result = 2.0f;
                break;
            case 0xFC:
                result = 2.0f;
                break;
            case 0xFF:
                result = 2.0f;
                break;
            default:
                // Raw value to degrees: (raw + 2200) / 20 - 80
                result = (value + 2200) / 20.0 - 80.0;
                break;
        }

        if (result > 4.0f) result += base;
        return TemperatureUtils.roundTo(result, "###.##");
    }

    /**
     * Returns the low nibble minus a quarter of it, except when its two low bits are both set,
     * where the nibble is returned unchanged: 0x6 gives 5, 0xa gives 8, 0x7 gives 7.
     */
    public static int getBitCount(int type) {

        int bitLength = 0;

        switch (type & 0xF) {

            case 0x0:
            case 0x1:
            case 0x2:
                bitLength = 0;
                break;

            case 0x4:
            case 0x5:
            case 0x6:
                bitLength = 1;
                break;

            case 0x8:
            case 0x9:
            case 0xa:
                bitLength = 2;
                break;

            case 0xc:
            case 0xd:
            case 0xe:
                bitLength = 3;
                break;
        }

        return (type & 0xF) - bitLength;
    }

    public SampleRecord(byte[] data, int rssi, Tracker tracker) {
        super(data, rssi);

        // Stored before the sample loop, since computeSampleIndex reads the multiplier from this
        // field.
        this.tracker = tracker;

        long time;

        time = tracker.getStartedAt();

        baseTemperature = toTemperature(data[16] & 0xFF, getOffset());

        if (this.tracker.getNvmWriteCount() < 1440) {
            tracker.setEndTime(System.currentTimeMillis());
            tracker.setEndFrameId(getPatchId());
        }

        // Without a stored start time, one is estimated from the tracker's interval.
        if (time == 0) {
            time = getTimestampFor(this.tracker.getInterval());
        }

        int recordInterval = getInterval() * 2;

        for (int i = 17; i < 31; i++) {
            int index = computeSampleIndex(getPatchId(), i - 17, 0);

            while (index >= recordInterval) {
                index -= recordInterval;
            }

            // Decoding stops at the first negative index or 0xFF byte, so later bytes are ignored.
            if ((index >= 0) && (
                    (data[i] & 0xFF) != 255)) {

                double temperature = toTemperature((byte) (data[i] & 0xFF),
                        getOffset());

                // Marker codes convert below 4 and are skipped without ending the loop.
                if (!(temperature < 4.0f)) {
                    TempReading reading;

                    reading = new TempReading(TemperatureUtils.addMinutes(index,
                            time),
                            temperature, getPatchId(), index, getFlags() >> 7,
                            (byte) (data[i]
                                    & 0xFF));
                    samples.add(reading);
                }
            } else {
                break;
            }
        }
    }

    @Override
    public void fillRecord(Tracker tracker) {
        super.fillRecord(tracker);

        tracker.setTemperature(baseTemperature);

        // An empty frame leaves the tracker's previous readings in place.
        if (samples.size() > 0) {
            tracker.setReadings(samples);
        }
    }

    /**
     * The slot offset is subtracted from bits 4 to 15 of the key after they are brought down to
     * the interval or divided by the multiplier; the difference is then scaled by twice the
     * multiplier.
     */
    public int computeSampleIndex(int key, int note, int note_start) {
        int slots = computeSlots(getBitCount(key), note);

        int base_index = (key & 0xFFF0) >> 4;
        int index = note_start + base_index;

        if (index > getInterval()) {
            while (index > getInterval()) {
                index -= 5;
            }
        } else {
            index /= tracker.getMultiplier();
        }

        return (index - slots) * 2 * tracker.getMultiplier();
    }

    /**
     * Counts the first 31 positions as one each and the next 137 as five each, giving 0 past
     * position 168. Index 2 with interval 5 gives 34 positions: 31 + 3 * 5 = 46.
     */
    public int computeSlots(int index, int interval) {
        int slot = (index * 14) + interval;
        int one = slot + 1;
        int one_count = Math.min(31, one);   //count of 1 minute intervals
        int five = one - one_count;
        int five_count = Math.min(137, five); //count of 5 minute intervals
        int twenty_five = five - five_count;

        if (twenty_five <= 0) {
            return (one_count * 1) + (five_count * 5);
        } else {
            return 0;
        }
    }

}
