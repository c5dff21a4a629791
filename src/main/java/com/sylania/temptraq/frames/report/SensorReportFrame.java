/*
 * Decodes the SC1 diagnostic frame, whose patch ID has low bits 0b111. It reads little-endian
 * counters, the mode and error bytes, and three values packed into bytes 24..27, and it converts
 * the 12-bit average into a sensor temperature. applyTo copies all of these into the tracker,
 * records the frame's patch ID as the SC1 frame ID and sets error state for two readings.
 */
package com.sylania.temptraq.frames.report;

import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;

public class SensorReportFrame extends BaseReportFrame {

    short nvmWriteCount;
    short rebootCount;
    byte numberAverage;
    byte mode;
    short dataCounter;
    short batteryVoltage;
    short sensorVoltage;
    short avgRaw;
    byte radioPowerBoostMode;
    double sensorTemperature;

    byte sensorError;          // byte [21]
    byte powerDownPin;
    byte powerDownPinHighCount;

    public SensorReportFrame(byte[] data, int rssi) {
        super(data, rssi);
        getFlags();
        // Little-endian: bytes 16=0x10 and 17=0x02 give 0x0210 = 528.
        nvmWriteCount = (short) (((short)data[17] & 0xFF) << 8 | (short)data[16] & 0xFF);
        rebootCount = (short) (((short)data[19] & 0xFF) << 8 | (short)data[18] & 0xFF);

        // Fixed at 4 and not read from the frame; the power-down fields below are likewise always
        // 0.
        numberAverage = 4;
        mode = data[20];
        dataCounter = (short) (((short)data[23] & 0xFF)  << 8 | (short)data[22] & 0xFF);
        batteryVoltage = 0;
        // The two 10-bit values and the 12-bit average are packed across bytes 24 to 27.
        batteryVoltage |= (((short)data[25]   & 0x03) << 8 | (short)data[24]   & 0xFF) << 0;
        sensorVoltage = 0;
        // The upper six bits of byte 25 form the low bits and the low nibble of byte 26 forms the
        // top four bits, giving 10 bits.
        sensorVoltage |= (((short)data[25]   & 0xFC) >> 2 | (short)((short)data[26] & 0x0F)<<6)<<0;  //data[25] = 6 bit lsb
        avgRaw = 0;
        // The high nibble of byte 26 and all of byte 27 form a 12-bit value.
        avgRaw |= ((((short)data[26]   & 0xF0) >> 4 | (short)((short)data[27] & 0xFF)<<4)<<0);
        // Bit 0 of the mode byte
        radioPowerBoostMode = (byte)(mode & 0xFF & 1);
        sensorError = (byte) (data[21] & 0xFF);
        powerDownPin = 0;
        powerDownPinHighCount = 0;
        sensorTemperature = decodeTemp(avgRaw);
    }

    private double decodeTemp(int raw) {
        raw = raw & 0xfff;
        // raw/20 - 80, e.g. raw 2000 gives 20.0.
        double d = ((double)raw/20.0f) - (double)80f;
        return TemperatureUtils.roundTo(d,"###.##");
    }

    // ── Apply ─────────────────────────────────────────────────────────────────
    @Override
    public void applyTo(Tracker patch) {
        super.applyTo(patch);
        patch.setNvmWriteCount(nvmWriteCount);
        patch.setNumberAverage(numberAverage);
        patch.setDataCounter(dataCounter);
        patch.setBatteryVoltage(batteryVoltage);
        patch.setSensorVoltage(sensorVoltage);
        patch.setSensorTemperature(sensorTemperature);
        patch.setRadioPowerBoostMode(radioPowerBoostMode);
        patch.setSensorError(sensorError);
        patch.setPowerDownPin(powerDownPin);
        patch.setPowerDownPinHighCount(powerDownPinHighCount);
        patch.setSc1FrameId(getPatchId());
        patch.setRebootCount(rebootCount);
        // These readings come from raw 4089 and 4095, since (124.45+80)*20 = 4089 and
        // (124.75+80)*20 = 4095.
        if(sensorTemperature == 124.45 || sensorTemperature== 124.75) patch.setErrorState(true);
    }
}
