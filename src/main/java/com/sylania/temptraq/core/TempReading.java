/*
 * Holds one temperature sample from a tracker, with its time, patch, minute offset, channel and
 * flag byte. Through Timed it can be sorted together with notes, and as a Parcelable it can be
 * passed between Android components. Temperature is kept as an int of hundredths of a degree:
 * setTemperature rounds into it, getRawTemperature divides back out, and getTemperature also adds
 * TemperatureUtils.calibrationOffset.
 */
package com.sylania.temptraq.core;

import android.os.Parcel;
import android.os.Parcelable;

public class TempReading implements Timed, Parcelable
{
    public long timestamp = 0;
    /**
     * Example: setTemperature(36.574) stores round(3657.4) = 3657, and getRawTemperature then
     * gives about 36.57, since the division is done in float.
     */
    private int temperatureHundredths = 0;
    public int patchId = 0;
    public int minuteOffset = 0;
    public int channel = 0;
    public byte flags = 0;

    public static final Creator<TempReading> CREATOR = new Creator<TempReading>()
    {
        @Override
        public TempReading createFromParcel(Parcel in)
        {
            return new TempReading(in);
        }

        @Override
        public TempReading[] newArray(int size)
        {
            return new TempReading[size];
        }
    };

    @Override
    public long getTime()
    {
        return getTimestamp();
    }

    @Override
    public int getKind()
    {
        // Kind 0 puts readings ahead of entries with a larger kind at the same instant when
        // CsvExporter sorts them.
        return 0;
    }

    public TempReading()
    {
    }

    public TempReading(long timestamp, double temperature, int patchId, int minuteOffset, int channel, byte flags)
    {
        this.timestamp = timestamp;

        setTemperature(temperature);

        this.patchId = patchId;
        this.minuteOffset = minuteOffset;
        this.channel = channel;
        this.flags = flags;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every field after the change.
     */
    protected TempReading(Parcel in)
    {
        timestamp = in.readLong();
        temperatureHundredths = in.readInt();
        patchId = in.readInt();
        minuteOffset = in.readInt();
        channel = in.readInt();
        flags = in.readByte();
    }

    public int getMinuteOffset()
    {
        return minuteOffset;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public double getTemperature()
    {
        double result = ((float) temperatureHundredths) / 100.0f;
        // Example: 3657 hundredths gives 36.57, plus the default 0.56 offset, 37.13 after
        // four-place rounding.
        result = TemperatureUtils.applyCalibration(result);

        return result;
    }

    public double getRawTemperature()
    {
        return ((float) temperatureHundredths) / 100.0f;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setMinuteOffset(int minuteOffset)
    {
        this.minuteOffset = minuteOffset;
    }

    public void setTemperature(double temperature)
    {
        long hundredths = Math.round(temperature * 100.0);
        this.temperatureHundredths = (int) hundredths;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String toString()
    {
        // Shows the uncalibrated value.
        return getMinuteOffset() + ": " + getRawTemperature();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(timestamp);
        dest.writeInt(temperatureHundredths);
        dest.writeInt(patchId);
        dest.writeInt(minuteOffset);
        dest.writeInt(channel);
        dest.writeByte(this.flags);
    }
}
