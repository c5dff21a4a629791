package com.sylania.temptraq.frames.d;

import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;

/*
    Status record: created for patch ids whose three low bits are all set.
     */
public class StatusRecord extends RecordBase {
    byte flagByte;
    short sampleCount;
    short batteryVoltage;
    short sensorVoltage;
    short dataCounter;
    short nvmWriteCount;
    short rebootCount;
    byte numberAverage;
    byte radioPowerBoostMode;
    byte sensorError;
    byte powerDownPin;
    byte powerDownPinHighCount;
    double sensorTemperature;

    public StatusRecord(byte[] data, int rssi) {
        super(data, rssi);

        getFlags();

        // These 16-bit fields are little-endian, with the low byte first.
        nvmWriteCount = (short) (((data[17] & 0xFF) << 8) | (data[16] & 0xFF));
        rebootCount = (short) (((data[19] & 0xFF) << 8) | (data[18] & 0xFF));
        numberAverage = 4;
        flagByte = (byte) (data[20] & 0xFF);
        dataCounter = (short) (((data[23] & 0xFF) << 8) | (data[22] & 0xFF));
        // batteryVoltage is 10 bits: the low 2 bits of byte 25 above byte 24.
        batteryVoltage = (short) ((((short) (data[25] & 3) << 8) | (data[24] & 0xFF)) << 0);
        // sensorVoltage is 10 bits: the top 6 bits of byte 25 with the low nibble of byte 26 above
        // them.
        sensorVoltage = (short) ((((short) ((data[25] & 0xFC) >> 2)) | ((data[26] & 0xF) << 6)) << 0);
        // sampleCount is 12 bits: the high nibble of byte 26 with byte 27 above it.
        sampleCount = (short) (((data[26] & 0xF0) >> 4) | ((data[27] & 0xFF) << 4));
        radioPowerBoostMode = (byte) ((flagByte & 0xFF) & 0x1);
        sensorError = (byte) (data[21] & 0xFF);
        powerDownPin = 0;
        powerDownPinHighCount = 0;
        sensorTemperature = convertTemperature(sampleCount);
    }

    private double convertTemperature(int level) {
        // Uses the same scale as the sample bytes but without the 2200 offset. Example: 3200 / 20
        // - 80 = 80.0.
        return TemperatureUtils.roundTo((0xFFF & (level)) / 20.0 - 80, "###.##");
    }

    @Override
    public void fillRecord(Tracker tracker) {
        super.fillRecord(tracker);

        tracker.setNvmWriteCount(nvmWriteCount);
        tracker.setNumberAverage(numberAverage);
        tracker.setDataCounter(dataCounter);
        tracker.setBatteryVoltage(batteryVoltage);
        tracker.setSensorVoltage(sensorVoltage);
        tracker.setSensorTemperature(sensorTemperature);
        tracker.setRadioPowerBoostMode(radioPowerBoostMode);
        tracker.setSensorError(sensorError);
        tracker.setPowerDownPin(powerDownPin);
        tracker.setPowerDownPinHighCount(powerDownPinHighCount);
        tracker.setSc1FrameId(getPatchId());
        tracker.setRebootCount(rebootCount);

        // The tracker is in its error state only when the value rounds to exactly one of these two readings;
        // the exact double comparison depends on roundTo.
        if ((sensorTemperature == 124.45) || (sensorTemperature == 124.75)) {
            tracker.setErrorState(true);
        }

    }

}
