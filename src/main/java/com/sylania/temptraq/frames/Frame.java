package com.sylania.temptraq.frames;

public class Frame {

    /** Distinguishes normal data frame from special-command frames. */
    public enum FrameKind { Data, SC0, SC1 }

    // Raw frame layout as read by the parsers:
    // [4]      prefix
    // [5]      type
    // [6..7]   sequence number (big-endian)
    // [8]      status byte
    // [9..11]  counter ([8..11] when byte 12 is 3)
    // [12]     extra byte
    // [13]     flags byte
    // [13..15] patch ID (low 2 bits of byte 13, then bytes 14 and 15)
    int patchId;
    short seqNum;
    byte status;
    int count;
    byte extra;
    byte flags;
    byte[] data;
    long time;
    int rssi;
    byte type;
    int interval;

    // Read by ReportFrame.applyTo(); never assigned here
    int   value;
    long  duration;

    public Frame(byte[] data, int rssi) {
        this.data = data;
        this.rssi = rssi;
    }

    /**
     * Extract the status byte from raw frame data bytes.
     * Layout: [8] = status byte
     */
    public static byte readStatus(byte[] data) {
        return (byte)(data[8] & 0xff);
    }

    /**
     * Extract 18-bit patch ID from raw frame data bytes.
     * Frame.pid = ((data[13]&0xff&0x03) << 16) | ((data[14]&0xff) << 8) | (data[15]&0xff)
     */
    public static int readPatchId(byte[] data) {
        return ((data[13] & 0xff & 0x03) << 16)
             | ((data[14] & 0xff)        << 8)
             |  (data[15] & 0xff);
    }

    /**
     * Classify a patch ID into FrameKind.
     * SC patches: bits[1:0] == 3, then bits[2:0] == 3 → SC0, == 7 → SC1.
     */
    public static FrameKind kindOf(int id) {
        // Only IDs whose low two bits are both set can be special; bit 2 then picks SC0 (clear) or
        // SC1 (set).
        if ((id & 0x03) == 0x03) {
            int sub = id & 0x07;
            if (sub == 0x03) return FrameKind.SC0;
            if (sub == 0x07) return FrameKind.SC1;
        }
        return FrameKind.Data;
    }

    // ── Setters ───────────────────────────────────────────────────────────────
    public void setFlags(byte v)       { this.flags      = v; }
    public void setCount(int v)        { }
    public void setPrefix(byte v)      { }
    public void setTime(long v)        { this.time       = v; }
    public void setSeqNum(short v)     { this.seqNum     = v; }
    public void setExtra(byte v)       { this.extra      = v; }
    /**
     * Setting the status also sets the interval, so a later call to setInterval overrides it.
     */
    public void setStatus(byte v)      { this.status     = v; applyInterval(v); }
    public void setPatchId(int v)      { this.patchId    = v; }
    public void setType(byte v)        { this.type       = v; }
    public void setInterval(int v)     { this.interval   = v; }
    /** No-op. */
    public void setDelayUnit(int v)    { }
    /** No-op. */
    public void setDelaySeconds(int v) { }

    /** Derives the delay settings and interval from the status byte. */
    private void applyInterval(int status) {
        // Example: status 2 sets the interval to 1440, and 0xF0 is read as 240, which sets 720.
        // Unlisted values leave the interval unchanged.
        switch (status & 0xff) {
            case 1:
            case 4:
            case 240:
                this.setDelayUnit(1);
                this.setDelaySeconds(86400);
                this.setInterval(720);
                return;
            case 2:
                this.setDelayUnit(2);
                this.setDelaySeconds(172800);
                this.setInterval(1440);
                return;
            case 3:
            case 5:
                this.setDelayUnit(3);
                this.setDelaySeconds(259200);
                this.setInterval(2160);
                return;
            default:
        }
    }

    // ── Getters ───────────────────────────────────────────────────────────────
    public double    getOffset()      { return (char)(status & 0xFF) == 0xF0 ? -0.28d : 0.0d; }
    public short     getSeqNum()      { return seqNum; }
    public byte      getExtra()       { return extra; }
    public byte[]    getData()        { return data; }
    public byte      getStatus()      { return status; }
    public int       getValue()       { return value; }
    public long      getDuration()    { return duration; }
    public int       getPatchId()     { return patchId; }
    public byte      getType()        { return type; }
    public int       getInterval()    { return interval; }
    public byte      getFlags()       { return flags; }
    public int       getRssi()        { return rssi; }
    /**
     * Returns the count field, which setCount never writes, so it stays 0.
     */
    public int       getCount()   { return count; }
    public long      getTime()        { return time; }
}
