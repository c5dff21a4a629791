package com.sylania.temptraq.frames.d;

import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;

/*
    Status record: created for patch ids whose three low bits are all set.
     */
public class StatusRecord extends RecordBase {
    byte flagByte;
    short sampleCount;
    short pageValue;
    short highCount;
    short lowCount;
    short sensorId;
    short serial;
    byte kind;
    byte alarm;
    byte battery;
    byte spare1;
    byte spare2;
    double temperature;

    public StatusRecord(byte[] data, int offset) {
        super(data, offset);

        getFlags();

        // These 16-bit fields are little-endian, with the low byte first.
        sensorId = (short) (((data[17] & 0xFF) << 8) | (data[16] & 0xFF));
        serial = (short) (((data[19] & 0xFF) << 8) | (data[18] & 0xFF));
        kind = 4;
        flagByte = (byte) (data[20] & 0xFF);
        lowCount = (short) (((data[23] & 0xFF) << 8) | (data[22] & 0xFF));
        // pageValue is 10 bits: the low 2 bits of byte 25 above byte 24.
        pageValue = (short) ((((short) (data[25] & 3) << 8) | (data[24] & 0xFF)) << 0);
        // highCount is 10 bits: the top 6 bits of byte 25 with the low nibble of byte 26 above
        // them.
        highCount = (short) ((((short) ((data[25] & 0xFC) >> 2)) | ((data[26] & 0xF) << 6)) << 0);
        // sampleCount is 12 bits: the high nibble of byte 26 with byte 27 above it.
        sampleCount = (short) (((data[26] & 0xF0) >> 4) | ((data[27] & 0xFF) << 4));
        alarm = (byte) ((flagByte & 0xFF) & 0x1);
        battery = (byte) (data[21] & 0xFF);
        spare1 = 0;
        spare2 = 0;
        temperature = convertTemperature(sampleCount);
    }

    private double convertTemperature(int level) {
        // Uses the same scale as the sample bytes but without the 2200 offset. Example: 3200 / 20
        // - 80 = 80.0.
        return TemperatureUtils.roundTo((0xFFF & (level)) / 20.0 - 80, "###.##");
    }

    @Override
    public void fillRecord(Tracker tracker) {
        super.fillRecord(tracker);

        tracker.setNvmWriteCount(sensorId);
        tracker.setNumberAverage((short) kind);
        tracker.setDataCounter(lowCount);
        tracker.setBatteryVoltage(pageValue);
        tracker.setSensorVoltage(highCount);
        tracker.setSensorTemperature(temperature);
        tracker.setRadioPowerBoostMode((short) alarm);
        tracker.setSensorError((short) battery);
        tracker.setPowerDownPin((short) spare1);
        tracker.setPowerDownPinHighCount((short) spare2);
        tracker.setSc1FrameId(getPatchId());
        tracker.setRebootCount(serial);

        // The tracker is in its error state only when the value rounds to exactly one of these two readings;
        // the exact double comparison depends on roundTo.
        if ((temperature == 124.45) || (temperature == 124.75)) {
            tracker.setErrorState(true);
        }

    }

}
