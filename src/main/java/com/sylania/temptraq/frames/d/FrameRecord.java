/*
 * Decodes the common header of a raw patch frame and turns it into tracker updates. loadRecord is
 * the entry point: it finds the tracker by serial in PatchDao or LivePatchCache and picks an
 * EventRecord, StatusRecord or SampleRecord from the patch id. fillRecord then copies the decoded
 * fields onto the tracker, which is saved to the cache. The constructor runs parseHeader, so
 * subclass constructors can already read the header getters.
 */
package com.sylania.temptraq.frames.d;

import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.LivePatchCache;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.frames.Frame;

public class FrameRecord extends Frame {
    public FrameRecord(byte[] bytes, int rssi) {
        super(bytes, rssi);

        parseHeader();

    }

    /**
     * Byte 12 selects the serial layout. A value of 2 reads bytes 9 to 11 as a 24-bit value; 3
     * does the same when byte 8 is 1, and otherwise takes byte 8 as a fourth, highest byte; any
     * other value gives 0. For example, bytes 9 to 11 of 01 02 03 give 0x010203.
     */
    public static int readSerial(byte[] data) {

        if (data[12] == 2) {
            return ((data[9] & 0xFF) << 16) | ((data[10] & 0xFF) << 8) |
                    (data[11] & 0xFF);
        } else if (data[12] == 3) {
            if ((data[8] & 0xFF) == 1) {
                return ((data[9] & 0xFF) << 16) | ((data[10] & 0xFF) << 8) |
                        (data[11] & 0xFF);
            } else {
                return ((data[8] & 0xFF) << 24) | ((data[9] & 0xFF) << 16) |
                        ((data[10] & 0xFF) << 8) | (data[11] & 0xFF);
            }
        } else {
            return 0;
        }
    }

    private static FrameRecord createRecord(Tracker tracker, byte[] data, int rssi) {
        FrameRecord frame = null;
        int patchId = Frame.readPatchId(data);

        // When the two low bits are set, the three low bits can only be 3 or 7: patch id 0x13
        // gives an EventRecord, 0x17 a StatusRecord, and 0x12 a SampleRecord.
        if ((patchId & 0x3) == 3) {
            switch (patchId & 0x7) {
                case 0x3:
                    frame = new EventRecord(data, rssi);
                    break;
                case 0x7:
                    frame = new StatusRecord(data, rssi);
                    break;
                default:
            }
        } else {
            frame = new SampleRecord(data, rssi, tracker);
        }

        return frame;
    }

    private void parseHeader() {
        byte[] data = getData();

        setPrefix(data[4]);
        setType(data[5]);
        setSeqNum((short) ((short) (data[6] << 8) | (data[7] & 0xFF)));
        setStatus(data[8]);
        setCount(readSerial(data));
        setExtra(data[12]);
        setFlags(data[13]);
        setPatchId(Frame.readPatchId(data));
    }

    public static Tracker loadRecord(byte[] data, int rssi) {
        // Subclasses read up to byte 30, so shorter frames are rejected before any lookup.
        if (data.length < 31) return null;
        byte flags = data[13];
        byte seq = Frame.readStatus(data);
        int address = readSerial(data);
        int patchId = Frame.readPatchId(data);
        Frame.FrameKind kind = Frame.kindOf(patchId);

        Tracker tracker = null;

        // A failed database lookup is ignored and treated like a missing record, falling back to
        // the live cache.
        try {
            tracker = PatchDao.getInstance().getPatchById(address);
        } catch (Exception e) {
        }

        if (tracker == null) {
            // Only data-kind frames create a new tracker; for other kinds the cache decides, and
            // the result may stay null.
            if (kind.equals(Frame.FrameKind.Data)) {
                tracker = new Tracker(seq, address, patchId);
                LivePatchCache.requireInstance().save(tracker);
            }
            tracker = LivePatchCache.requireInstance().get(address);
        } else {
            // The temperature kept in the live cache overrides the database copy.
            if (LivePatchCache.requireInstance().get(address) != null) {
                tracker.setTemperature(LivePatchCache.requireInstance().get(address).getTemperature());
            }
        }

        // Records are decoded only when flag bits 2 to 5 are all clear; otherwise no record is
        // built and the tracker is returned as found.
        if ((flags & 0x3c) == 0) {
            FrameRecord frame = createRecord(tracker, data, rssi);
            if (tracker != null) {
                frame.fillRecord(tracker);
                LivePatchCache.requireInstance().save(tracker);
            }
        }

        return tracker;
    }

    /**
     * Counts the low nibble, reduced by getBitCount, in tens of seconds, and bits 4 to 19 in
     * two-minute steps. For 0x25 that is 4 times 10 plus 2 times 120, or 280 seconds, returned as
     * 280000 ms.
     */
    public long getDurationMillis(int data) {

        long duration = SampleRecord.getBitCount(data);
        duration *= 10;
        long elapsed = (0xFFFF0 & data) >> 4;
        elapsed *= 2 * 60;
        elapsed += duration;
        return elapsed * 1000;
    }

    public long getTimestampFor(int value) {
        long duration = getDurationMillis(value);

        return TemperatureUtils.truncateToMinute((System.currentTimeMillis()
                - duration));
    }

    public void fillRecord(Tracker tracker) {

        if (!tracker.isErrorState()) {
            tracker.setLastContact(System.currentTimeMillis());
        }

        tracker.addRssi(getRssi());
        tracker.setManufacturerData((short) (getValue()));
        tracker.setCompanyId(getSeqNum());
        tracker.setMode(getStatus());
        tracker.setOperationType(getFlags());
        tracker.setBodyRoomMode((short) ((getFlags() & 0x80) >> 7));
        tracker.setRadioPowerBoostMode((short) ((getFlags() & 0x40) >> 6));
        tracker.setStartFrameId(getCount());
        tracker.setEndTime(getDuration());
        tracker.setEndFrameId(getExtra());
        tracker.setInterval(getPatchId());
        tracker.setLastSeen(System.currentTimeMillis());

        // Count ids skipped since the previous record
        if ((tracker.getLastFrameId() + 1) < getPatchId()) {
            tracker.setMissedFrameCount(tracker.getMissedFrameCount()
                    + (getPatchId() - tracker.getLastFrameId() - 1));
        }

        // Stored after the gap check, so the next record is compared with this id.
        tracker.setLastFrameId(getPatchId());

        Tracker existing = PatchDao.getInstance().getPatchById(tracker.getAddress());

        // A start time already stored in the database wins; otherwise one is estimated back from
        // the patch id and saved on the tracker.
        if ((existing != null) && (existing.getStartedAt() > 0)) {
            setTime(existing.getStartedAt());
        } else {
            setTime(getTimestampFor(getPatchId()));
            tracker.setStartedAt(getTime());
        }

        tracker.setConfiguration(getExtra());
    }
}
