package com.sylania.temptraq.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylania.temptraq.alert.AlertConfig;
import com.sylania.temptraq.database.Identifiable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a session with a tracker, samples and readings.
 */
public class Session implements Identifiable, Parcelable {

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
    private String name;
    public List<Reading> readings;
    private long startTime;
    public List<TempReading> samples;
    private double minTemp;
    private double lowLimit;
    private double highLimit;
    private Tracker tracker;

    /**
     * Read order must match writeToParcel exactly, with mode first and readings last.
     */
    protected Session(Parcel in) {
        mode = in.readInt();
        name = in.readString();
        startTime = in.readLong();
        minTemp = in.readDouble();
        lowLimit = in.readDouble();
        highLimit = in.readDouble();
        selected = in.readByte() != 0;
        tracker = in.readParcelable(Tracker.class.getClassLoader());
        samples = new ArrayList<>();
        in.readList(samples, TempReading.class.getClassLoader());
        readings = new ArrayList<>();
        in.readList(readings, Reading.class.getClassLoader());
    }

    public Session() {
        // The low limit is seeded from the configured maximum and the high limit from the minimum;
        // getTempLevel compares against these fields as they stand.
        setLowLimit(AlertConfig.getMaxTemperature());
        setHighLimit(AlertConfig.getMinTemperature());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeString(name);
        dest.writeLong(startTime);
        dest.writeDouble(minTemp);
        dest.writeDouble(lowLimit);
        dest.writeDouble(highLimit);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeParcelable(tracker, flags);
        dest.writeList(samples);
        dest.writeList(readings);
    }

    public enum SessionStatus {NEW, STARTING, ACTIVE, OUTOFRANGE, EXPIRED, ERROR}

    public enum TempLevel {COOL, NORMAL, HIGH, ALERT, ERR_HI, ERR_LO, EOL, ERROR_OTHER}

    private int mode;
    private boolean selected = false;

    private boolean isTrackerInError() {
        return getTracker().isErrorState();
    }

    private boolean isNew(long now) {
        return getTracker().getStartedAt() == 0;
    }

    private boolean isOutOfRange(long now) {
        // Out of range once more than the configured alert interval, in milliseconds, has passed
        // since the tracker start time.
        return now - getTracker().getLastContact() > AlertConfig.getAlertIntervalSeconds() * 1000;
    }

    private boolean isStarting(long now) {
        // Starting only while the tracker has no start time and the session began less than two
        // minutes ago.
        if (getTracker().getLastContact() == 0 && now - getStartTime() < 2 * 60 * 1000) {
            return true;
        }
        return false;
    }

    @Override
    public int getId() {
        return mode;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public double getHighLimit() {
        return highLimit;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getLowLimit() {
        return lowLimit;
    }

    public String getName() {
        return name;
    }

    public List<Reading> getReadings() {
        return readings;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Checks run in priority order: new wins over expired, expired over starting, and so on;
     * ACTIVE is returned only when none match.
     */
    public SessionStatus getStatus(long now) {
        SessionStatus status = SessionStatus.ACTIVE;
        if (isNew(now)) {
            status = SessionStatus.NEW;
        } else if (isExpired(now)) {
            status = SessionStatus.EXPIRED;
        } else if (isStarting(now)) {
            status = SessionStatus.STARTING;
        } else if (isTrackerInError()) {
            status = SessionStatus.ERROR;
        } else if (isOutOfRange(now)) {
            status = SessionStatus.OUTOFRANGE;
        }
        return status;
    }

    public TempLevel getTempLevel(String temperatureUnit) {
        TempLevel level = TempLevel.NORMAL;
        double tempValue = getTracker().getTemperature();
        double temp = TemperatureUtils.formatDisplayTemp(getTracker().getCalibratedTemperature(), temperatureUnit);
        double lowLimit = TemperatureUtils.formatDisplayTemp(getLowLimit(), temperatureUnit);
        double minTemp = TemperatureUtils.formatDisplayTemp(getMinTemp(), temperatureUnit);
        double highLimit = TemperatureUtils.formatDisplayTemp(getHighLimit(), temperatureUnit);
        // Raw values 249 to 255 are device codes checked before any limit comparison, so a code
        // never maps to a temperature band.
        level = tempValue == 254.0 ? TempLevel.ERR_HI :
                tempValue == 253.0 ? TempLevel.ERR_LO :
                        tempValue == 249.0 ? TempLevel.EOL :
                                tempValue == 255.0 || tempValue == 252.0 || tempValue == 251.0 || tempValue == 250.0 ? TempLevel.ERROR_OTHER :
                                        temp <= highLimit ? TempLevel.COOL :
                                                temp < lowLimit ? TempLevel.NORMAL :
                                                        temp < minTemp ? TempLevel.HIGH :
                                                                TempLevel.ALERT;

        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpired(long now) {
        // Never expired before the tracker has a start time; afterwards expired when elapsed
        // seconds exceed the duration or the level is EOL.
        return getTracker().getLastContact() > 0 &&
                (tracker.getDurationSeconds() - getTracker().getElapsed() < 0 ||
                        getTempLevel("C") == TempLevel.EOL);
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHighLimit(double highLimit) {
        this.highLimit = highLimit;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLowLimit(double lowLimit) {
        this.lowLimit = lowLimit;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReadings(List<Reading> readings) {
        this.readings = readings;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

}
