/*
 * Holds one tracker's identity, firmware and radio details, frame counters, timing, and latest
 * temperature and signal readings, and carries them all through a Parcel. setMode derives
 * duration, period and multiplier from the mode's low byte. getPeriodCount, getExpiry and
 * getRemainingSeconds combine those with lastContact, startedAt and the system clock.
 * setTemperature and addRssi keep running extremes beside the latest value. The Parcel constructor
 * and writeToParcel must list the same fields in the same order.
 */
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
    long lastContact;
    short operationType;
    long nvmWriteCount;
    long nvmWriteTotal;
    int lastFrameId;
    int sc0FrameId;
    int sc1FrameId;
    int rebootCount;
    long frameCount;
    short bodyRoomMode;
    short radioPowerBoostMode;
    short patchVersion;
    short addressExtension;
    /**
     * Zero means the tracker has not started, which Session.getStatus reports as NEW; getElapsed
     * and getExpiry both measure from this value.
     */
    private long startedAt;
    short mode;
    /**
     * Raw reading as set through setTemperature; Session matches it exactly against sentinel
     * codes, and getCalibratedTemperature derives the adjusted value from it.
     */
    double temperature;
    short powerDownPinHighCount;
    long extra;
    public int profileId;
    long mcuId;
    long radioId;
    double sensorTemperature;
    /**
     * minTemp and maxTemp use zero to mean no reading yet, as setTemperature relies on.
     */
    double minTemp;
    double maxTemp;
    int lastRssi;
    int configuration;
    /**
     * durationSeconds, multiplier and period are filled together by setMode; the Parcel
     * constructor restores them directly without going through setMode.
     */
    int durationSeconds;
    int multiplier;
    int address;
    int endFrameId;
    short manufacturerData;
    short dataCounter;
    long lastSeen;
    int rssiMax;
    short batteryVoltage;
    short hardwareVersion;
    short sensorError;
    short firmwareVersion;
    int period;
    int startFrameId;
    short compressionScheme;
    /**
     * Session.getStatus reports ERROR while this is true, unless an earlier check in its order
     * matched.
     */
    boolean errorState = false;
    int id;
    long lastSync;
    short numberAverage;
    long endTime;
    int rssiMin;
    short companyId;
    short sensorVoltage;
    long frameIdIntervalMillis;
    byte tag;
    short powerDownPin;
    /**
     * Normalized by setUuid; the Parcel constructor assigns the stored form back directly.
     */
    String uuid;
    /**
     * Starts empty so getReadings returns a list even on a new instance; setReadings and the
     * Parcel constructor replace it.
     */
    private ArrayList<TempReading> readings = new ArrayList<>();
    int missedFrameCount;

    public Tracker() {
    }

    /**
     * Private so that, apart from Parcel restoration, only setMode changes the duration, keeping
     * it in step with period and multiplier.
     */
    private void setDurationSeconds(int duration) {
        this.durationSeconds = duration;
    }

    /**
     * Mode goes through setMode so the derived lifetime fields are set, whereas address and
     * interval are stored directly; an unrecognized mode leaves duration, period and multiplier at
     * zero.
     */
    public Tracker(int mode, int address, int interval) {
        setMode((short) mode);
        this.address = address;
        this.interval = interval;
    }

    /**
     * Extremes start from the field defaults, so rssiMin stays at most zero unless set first.
     */
    private void trackRssi(int value) {
        rssiMin = Math.min(rssiMin, value);
        rssiMax = Math.max(rssiMax, value);
        // lastRssi holds the most recent value independent of the extremes.
        this.lastRssi = value;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public long getMcuId() {
        return mcuId;
    }

    public void setMcuId(long mcuId) {
        this.mcuId = mcuId;
    }

    public int getMissedFrameCount() {
        return missedFrameCount;
    }

    public void setMissedFrameCount(int missedFrameCount) {
        this.missedFrameCount = missedFrameCount;
    }

    public long getNvmWriteTotal() {
        return nvmWriteTotal;
    }

    public void setNvmWriteTotal(long nvmWriteTotal) {
        this.nvmWriteTotal = nvmWriteTotal;
    }

    public long getNvmWriteCount() {
        return nvmWriteCount;
    }

    public void setNvmWriteCount(long nvmWriteCount) {
        this.nvmWriteCount = nvmWriteCount;
    }

    /**
     * Formats the address as upper-case hex padded to six digits, e.g. 43794 gives "00AB12";
     * values needing more digits are printed in full.
     */
    public String getAddressHex() {
        return String.format("%06X", address);
    }

    public void resetLabel(String uuid) {
    }

    public short getNumberAverage() {
        return numberAverage;
    }

    public void setNumberAverage(short numberAverage) {
        this.numberAverage = numberAverage;
    }

    public long getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(long frameCount) {
        this.frameCount = frameCount;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, including the readings list
     * and the byte used for errorState; both methods must change together.
     */
    protected Tracker(Parcel in) {
        profileId = in.readInt();
        lastSeen = in.readLong();
        interval = in.readInt();
        id = in.readInt();
        lastContact = in.readLong();
        // Short fields travel as ints and are cast back; the casts keep the same value because
        // writeToParcel widened them from shorts.
        manufacturerData = (short) in.readInt();
        companyId = (short) in.readInt();
        mode = (short) in.readInt();
        operationType = (short) in.readInt();
        firmwareVersion = (short) in.readInt();
        hardwareVersion = (short) in.readInt();
        mcuId = in.readLong();
        radioId = in.readLong();
        dataCounter = (short) in.readInt();
        batteryVoltage = (short) in.readInt();
        sensorVoltage = (short) in.readInt();
        temperature = in.readDouble();
        numberAverage = (short) in.readInt();
        sensorError = (short) in.readInt();
        powerDownPin = (short) in.readInt();
        powerDownPinHighCount = (short) in.readInt();
        nvmWriteCount = in.readLong();
        nvmWriteTotal = in.readLong();
        lastFrameId = in.readInt();
        sc0FrameId = in.readInt();
        sc1FrameId = in.readInt();
        rebootCount = in.readInt();
        missedFrameCount = in.readInt();
        frameCount = in.readLong();
        frameIdIntervalMillis = in.readLong();
        lastSync = in.readLong();
        extra = in.readLong();
        bodyRoomMode = (short) in.readInt();
        radioPowerBoostMode = (short) in.readInt();
        patchVersion = (short) in.readInt();
        addressExtension = (short) in.readInt();
        compressionScheme = (short) in.readInt();
        startedAt = in.readLong();
        startFrameId = in.readInt();
        endTime = in.readLong();
        endFrameId = in.readInt();
        sensorTemperature = in.readDouble();
        minTemp = in.readDouble();
        maxTemp = in.readDouble();
        rssiMin = in.readInt();
        rssiMax = in.readInt();
        lastRssi = in.readInt();
        tag = in.readByte();
        configuration = in.readInt();
        // errorState travels as one byte, and any nonzero byte restores true.
        errorState = in.readByte() != 0;
        durationSeconds = in.readInt();
        multiplier = in.readInt();
        period = in.readInt();
        // readList appends, so the list is recreated empty before being filled with TempReading
        // elements.
        readings = new ArrayList<>();
        in.readList(readings, TempReading.class.getClassLoader());
        uuid = in.readString();
        address = in.readInt();
    }

    public short getOperationType() {
        return operationType;
    }

    public void setOperationType(short operationType) {
        this.operationType = operationType;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public short getPatchVersion() {
        return patchVersion;
    }

    public void setUuid(String uuid) {
        // Null stays null; otherwise the value is upper-cased and trimmed, so " ab12 " and "AB12"
        // store the same string.
        this.uuid = uuid != null ? uuid.toUpperCase().trim() : null;
    }

    public short getPowerDownPin() {
        return powerDownPin;
    }

    public void setPatchVersion(short patchVersion) {
        this.patchVersion = patchVersion;
    }

    public short getPowerDownPinHighCount() {
        return powerDownPinHighCount;
    }

    public void setPowerDownPin(short powerDownPin) {
        this.powerDownPin = powerDownPin;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setPowerDownPinHighCount(short powerDownPinHighCount) {
        this.powerDownPinHighCount = powerDownPinHighCount;
    }

    public long getRadioId() {
        return radioId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public short getRadioPowerBoostMode() {
        return radioPowerBoostMode;
    }

    public int getRebootCount() {
        return rebootCount;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public int getRssiMax() {
        return rssiMax;
    }

    public void setRadioPowerBoostMode(short radioPowerBoostMode) {
        this.radioPowerBoostMode = radioPowerBoostMode;
    }

    public int getRssiMin() {
        return rssiMin;
    }

    public void setRebootCount(int rebootCount) {
        this.rebootCount = rebootCount;
    }

    public int getSc0FrameId() {
        return sc0FrameId;
    }

    /**
     * Public entry for each new signal reading: records lastRssi and widens rssiMin and rssiMax as
     * needed.
     */
    public void addRssi(int value) {
        trackRssi(value);
    }

    public int getSc1FrameId() {
        return sc1FrameId;
    }

    public void setRssiMax(int rssiMax) {
        this.rssiMax = rssiMax;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setRssiMin(int rssiMin) {
        this.rssiMin = rssiMin;
    }

    /**
     * Counts down from the last contact, not from startedAt, so a fresh contact moves the base the
     * countdown runs from; the result never goes below zero.
     */
    public int getRemainingSeconds() {
        // Period and lastFrameId are in sixteenths, so dividing by 16 gives two-minute units;
        // e.g. mode 1 with lastFrameId 0 gives 11520 / 16 = 720 units.
        int remainingUnits = (getPeriod() - getLastFrameId()) / 16;
        // Each unit is multiplied out to two minutes in milliseconds and added to lastContact, then
        // current wall-clock time is subtracted; e.g. 720 units is 86,400,000 ms, or 24 hours
        // after start.
        long remainingMillis = (getLastContact() + remainingUnits * 60 * 1000 * 2) - System.currentTimeMillis();
        // Integer division truncates, e.g. 90,500 ms gives 90 s, and a negative result such as
        // -5,000 ms, once the time has passed, is clamped to 0.
        long remainingSeconds = remainingMillis / 1000;
        return (int) (remainingSeconds < 0 ? 0 : remainingSeconds);
    }

    public void setSc0FrameId(int sc0FrameId) {
        this.sc0FrameId = sc0FrameId;
    }

    public short getSensorError() {
        return sensorError;
    }

    public void setSc1FrameId(int sc1FrameId) {
        this.sc1FrameId = sc1FrameId;
    }

    public short getSensorVoltage() {
        return sensorVoltage;
    }

    public void setSensorError(short sensorError) {
        this.sensorError = sensorError;
    }

    public int getStartFrameId() {
        return startFrameId;
    }

    public void setSensorVoltage(short sensorVoltage) {
        this.sensorVoltage = sensorVoltage;
    }

    /**
     * Seconds of wall-clock time since startedAt; negative when startedAt lies in the future,
     * which getRemainingText turns into empty text.
     */
    public long getElapsed() {
        return (System.currentTimeMillis() - getStartedAt()) / 1000;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public void setStartFrameId(int startFrameId) {
        this.startFrameId = startFrameId;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public short getAddressExtension() {
        return addressExtension;
    }

    public double getSensorTemperature() {
        return sensorTemperature;
    }

    /**
     * Zero in minTemp or maxTemp counts as unset, so the first reading seeds both; e.g. 36.5 then
     * 37.2 leaves min 36.5 and max 37.2. The raw value is stored unchanged, so sentinel values
     * such as 254 also enter the extremes.
     */
    public void setTemperature(double temperature) {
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

    /**
     * Session.getTempLevel compares this calibrated value, not the raw one, against its thresholds
     * after unit conversion.
     */
    public double getCalibratedTemperature() {
        return TemperatureUtils.applyCalibration(this.temperature);
    }

    public boolean isErrorState() {
        return errorState;
    }

    public void setSensorTemperature(double sensorTemperature) {
        this.sensorTemperature = sensorTemperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public short getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setAddressExtension(short addressExtension) {
        this.addressExtension = addressExtension;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public short getBodyRoomMode() {
        return bodyRoomMode;
    }

    public void setBatteryVoltage(short batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    /**
     * Adds two minutes per period to startedAt; e.g. 86,400 s duration gives 720 periods, so
     * expiry is 86,400,000 ms after start. Unlike getRemainingSeconds, this ignores lastContact
     * and lastFrameId.
     */
    public long getExpiry() {
        return getStartedAt() + (getPeriodCount() * 2 * 60 * 1000);
    }

    public void setBodyRoomMode(short bodyRoomMode) {
        this.bodyRoomMode = bodyRoomMode;
    }

    public short getCompanyId() {
        return companyId;
    }

    public void setCompanyId(short companyId) {
        this.companyId = companyId;
    }

    public short getCompressionScheme() {
        return compressionScheme;
    }

    public void setCompressionScheme(short compressionScheme) {
        this.compressionScheme = compressionScheme;
    }

    public int getConfiguration() {
        return configuration;
    }

    public void setConfiguration(int configuration) {
        this.configuration = configuration;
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

    public void setDataCounter(short dataCounter) {
        this.dataCounter = dataCounter;
    }

    public short getDataCounter() {
        return dataCounter;
    }

    /**
     * Only the low byte selects the settings, so a mode of 257 behaves as 1. Modes 1, 4 and 240
     * give 24 h, period 11,520, multiplier 1; mode 2 gives 48 h, 23,040, 2; modes 3 and 5 give 72
     * h, 34,560, 3. Any other mode changes only the stored mode, which keeps all its bits, and
     * leaves the previous derived values.
     */
    public void setMode(short mode) {
        this.mode = mode;
        switch (0xFF & mode) {
            case 1:
            case 4:
            case 240:
                setDurationSeconds(24 * 3600);
                setPeriod(720 * 16);
                setMultiplier(1);
                break;
            case 2:
                setDurationSeconds(48 * 3600);
                setPeriod(720 * 16 * 2);
                setMultiplier(2);
                break;
            case 3:
            case 5:
                setDurationSeconds(72 * 3600);
                setPeriod(720 * 16 * 3);
                setMultiplier(3);
                break;
        }
    }

    public short getMode() {
        return mode;
    }

    public void setEndFrameId(int endFrameId) {
        this.endFrameId = endFrameId;
    }

    public int getEndFrameId() {
        return endFrameId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setErrorState(boolean errorState) {
        this.errorState = errorState;
    }

    public short getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(short firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Returns empty text before start; otherwise splits getRemainingSeconds into whole hours and
     * minutes, dropping leftover seconds and omitting hours when zero, e.g. 5,430 s gives "1h30m",
     * 1,800 s gives "30m" and 0 gives "0m".
     */
    public String getRemainingText() {
        long elapsed = getElapsed();
        if (elapsed < 0) return "";
        int remainingSeconds = getRemainingSeconds();
        int hours = remainingSeconds / 3600;
        remainingSeconds -= hours * 3600;
        int minutes = remainingSeconds / 60;
        return (hours > 0 ? hours + "h" : "") + minutes + "m";
    }

    public void setReadings(ArrayList<TempReading> readings) {
        this.readings = readings;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * The frames set lastFrameId, which feeds the remaining-time calculation, after their gap
     * check.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public long getFrameIdIntervalMillis() {
        return frameIdIntervalMillis;
    }

    public void setFrameIdIntervalMillis(long frameIdIntervalMillis) {
        this.frameIdIntervalMillis = frameIdIntervalMillis;
    }

    public short getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(short hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public long getLastContact() {
        return lastContact;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLastFrameId() {
        return lastFrameId;
    }

    public void setLastContact(long lastContact) {
        this.lastContact = lastContact;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor field for field; short fields are widened to
        // int, tag goes as one byte and errorState as a 1 or 0 byte.
        dest.writeInt(profileId);
        dest.writeLong(lastSeen);
        dest.writeInt(interval);
        dest.writeInt(id);
        dest.writeLong(lastContact);
        dest.writeInt(manufacturerData);
        dest.writeInt(companyId);
        dest.writeInt(mode);
        dest.writeInt(operationType);
        dest.writeInt(this.firmwareVersion);
        dest.writeInt(hardwareVersion);
        dest.writeLong(mcuId);
        dest.writeLong(radioId);
        dest.writeInt(dataCounter);
        dest.writeInt(batteryVoltage);
        dest.writeInt(sensorVoltage);
        dest.writeDouble(temperature);
        dest.writeInt(numberAverage);
        dest.writeInt(sensorError);
        dest.writeInt(powerDownPin);
        dest.writeInt(powerDownPinHighCount);
        dest.writeLong(nvmWriteCount);
        dest.writeLong(nvmWriteTotal);
        dest.writeInt(lastFrameId);
        dest.writeInt(sc0FrameId);
        dest.writeInt(sc1FrameId);
        dest.writeInt(rebootCount);
        dest.writeInt(missedFrameCount);
        dest.writeLong(frameCount);
        dest.writeLong(frameIdIntervalMillis);
        dest.writeLong(lastSync);
        dest.writeLong(extra);
        dest.writeInt(bodyRoomMode);
        dest.writeInt(radioPowerBoostMode);
        dest.writeInt(patchVersion);
        dest.writeInt(addressExtension);
        dest.writeInt(compressionScheme);
        dest.writeLong(startedAt);
        dest.writeInt(startFrameId);
        dest.writeLong(endTime);
        dest.writeInt(endFrameId);
        dest.writeDouble(sensorTemperature);
        dest.writeDouble(minTemp);
        dest.writeDouble(maxTemp);
        dest.writeInt(rssiMin);
        dest.writeInt(rssiMax);
        dest.writeInt(lastRssi);
        dest.writeByte(tag);
        dest.writeInt(configuration);
        dest.writeByte((byte) (errorState ? 1 : 0));
        dest.writeInt(durationSeconds);
        dest.writeInt(multiplier);
        dest.writeInt(period);
        // Readings go after period and before uuid; the reading side restores them with
        // TempReading's class loader.
        dest.writeList(readings);
        dest.writeString(uuid);
        dest.writeInt(address);
    }

    public short getManufacturerData() {
        return manufacturerData;
    }

    public void setLastFrameId(int lastFrameId) {
        this.lastFrameId = lastFrameId;
    }

    /**
     * Number of two-minute periods in the duration; 86,400 s gives 720, and integer division drops
     * leftover seconds, e.g. 130 s gives 1.
     */
    public int getPeriodCount() {
        return getDurationSeconds() / (60 * 2);
    }

    public void setManufacturerData(short manufacturerData) {
        this.manufacturerData = manufacturerData;
    }

    /**
     * Rebuilds a Tracker through the Parcel constructor, so the same field order applies.
     */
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
