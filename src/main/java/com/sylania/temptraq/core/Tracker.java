package com.sylania.temptraq.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylania.temptraq.database.Entity;
import com.sylania.temptraq.database.Identifiable;

import java.util.ArrayList;

/**
 * Represents a temperature tracker with sensor data and configuration.
 */
public class Tracker implements Entity, Identifiable, Parcelable {

    int interval;
    long startTime;
    short status;
    long delay;
    long offset;
    int elapsedTotal;
    int holdCount;
    int holdTime;
    int rangeCount;
    long totalTime;
    short alert;
    short highAlert;
    short lowAlert;
    short kind;
    private long startedAt;
    short mode;
    double temperature;
    short depth;
    long extra;
    public int version;
    long sampleCount;
    long lowestReading;
    double humidity;
    double minTemp;
    double maxTemp;
    int lastValue;
    int sampleRate;
    int durationSeconds;
    int multiplier;
    int address;
    int reportCount;
    short batteryLevel;
    short pulses;
    long lastSeen;
    int maxValue;
    short retries;
    short errors;
    short rate;
    short flags;
    int period;
    int cycles;
    short resetCount;
    boolean enabled = false;
    int batch;
    long lastSync;
    short channel;
    long lastUpdate;
    int minValue;
    short signal;
    short signalStrength;
    long totalDuration;
    byte tag;
    short window;
    String label;
    private ArrayList<TempReading> readings = new ArrayList<>();
    int lowCount;

    public Tracker() {
    }

    private void setDurationSeconds(int duration) {
        this.durationSeconds = duration;
    }

    public Tracker(int mode, int address, int interval) {
        setMode((short) mode);
        this.address = address;
        this.interval = interval;
    }

