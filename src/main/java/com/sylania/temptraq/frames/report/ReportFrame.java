package com.sylania.temptraq.frames.report;

import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.LivePatchCache;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.frames.Frame;

public class ReportFrame extends Frame {

    public ReportFrame(byte[] data, int rssi) {
        super(data, rssi);
        parseHeader();
    }

    /**
     * Extract the counter from raw frame data: bytes [9..11] when byte 12 is 2,
     * bytes [8..11] when it is 3, otherwise 0.
     */
    public static int readCounter(byte[] data) {
        // These compare the whole byte 12, while the decode step masks it to the low nibble. A
        // byte such as 0x12 reaches parse but reads a counter of 0.
        if (data[12] == 2)      return ((data[9] & 0xff) << 16) | ((data[10] & 0xff) << 8) | (data[11] & 0xff);
        else if (data[12] == 3) return ((data[8] & 0xff) << 24) | ((data[9] & 0xff) << 16) | ((data[10] & 0xff) << 8) | (data[11] & 0xff);
        else return 0;
    }

    // ── Private factory ───────────────────────────────────────────────────────

    private static ReportFrame create(Tracker patch, byte[] data, int rssi) {
        // This uses the same SC0/SC1 split as Frame.kindOf. A data frame gets the resolved
        // tracker, which must not be null.
        int id = Frame.readPatchId(data);
        if ((id & 0x03) == 0x03) {
            int sub = id & 0x07;
            if (sub == 0x03) return new TimedReportFrame(data, rssi);
            if (sub == 0x07) return new SensorReportFrame(data, rssi);
        }
        return new PatchReportFrame(data, rssi, patch);
    }

    // ── Parse ─────────────────────────────────────────────────────────────────

    /**
     * Fill all header fields directly from the raw data bytes.
     * See Frame field comments for byte-offset mapping.
     */
    private void parseHeader() {
        byte[] d = getData();
        setPrefix(d[4]);
        setType(d[5]);
        setSeqNum((short)(d[6] << 8 | (d[7] & 0xFF)));
        setStatus(d[8]);
        setCount(readCounter(d));
        setExtra(d[12]);
        setFlags(d[13]);
        setPatchId(Frame.readPatchId(d));
    }

    public static Tracker parse(byte[] data, int rssi) {
        // 31 bytes are needed because the subclasses read up to data[30].
        if (data == null || data.length < 31) return null;
        byte flags = data[13];
        byte num = readStatus(data);
        // The counter, not the 18-bit ID, is the lookup key for the stored and cached trackers.
        int patchId = readCounter(data);
        int id = readPatchId(data);
        FrameKind kind = kindOf(id);
        Tracker tracker = null;
        try {
            // Lookup failures are swallowed and treated as an unknown patch.
            tracker = PatchDao.getInstance().getPatchById(patchId);
        }catch (Exception e){

        }

        if (tracker == null) {
            if(kind.equals(FrameKind.Data)) {
                tracker = new Tracker(num, patchId, id);
                LivePatchCache.requireInstance().save(tracker); //store for BLE packets (cache only)
            }
            // An unknown special frame gets only what the cache already has for it, which may be
            // null.
            tracker = LivePatchCache.requireInstance().get(patchId);

        }
        else if(LivePatchCache.requireInstance().get(patchId) != null){
                double temp = LivePatchCache.requireInstance().get(patchId).getTemperature();
                tracker.setTemperature(temp);
        }

        // Frames with any of flag bits 2 to 5 set return the tracker without applying the frame.
        if ((char)(flags & 0x3C) == 0) {
            ReportFrame frame = ReportFrame.create(tracker, data, rssi);
            if (tracker != null) {
                frame.applyTo(tracker);
                LivePatchCache.requireInstance().save(tracker);
            }
        }

        return tracker;
    }

    /** Converts a code to milliseconds: (code bits 4..19) * 2 minutes plus slot * 10 seconds. */
    public long getDelayMillis(int code) {
        // Example: code 0x25 has bits 4..19 equal to 2, giving 4 minutes, and slot 1, giving 10 s.
        // The result is 250000 ms.
        return ((long)(((code & 0xffff0) >> 4) * 2) * 60L + (long)(PatchReportFrame.getSlot(code) * 10)) * 1000L;
    }

    /** now - getDelayMillis(code), truncated to minute precision. */
    public long getTimestampFor(int code) {
        return TemperatureUtils.truncateToMinute(System.currentTimeMillis() - getDelayMillis(code));
    }

    /**
     * Writes common frame fields into {@link Tracker}.
     */
    public void applyTo(Tracker patch) {
        // The last contact is updated only while the patch is not in its error state.
        if(!patch.isErrorState())
        patch.setLastContact(System.currentTimeMillis());
        patch.addRssi(getRssi());
        patch.setManufacturerData(getType());
        patch.setCompanyId(getSeqNum());           // reportSq
        patch.setMode(getStatus());               // status
        patch.setOperationType(getFlags());                // flags byte
        patch.setBodyRoomMode((short)((getFlags() & 0x80) >> 7));
        patch.setRadioPowerBoostMode((short)((getFlags() & 0x40) >> 6));
        patch.setStartFrameId(getCount());
        patch.setEndTime(getDuration());
        patch.setEndFrameId(getValue());
        patch.setInterval(getPatchId());
        patch.setLastSeen(System.currentTimeMillis());
        // A gap shows up as missed reports in the low count.
        if(patch.getLastFrameId() + 1 < getPatchId()) patch.setMissedFrameCount(patch.getMissedFrameCount() + (getPatchId() - patch.getLastFrameId() - 1));
        patch.setLastFrameId(getPatchId());
        Tracker p = PatchDao.getInstance().getPatchById(patch.getAddress());
        // A start already stored in the DAO wins, so the time is derived from the counter only
        // once.
        if (p != null && p.getStartedAt() > 0) {
            setTime(p.getStartedAt());
        } else {
            setTime(this.getTimestampFor(getPatchId()));
            patch.setStartedAt(getTime());
            }
        patch.setConfiguration(getExtra());
    }
}
