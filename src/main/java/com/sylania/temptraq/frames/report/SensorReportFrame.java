package com.sylania.temptraq.frames.report;

import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;

public class SensorReportFrame extends BaseReportFrame {

    short sampleA;
    short sampleB;
    byte channels;
    byte mode;
    short level;
    short minRaw;
    short maxRaw;
    short avgRaw;
    byte flag;
    double tempC;

    byte code;          // byte [21]
    byte extraA;
    byte extraB;

    public SensorReportFrame(byte[] data, int rssi) {
        super(data, rssi);
        getFlags();
        // The samples are little-endian, low byte first, unlike the big-endian header.
        sampleA = (short) (((short)data[17] & 0xFF) << 8 | (short)data[16] & 0xFF);
        sampleB = (short) (((short)data[19] & 0xFF) << 8 | (short)data[18] & 0xFF);

        channels = 4;
        mode = data[20];
        level = (short) (((short)data[23] & 0xFF)  << 8 | (short)data[22] & 0xFF);
        minRaw = 0;
        // The three 10-bit values are packed across bytes 24 to 27.
        minRaw |= (((short)data[25]   & 0x03) << 8 | (short)data[24]   & 0xFF) << 0;
        maxRaw = 0;
        // The max uses bits 2 to 7 of byte 25 and bits 0 to 3 of byte 26. It shifts left by 6
        // because byte 25 supplies the six low bits.
        maxRaw |= (((short)data[25]   & 0xFC) >> 2 | (short)((short)data[26] & 0x0F)<<6)<<0;  //data[25] = 6 bit lsb
        avgRaw = 0;
        avgRaw |= ((((short)data[26]   & 0xF0) >> 4 | (short)((short)data[27] & 0xFF)<<4)<<0);
        // Bit 0 of the mode byte
        flag = (byte)(mode & 0xFF & 1);
        code = (byte) (data[21] & 0xFF);
        extraA = 0;
        extraB = 0;
        // The average is decoded as raw/20 - 80. Example: raw 2000 gives 20.0.
        tempC = decodeTemp(avgRaw);
    }

    private double decodeTemp(int raw) {
        raw = raw & 0xfff;
        double d = ((double)raw/20.0f) - (double)80f;
        return TemperatureUtils.roundTo(d,"###.##");
    }

    // ── Apply ─────────────────────────────────────────────────────────────────
    @Override
    public void applyTo(Tracker patch) {
        super.applyTo(patch);
        patch.setNvmWriteCount(sampleA);
        patch.setNumberAverage(channels);
        patch.setDataCounter(level);
        patch.setBatteryVoltage(minRaw);
        patch.setSensorVoltage(maxRaw);
        patch.setSensorTemperature(tempC);
        patch.setRadioPowerBoostMode(flag);
        patch.setSensorError(code);
        patch.setPowerDownPin(extraA);
        patch.setPowerDownPinHighCount(extraB);
        // A positive hold time makes the SC0 notification log the patch.
        patch.setSc1FrameId(getPatchId());
        patch.setRebootCount(sampleB);
        // Only these two exact decoded values enable the patch.
        if(tempC == 124.45 || tempC== 124.75) patch.setErrorState(true);
    }
}
