/*
 * Stores patch trackers in the "patches" table and their temperature readings in the "measurement"
 * table through one process-wide instance. initInstance must run once before getInstance, and each
 * method wraps its database work in open() and a finally release() from UuidStore. toContentValues
 * and readPatch convert between Tracker and rows, and readPatch relies on the column order of the
 * columns array. updatePatch writes the tracker row and then merges any attached readings through
 * saveMeasurements, which keeps stored positive values and skips zero readings. Readings are
 * stored as integers in hundredths of a degree and divided by 100 when read back.
 */
package com.sylania.temptraq.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PatchDao extends UuidStore {

    /**
     * Set by initInstance and then returned by getInstance; stays null until initInstance runs.
     */
    private static PatchDao instance = null;

    /**
     * Projection for the patch queries here. readPatch reads by position, so an entry moved, added
     * or removed here must be matched by the index it uses there.
     */
    private static final String[] columns = new String[]{
            "id",
            "profile_id",
            "last_contact",
            "manufacturerSpecificData",
            "companyIdentifiersEMMicroelectronic",
            "EMMicroelectronicCustomerNumber",
            "operationType",
            "firmwareVersion",
            "microID",
            "radioID",
            "dataCounter",
            "numberAverage",
            "sensorError",
            "powerDownPin",
            "powerDownPinHighCounter",
            "nvmWriteCounter",
            "nvmWriteTotal",
            "lastFrameID",
            "missedFrameCounter",
            "numberOfFrames",
            "frameIDIntervallMilis",
            "bodyRoomMode",
            "radioPowerBoostMode",
            "patchVersion",
            "addressExtension",
            "compressionScheme",
            "startTime",
            "startFrameID",
            "endTime",
            "endFrameID",
            "temperatureFull",
            "rssiMin",
            "rssiMax",
            "configuration",
            "errorState",
            "hardwareVersion",
            "batteryVoltage",
            "sensorVoltage",
            "rebootCount",
            "sc0FrameID",
            "sc1FrameID",
            "patchUUID",
            "temperatureAsample",
            "patchID"
    };

    /**
     * Returns the shared instance, throwing a RuntimeException when initInstance has not yet been
     * called.
     */
    public static PatchDao getInstance() {
        if (instance == null) {
            throw new RuntimeException("PatchFactory must be initialized first with getInstance(context)");
        }
        return instance;
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context and return the
     * existing object.
     */
    public static PatchDao initInstance(Context context) {
        if (instance == null) {
            instance = new PatchDao(context);
        }
        return instance;
    }

    /**
     * Private, so instances come only from initInstance.
     */
    private PatchDao(Context context) {
        this.context = context;
    }

    /**
     * Table name used by the patch queries here and by UuidStore calls such as the base
     * deleteByUuid.
     */
    @Override
    protected String tableName() {
        return "patches";
    }

    /**
     * Keys here are column names and must match the schema. "id" and "profile_id" are left out:
     * insertPatch adds "id", and setProfileId alone writes "profile_id".
     */
    private ContentValues toContentValues(Tracker patch) {
        ContentValues values = new ContentValues();
        values.put("last_contact", patch.getLastContact());
        values.put("manufacturerSpecificData", patch.getManufacturerData());
        values.put("companyIdentifiersEMMicroelectronic", patch.getCompanyId());
        values.put("EMMicroelectronicCustomerNumber", patch.getMode());
        values.put("operationType", patch.getOperationType());
        values.put("firmwareVersion", patch.getFirmwareVersion());
        values.put("microID", patch.getMcuId());
        values.put("radioID", patch.getRadioId());
        values.put("dataCounter", patch.getDataCounter());
        values.put("numberAverage", patch.getNumberAverage());
        values.put("sensorError", patch.getSensorError());
        values.put("powerDownPin", patch.getPowerDownPin());
        values.put("powerDownPinHighCounter", patch.getPowerDownPinHighCount());
        values.put("nvmWriteCounter", patch.getNvmWriteCount());
        values.put("nvmWriteTotal", patch.getNvmWriteTotal());
        values.put("lastFrameID", patch.getLastFrameId());
        values.put("missedFrameCounter", patch.getMissedFrameCount());
        values.put("numberOfFrames", patch.getFrameCount());
        values.put("frameIDIntervallMilis", patch.getFrameIdIntervalMillis());
        values.put("bodyRoomMode", patch.getBodyRoomMode());
        values.put("radioPowerBoostMode", patch.getRadioPowerBoostMode());
        values.put("patchVersion", patch.getPatchVersion());
        values.put("addressExtension", patch.getAddressExtension());
        values.put("compressionScheme", patch.getCompressionScheme());
        values.put("startTime", patch.getStartedAt());
        values.put("startFrameID", patch.getStartFrameId());
        values.put("endTime", patch.getEndTime());
        values.put("endFrameID", patch.getEndFrameId());
        values.put("temperatureFull", patch.getSensorTemperature());
        values.put("rssiMin", patch.getRssiMin());
        values.put("rssiMax", patch.getRssiMax());
        values.put("configuration", patch.getConfiguration());
        // The boolean error state is stored as 1 or 0; readPatch treats any value above 0 as true.
        values.put("errorState", patch.isErrorState() ? 1 : 0);
        values.put("hardwareVersion", patch.getHardwareVersion());
        values.put("batteryVoltage", patch.getBatteryVoltage());
        values.put("sensorVoltage", patch.getSensorVoltage());
        values.put("rebootCount", patch.getRebootCount());
        values.put("SC0FrameID", patch.getSc0FrameId());
        values.put("SC1FrameID", patch.getSc1FrameId());
        // patchUUID is the key that updates, deletions and measurement rows use to find this
        // patch.
        values.put("patchUUID", patch.getUuid());
        values.put("temperatureAsample", patch.getTemperature());
        values.put("patchID", patch.getAddress());
        return values;
    }

    /**
     * Builds a Tracker from the cursor's current row, assuming the cursor was queried with the
     * columns array; for example, index 43 is patchID and becomes the address.
     */
    private Tracker readPatch(Cursor cursor) {
        Tracker patch = new Tracker();
        patch.setId(cursor.getInt(0));
        patch.setProfileId(cursor.getInt(1));
        patch.setLastContact(cursor.getLong(2));
        patch.setManufacturerData(cursor.getShort(3));
        patch.setCompanyId(cursor.getShort(4));
        patch.setMode(cursor.getShort(5));
        patch.setOperationType(cursor.getShort(6));
        patch.setFirmwareVersion(cursor.getShort(7));
        patch.setMcuId(cursor.getLong(8));
        patch.setRadioId(cursor.getLong(9));
        patch.setDataCounter(cursor.getShort(10));
        patch.setNumberAverage(cursor.getShort(11));
        patch.setSensorError(cursor.getShort(12));
        patch.setPowerDownPin(cursor.getShort(13));
        patch.setPowerDownPinHighCount(cursor.getShort(14));
        patch.setNvmWriteCount(cursor.getLong(15));
        patch.setNvmWriteTotal(cursor.getLong(16));
        patch.setLastFrameId(cursor.getInt(17));
        patch.setMissedFrameCount(cursor.getInt(18));
        patch.setFrameCount(cursor.getLong(19));
        patch.setFrameIdIntervalMillis(cursor.getLong(20));
        patch.setBodyRoomMode(cursor.getShort(21));
        patch.setRadioPowerBoostMode(cursor.getShort(22));
        patch.setPatchVersion(cursor.getShort(23));
        patch.setAddressExtension(cursor.getShort(24));
        patch.setCompressionScheme(cursor.getShort(25));
        patch.setStartedAt(cursor.getLong(26));
        patch.setStartFrameId(cursor.getInt(27));
        patch.setEndTime(cursor.getLong(28));
        patch.setEndFrameId(cursor.getInt(29));
        patch.setSensorTemperature(cursor.getDouble(30));
        patch.setRssiMin(cursor.getInt(31));
        patch.setRssiMax(cursor.getInt(32));
        patch.setConfiguration(cursor.getInt(33));
        patch.setErrorState(cursor.getInt(34) > 0);
        patch.setHardwareVersion(cursor.getShort(35));
        patch.setBatteryVoltage(cursor.getShort(36));
        patch.setSensorVoltage(cursor.getShort(37));
        patch.setRebootCount(cursor.getInt(38));
        patch.setSc0FrameId(cursor.getInt(39));
        patch.setSc1FrameId(cursor.getInt(40));
        patch.setUuid(cursor.getString(41));
        patch.setTemperature(cursor.getDouble(42));
        patch.setAddress(cursor.getInt(43));
        return patch;
    }

    /**
     * Generic entry point for UuidStore callers; the entity must be a Tracker or the cast throws
     * ClassCastException.
     */
    @Override
    public Entity insert(Entity entity) {
        return insertPatch((Tracker) entity);
    }

    /**
     * Same cast rule as insert; delegates to updatePatch.
     */
    @Override
    public Entity update(Entity entity) {
        return updatePatch((Tracker) entity);
    }

    /**
     * Removes the patch's measurement and notes rows, then passes the uuid to the base class.
     */
    @Override
    public void deleteByUuid(String uuid) {
        try {
            open();
            // The child rows are deleted inside their own open/release pair, which finishes before
            // super.deleteByUuid starts.
            database.delete("measurement", "patchUUID=?", new String[]{uuid});
            database.delete("notes", "patchUUID=?", new String[]{uuid});
        } finally {
            release();
        }
        super.deleteByUuid(uuid);
    }

    /**
     * Writes only the profile_id column of the patch row with this uuid.
     */
    public void setProfileId(String uuid, int profileId) {
        Tracker patch = getPatchByUuid(uuid);
        // Nothing is written when no patch has this uuid, when profileId is 0, or when the stored
        // value already equals it.
        if (patch == null || profileId == 0 || patch.getProfileId() == profileId) {
            return;
        }
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("profile_id", profileId);
            database.update(tableName(), values, "patchUUID=?", new String[]{uuid});
        } finally {
            release();
        }
        patch.profileId = profileId;
    }

    /**
     * where is passed as raw SQL with no bound arguments, so any values in it must already be
     * formatted as SQL; a null where returns every patch row.
     */
    public List<Tracker> queryPatches(String where) {
        List<Tracker> patches = new ArrayList<Tracker>();
        Cursor cursor = null;
        try {
            open();
            // The distinct flag drops duplicate rows from the result.
            cursor = database.query(true, tableName(), columns, where, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    Tracker patch = readPatch(cursor);
                    patches.add(patch);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // A failure is only printed; the caller gets the rows read so far, possibly an empty
            // list.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            release();
        }
        return patches;
    }

    /**
     * Assigns the next id from nextId() to the tracker, adds it as "id" and inserts the row;
     * failures are not caught here and propagate after release.
     */
    public Tracker insertPatch(Tracker patch) {
        try {
            open();
            ContentValues values = toContentValues(patch);
            patch.setId(nextId());
            values.put("id", String.valueOf(patch.getId()));
            database.insert(tableName(), null, values);
        } finally {
            release();
        }
        return patch;
    }

    /**
     * profileId is an int, so concatenating it yields a valid literal such as "profile_id=7".
     */
    public List<Tracker> getPatchesByProfile(int profileId) {
        return queryPatches("profile_id=" + profileId);
    }

    /**
     * Looks up by the patchID column, which toContentValues fills from getAddress, not by the id
     * column that insertPatch assigns. Returns null when no row matches or the query fails.
     */
    public Tracker getPatchById(int patchId) {
        Tracker patch = null;
        Cursor cursor = null;
        try {
            open();
            cursor = database.query(true, tableName(), columns, "patchID=?",
                    new String[]{String.valueOf(patchId)}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                patch = readPatch(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            release();
        }
        return patch;
    }

    /**
     * Returns the first patch row with this uuid, or null when none matches or the query fails.
     */
    public Tracker getPatchByUuid(String uuid) {
        Tracker patch = null;
        Cursor cursor = null;
        try {
            open();
            cursor = database.query(true, tableName(), columns, "patchUUID=?",
                    new String[]{uuid}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                patch = readPatch(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            release();
        }
        return patch;
    }

    /**
     * Timestamps are computed from each row's index and startTime rather than the stored "time";
     * rows whose computed time is not before now are dropped. Capacity 1440 fits one reading per
     * minute for a day.
     */
    public Collection<TempReading> getMeasurements(Tracker patch, long startTime) {
        ArrayList<TempReading> measurements = new ArrayList<TempReading>(1440);
        long now = System.currentTimeMillis();
        Cursor cursor = null;

        try {
            open();
            // Rows come back ordered by indexid, so the readings are in ascending minute offset.
            cursor = database.query(true, "measurement",
                    new String[]{"indexid", "value"}, "patchUUID=?", new String[]{patch.getUuid()},
                    null, null, "indexid", null, null);
            if (cursor.moveToFirst()) {
                do {
                    TempReading m = new TempReading();
                    m.minuteOffset = cursor.getInt(0);
                    // value holds hundredths of a degree; for example, 3712 becomes 37.12.
                    m.setTemperature(((float) cursor.getInt(1)) / 100);
                    m.timestamp = TemperatureUtils.addMinutes(m.minuteOffset, startTime);
                    if (m.timestamp < now) {
                        measurements.add(m);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            release();
        }
        return measurements;
    }


    /**
     * Fetches the stored readings of one patch for the given minute offsets, keyed by offset in a
     * TreeMap so iteration is ascending. Offsets with no row are absent from the map.
     */
    public Map<Integer, TempReading> getMeasurementsByIndex(String uuid, Integer[] indexes) {
        Map<Integer, TempReading> measurements = new TreeMap<Integer, TempReading>();
        // Slot 0 binds the uuid and slots 1..n bind the offsets as strings, in the same order as
        // the placeholders.
        String[] where = new String[indexes.length + 1];
        where[0] = uuid;
        String q = "";
        for (int i = 0; i < indexes.length; i++) {
            where[i + 1] = String.valueOf(indexes[i]);
            q += "?,";
        }
        // Drops the trailing comma: for offsets {5, 6, 7}, q becomes "?,?,?" and the bound
        // arguments are uuid, "5", "6", "7".
        if (q.length() > 0)
            q = q.substring(0, q.length() - 1);

        Cursor cursor = null;

        try {
            open();
            cursor = database.query(true, "measurement",
                    new String[]{"indexid", "value", "time"}, "patchUUID=? and indexid in (" + q + ")", where,
                    null, null, "indexid", null, null);
            if (cursor.moveToFirst()) {
                do {
                    TempReading m = new TempReading();
                    m.minuteOffset = cursor.getInt(0);
                    m.setTemperature(((float) cursor.getInt(1)) / 100);
                    // Unlike getMeasurements, the timestamp here is the stored time column.
                    m.timestamp = cursor.getLong(2);
                    measurements.put(m.minuteOffset, m);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            release();
        }
        return measurements;
    }

    /**
     * Rewrites the tracker row found by uuid and then saves any readings attached to it. Errors
     * are printed rather than thrown, and the same tracker is returned.
     */
    public Tracker updatePatch(Tracker patch) {
        try {
            open();
            ContentValues values = toContentValues(patch);
            // startTime is dropped so an update never replaces the start time stored at insert.
            values.remove("startTime");
            database.update(tableName(), values, "patchUUID=?", new String[]{patch.getUuid()});
            if (patch.getReadings() != null && patch.getReadings().size() > 0) {
                PatchDao.getInstance().saveMeasurements(patch.getUuid(), patch.getReadings());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            release();
        }
        return patch;
    }

    /**
     * Merges readings into the measurement table for a patch, one row per minute offset.
     */
    public void saveMeasurements(String uuid, List<TempReading> measurements) {
        // Readings are discarded when existsByUuid reports no row for this uuid.
        if (!existsByUuid(uuid)) return;

        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for(TempReading m : measurements) {
            indexes.add(m.getMinuteOffset());
        }

        // One query loads the stored rows for every offset in the batch, so each reading is
        // checked without a query of its own.
        Map<Integer, TempReading> toSave =
                getMeasurementsByIndex(uuid, indexes.toArray(new Integer[0]));
        try {
            open();
            for(TempReading m : measurements) {
                // A reading with raw temperature 0 is never written.
                if (m.getRawTemperature() == 0) {
                    continue;
                }
                // An offset whose stored value is above 0 keeps it. The new reading is written
                // only when no row exists or the stored value is 0 or below.
                if (toSave.containsKey(m.getMinuteOffset())) {
                    TempReading dbMeasurement = toSave.get(m.getMinuteOffset());
                    if (dbMeasurement.getRawTemperature() > 0) {
                        continue;
                    }
                }

                ContentValues values = new ContentValues();
                values.put("time", m.timestamp);
                // The reading is converted to hundredths and rounded; for example, 37.125 becomes
                // 3713.
                values.put("value", Math.round(m.getRawTemperature() * 100.0));
                values.put("patchUUID", uuid);
                values.put("indexid", m.minuteOffset);
                // With CONFLICT_REPLACE, SQLite deletes a row that clashes on a unique constraint
                // and inserts this one in its place.
                database.insertWithOnConflict("measurement", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            release();
        }
    }
}
