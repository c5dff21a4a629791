/*
 * Bundles one tracker with session metadata, sample and note lists, and three temperature
 * thresholds, and can travel through a Parcel. Status and temperature level are derived on demand
 * from the tracker. getStatus walks a fixed precedence of checks against a caller-supplied time.
 * getTempLevel maps raw sentinel values to error levels before comparing the calibrated,
 * unit-converted temperature with the thresholds. The status and level methods all dereference the
 * tracker, so setTracker must run first.
 */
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
    /**
     * These thresholds go through the same unit conversion as the calibrated temperature in
     * getTempLevel, so they are kept in that same stored unit.
     */
    private double alertTemp;
    private double normalLimit;
    private double coolLimit;
    private Tracker tracker;

    /**
     * Read order must match writeToParcel exactly, with id first and readings last.
     */
    protected Session(Parcel in) {
        id = in.readInt();
        name = in.readString();
        startTime = in.readLong();
        alertTemp = in.readDouble();
        normalLimit = in.readDouble();
        coolLimit = in.readDouble();
        connected = in.readByte() != 0;
        tracker = in.readParcelable(Tracker.class.getClassLoader());
        // readList appends into an existing list, so each list is created empty just before it is
        // filled.
        samples = new ArrayList<>();
        in.readList(samples, TempReading.class.getClassLoader());
        readings = new ArrayList<>();
        in.readList(readings, Reading.class.getClassLoader());
    }

    public Session() {
        // The normal limit is seeded from the configured maximum and the cool limit from the minimum;
        // getTempLevel compares against these fields as they stand.
        setNormalLimit(AlertConfig.getMaxTemperature());
        setCoolLimit(AlertConfig.getMinTemperature());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(startTime);
        dest.writeDouble(alertTemp);
        dest.writeDouble(normalLimit);
        dest.writeDouble(coolLimit);
        dest.writeByte((byte) (connected ? 1 : 0));
        dest.writeParcelable(tracker, flags);
        dest.writeList(samples);
        dest.writeList(readings);
    }

    public enum SessionStatus {NEW, STARTING, ACTIVE, OUTOFRANGE, EXPIRED, ERROR}

    public enum TempLevel {COOL, NORMAL, HIGH, ALERT, ERR_HI, ERR_LO, EOL, ERROR_OTHER}

    private int id;
    private boolean connected = false;

    private boolean isTrackerInError() {
        return getTracker().isErrorState();
    }

    private boolean isNew(long now) {
        return getTracker().getStartedAt() == 0;
    }

    /**
     * Example: with a 60-second alert interval the limit is 60,000 ms, so a last contact 61,000 ms
     * before now counts as out of range and one 59,000 ms before does not.
     */
    private boolean isOutOfRange(long now) {
        return now - getTracker().getLastContact() > AlertConfig.getAlertIntervalSeconds() * 1000;
    }

    /**
     * Only a tracker that has never made contact can be starting, and only within 120,000 ms of
     * the session start; e.g. start 1,000,000 and now 1,090,000 gives 90,000 ms, so STARTING.
     */
    private boolean isStarting(long now) {
        if (getTracker().getLastContact() == 0 && now - getStartTime() < 2 * 60 * 1000) {
            return true;
        }
        return false;
    }

    @Override
    public int getId() {
        return id;
    }

    public double getAlertTemp() {
        return alertTemp;
    }

    public double getCoolLimit() {
        return coolLimit;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getNormalLimit() {
        return normalLimit;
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
     * The first matching check wins, in the order NEW, EXPIRED, STARTING, ERROR, OUTOFRANGE,
     * otherwise ACTIVE; a tracker both in error and out of range reports ERROR.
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
        // The raw value is kept apart because sentinel codes are matched against it exactly, while
        // thresholds use the calibrated, converted value.
        double tempValue = getTracker().getTemperature();
        double temp = TemperatureUtils.formatDisplayTemp(getTracker().getCalibratedTemperature(), temperatureUnit);
        double normalLimit = TemperatureUtils.formatDisplayTemp(getNormalLimit(), temperatureUnit);
        double alertTemp = TemperatureUtils.formatDisplayTemp(getAlertTemp(), temperatureUnit);
        double coolLimit = TemperatureUtils.formatDisplayTemp(getCoolLimit(), temperatureUnit);
        // Sentinels are tested first, so 254 gives ERR_HI whatever the thresholds. At the
        // boundaries a temperature equal to the cool limit is COOL, equal to the normal limit is
        // HIGH, and equal to the alert temperature is ALERT.
        level = tempValue == 254.0 ? TempLevel.ERR_HI :
                tempValue == 253.0 ? TempLevel.ERR_LO :
                        tempValue == 249.0 ? TempLevel.EOL :
                                tempValue == 255.0 || tempValue == 252.0 || tempValue == 251.0 || tempValue == 250.0 ? TempLevel.ERROR_OTHER :
                                        temp <= coolLimit ? TempLevel.COOL :
                                                temp < normalLimit ? TempLevel.NORMAL :
                                                        temp < alertTemp ? TempLevel.HIGH :
                                                                TempLevel.ALERT;

        return level;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Needs at least one contact; then expiry is met when the tracker's wall-clock elapsed seconds
     * pass its duration, e.g. 86,400 s duration and 86,401 s elapsed gives -1, or when the raw
     * value is the end-of-life code. The "C" unit affects only threshold comparisons, not the
     * sentinel match.
     */
    public boolean isExpired(long now) {
        return getTracker().getLastContact() > 0 &&
                (tracker.getDurationSeconds() - getTracker().getElapsed() < 0 ||
                        getTempLevel("C") == TempLevel.EOL);
    }

    public void setAlertTemp(double alertTemp) {
        this.alertTemp = alertTemp;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCoolLimit(double coolLimit) {
        this.coolLimit = coolLimit;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setNormalLimit(double normalLimit) {
        this.normalLimit = normalLimit;
    }

    public void setId(int id) {
        this.id = id;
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