    /**
     * Extremes start from the field defaults, so minValue stays at most zero unless set first.
     */
    private void trackExtremes(int value) {
        minValue = Math.min(minValue, value);
        maxValue = Math.max(maxValue, value);
        this.lastValue = value;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public long getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(long sampleCount) {
        this.sampleCount = sampleCount;
    }

    public int getLowCount() {
        return lowCount;
    }

    public void setLowCount(int lowCount) {
        this.lowCount = lowCount;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String getAddressHex() {
        // Address is formatted as at least six upper-case hex digits, zero-padded.
        return String.format("%06X", address);
    }

    public void resetLabel(String label) {
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, including the readings list
     * and the byte used for enabled; both methods must change together.
     */
    protected Tracker(Parcel in) {
        version = in.readInt();
        lastSeen = in.readLong();
        interval = in.readInt();
        batch = in.readInt();
        startTime = in.readLong();
        batteryLevel = (short) in.readInt();
        signal = (short) in.readInt();
        mode = (short) in.readInt();
        status = (short) in.readInt();
        flags = (short) in.readInt();
        errors = (short) in.readInt();
        sampleCount = in.readLong();
        lowestReading = in.readLong();
        pulses = (short) in.readInt();
        retries = (short) in.readInt();
        signalStrength = (short) in.readInt();
        temperature = in.readDouble();
        channel = (short) in.readInt();
        rate = (short) in.readInt();
        window = (short) in.readInt();
        depth = (short) in.readInt();
        delay = in.readLong();
        offset = in.readLong();
        elapsedTotal = in.readInt();
        holdCount = in.readInt();
        holdTime = in.readInt();
        rangeCount = in.readInt();
        lowCount = in.readInt();
        totalTime = in.readLong();
        totalDuration = in.readLong();
        lastSync = in.readLong();
        extra = in.readLong();
        alert = (short) in.readInt();
        highAlert = (short) in.readInt();
        lowAlert = (short) in.readInt();
        kind = (short) in.readInt();
        resetCount = (short) in.readInt();
        startedAt = in.readLong();
        cycles = in.readInt();
        lastUpdate = in.readLong();
        reportCount = in.readInt();
        humidity = in.readDouble();
        minTemp = in.readDouble();
        maxTemp = in.readDouble();
        minValue = in.readInt();
        maxValue = in.readInt();
        lastValue = in.readInt();
        tag = in.readByte();
        sampleRate = in.readInt();
        // The boolean travels as a single byte, with any non-zero value meaning true.
        enabled = in.readByte() != 0;
        durationSeconds = in.readInt();
        multiplier = in.readInt();
        period = in.readInt();
        readings = new ArrayList<>();
        in.readList(readings, TempReading.class.getClassLoader());
        label = in.readString();
        address = in.readInt();
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public short getLowAlert() {
        return lowAlert;
    }

    public void setLabel(String label) {
        // Labels are stored upper-cased and trimmed; null is kept as null.
        this.label = label != null ? label.toUpperCase().trim() : null;
    }

    public short getWindow() {
        return window;
    }

    public void setLowAlert(short lowAlert) {
        this.lowAlert = lowAlert;
    }

    public short getDepth() {
        return depth;
    }

    public void setWindow(short window) {
        this.window = window;
    }

    public int getVersion() {
        return version;
    }

    public void setDepth(short depth) {
        this.depth = depth;
    }

    public long getLowestReading() {
        return lowestReading;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public short getHighAlert() {
        return highAlert;
    }

    public int getRangeCount() {
        return rangeCount;
    }

    public void setLowestReading(long lowestReading) {
        this.lowestReading = lowestReading;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setHighAlert(short highAlert) {
        this.highAlert = highAlert;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setRangeCount(int rangeCount) {
        this.rangeCount = rangeCount;
    }

    public int getHoldCount() {
        return holdCount;
    }

    public void addValue(int value) {
        trackExtremes(value);
    }

    public int getHoldTime() {
        return holdTime;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int getId() {
        return batch;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getRemainingSeconds() {
        // Period and elapsedTotal are in sixteenths, so dividing by 16 gives two-minute units;
        // e.g. mode 1 with elapsedTotal 0 gives 11520 / 16 = 720 units.
        int totalSeconds = (getPeriod() - getElapsedTotal()) / 16;
        // Each unit is multiplied out to two minutes in milliseconds and added to startTime, then
        // current wall-clock time is subtracted; e.g. 720 units is 86,400,000 ms, or 24 hours
        // after start.
        long elapsedTime = (getStartTime() + totalSeconds * 60 * 1000 * 2) - System.currentTimeMillis();
        long remainingTime = elapsedTime / 1000;
        // A negative remainder means the end time has passed, so it is clamped to zero rather than
        // shown as negative.
        return (int) (remainingTime < 0 ? 0 : remainingTime);
    }

    public void setHoldCount(int holdCount) {
        this.holdCount = holdCount;
    }

    public short getRate() {
        return rate;
    }

    public void setHoldTime(int holdTime) {
        this.holdTime = holdTime;
    }

    public short getSignalStrength() {
        return signalStrength;
    }

    public void setRate(short rate) {
        this.rate = rate;
    }

    public int getCycles() {
        return cycles;
    }

    public void setSignalStrength(short signalStrength) {
        this.signalStrength = signalStrength;
    }

    public long getElapsed() {
        // Elapsed is whole seconds since startedAt; if startedAt is zero this is seconds since the
        // epoch.
        return (System.currentTimeMillis() - getStartedAt()) / 1000;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public void setCycles(int cycles) {
        this.cycles = cycles;
    }

    @Override
    public String getUuid() {
        return label;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public short getKind() {
        return kind;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setTemperature(double temperature) {
        // A stored extreme of zero is treated as unset and seeded with the first temperature, so a
        // genuine reading of exactly zero is also replaced.
        if (this.minTemp == 0) {
            this.minTemp = temperature;
        }
        if (this.maxTemp == 0) {
            this.maxTemp = temperature;
        }
        this.minTemp = Math.min(this.minTemp, temperature);
        this.maxTemp = Math.max(this.maxTemp, temperature);
        this.temperature = temperature;
    }

    public double getTemperatureCode() {
        return TemperatureUtils.applyCalibration(this.temperature);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public short getRetries() {
        return retries;
    }

    public void setKind(short kind) {
        this.kind = kind;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public short getAlert() {
        return alert;
    }

    public void setRetries(short retries) {
        this.retries = retries;
    }

    public long getExpiry() {
        // Expiry is startedAt plus the number of two-minute periods in milliseconds; with a
        // 24-hour duration that is 720 periods, or 86,400,000 ms.
        return getStartedAt() + (getPeriodCount() * 2 * 60 * 1000);
    }

    public void setAlert(short alert) {
        this.alert = alert;
    }

    public short getSignal() {
        return signal;
    }

    public void setSignal(short signal) {
        this.signal = signal;
    }

    public short getResetCount() {
        return resetCount;
    }

    public void setResetCount(short resetCount) {
        this.resetCount = resetCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public ArrayList<TempReading> getReadings() {
        return readings;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setPulses(short pulses) {
        this.pulses = pulses;
    }

    public short getPulses() {
        return pulses;
    }

    /**
     * Mode is masked to its low byte, so a short such as 0x0101 is treated as mode 1; unknown
     * modes leave duration, period and multiplier unchanged.
     */
    public void setMode(short mode) {
        this.mode = mode;
        switch (0xFF & mode) {
            case 1:
            case 4:
            case 240:
                // One-day modes: 86,400 seconds and a period of 11,520, which is 720 two-minute
                // units times 16.
                setDurationSeconds(24 * 3600);
                setPeriod(720 * 16);
                setMultiplier(1);
                break;
            case 2:
                // Two-day mode doubles both duration and period and uses multiplier 2.
                setDurationSeconds(48 * 3600);
                setPeriod(720 * 16 * 2);
                setMultiplier(2);
                break;
            case 3:
            case 5:
                // Three-day modes triple duration and period and use multiplier 3.
                setDurationSeconds(72 * 3600);
                setPeriod(720 * 16 * 3);
                setMultiplier(3);
                break;
        }
    }

    public short getMode() {
        return mode;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public int getReportCount() {
        return reportCount;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public short getFlags() {
        return flags;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public String getRemainingText() {
        long elapsed = getElapsed();
        // Negative elapsed means startedAt lies in the future, so no remaining text is shown.
        if (elapsed < 0) return "";
        int remainingSeconds = getRemainingSeconds();
        int hours = remainingSeconds / 3600;
        remainingSeconds -= hours * 3600;
        int minutes = remainingSeconds / 60;
        // Hours are omitted when zero; e.g. 5,400 seconds gives "1h30m" and 300 seconds gives
        // "5m".
        return (hours > 0 ? hours + "h" : "") + minutes + "m";
    }

    public void setReadings(ArrayList<TempReading> readings) {
        this.readings = readings;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * The frames set elapsedTotal, which feeds the remaining-time calculation, after their gap
     * check.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public short getErrors() {
        return errors;
    }

    public void setErrors(short errors) {
        this.errors = errors;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setBatch(int batch) {
        this.batch = batch;
    }

    public int getElapsedTotal() {
        return elapsedTotal;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor field for field; shorts are widened to
        // int here and narrowed back on read.
        dest.writeInt(version);
        dest.writeLong(lastSeen);
        dest.writeInt(interval);
        dest.writeInt(batch);
        dest.writeLong(startTime);
        dest.writeInt(batteryLevel);
        dest.writeInt(signal);
        dest.writeInt(mode);
        dest.writeInt(status);
        dest.writeInt(this.flags);
        dest.writeInt(errors);
        dest.writeLong(sampleCount);
        dest.writeLong(lowestReading);
        dest.writeInt(pulses);
        dest.writeInt(retries);
        dest.writeInt(signalStrength);
        dest.writeDouble(temperature);
        dest.writeInt(channel);
        dest.writeInt(rate);
        dest.writeInt(window);
        dest.writeInt(depth);
        dest.writeLong(delay);
        dest.writeLong(offset);
        dest.writeInt(elapsedTotal);
        dest.writeInt(holdCount);
        dest.writeInt(holdTime);
        dest.writeInt(rangeCount);
        dest.writeInt(lowCount);
        dest.writeLong(totalTime);
        dest.writeLong(totalDuration);
        dest.writeLong(lastSync);
        dest.writeLong(extra);
        dest.writeInt(alert);
        dest.writeInt(highAlert);
        dest.writeInt(lowAlert);
        dest.writeInt(kind);
        dest.writeInt(resetCount);
        dest.writeLong(startedAt);
        dest.writeInt(cycles);
        dest.writeLong(lastUpdate);
        dest.writeInt(reportCount);
        dest.writeDouble(humidity);
        dest.writeDouble(minTemp);
        dest.writeDouble(maxTemp);
        dest.writeInt(minValue);
        dest.writeInt(maxValue);
        dest.writeInt(lastValue);
        dest.writeByte(tag);
        dest.writeInt(sampleRate);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(durationSeconds);
        dest.writeInt(multiplier);
        dest.writeInt(period);
        dest.writeList(readings);
        dest.writeString(label);
        dest.writeInt(address);
    }

    public short getBatteryLevel() {
        return batteryLevel;
    }

    public void setElapsedTotal(int elapsedTotal) {
        this.elapsedTotal = elapsedTotal;
    }

    public int getPeriodCount() {
        // Converts duration seconds to two-minute periods; e.g. 86,400 / 120 = 720, with any
        // remainder dropped.
        return getDurationSeconds() / (60 * 2);
    }

    public void setBatteryLevel(short batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public final static Creator<Tracker> CREATOR = new Creator<Tracker>() {
        @Override
        public Tracker createFromParcel(Parcel in) {
            return new Tracker(in);
        }

        @Override
        public Tracker[] newArray(int size) {
            return new Tracker[size];
        }
    };

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

}
