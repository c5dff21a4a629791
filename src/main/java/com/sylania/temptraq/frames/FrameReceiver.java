/*
 * Turns a raw advertisement payload into an updated Tracker and announces it with Android
 * broadcasts. handle runs decode, which checks bytes [2..3] and isMagicOk, then picks a parser by
 * the low nibble of byte 12. processNew then looks up the owning session and writes the tracker to
 * the live cache and patch store. Alerts and notifyPatch run only when processNew reports a stored
 * update, and every broadcast carries the patch address in the "patchID" extra.
 */
package com.sylania.temptraq.frames;

import android.content.Context;
import android.content.Intent;

import com.sylania.temptraq.alert.AlertNotifier;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.LivePatchCache;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;
import com.sylania.temptraq.frames.d.FrameRecord;
import com.sylania.temptraq.frames.report.ReportFrame;
import com.sylania.temptraq.service.PatchLogReceiver;

public class FrameReceiver {
    private Context context;

    public FrameReceiver(Context context) {
        this.context = context;
    }

    /** Broadcast an event with the given action, carrying the patch address. */
    private void broadcast(String action, int patchId) {
        Intent intent = new Intent(action);
        intent.putExtra("patchID", patchId);
        this.context.sendBroadcast(intent);
    }

    /**
     * True only for configuration values 0, 2 and 3; a null tracker gives false.
     */
    public static boolean isValidState(Tracker tracker) {
        if (tracker == null)
            return false;

        int rate = tracker.getConfiguration();

        switch (rate) {
            case 0:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true only when the patch belongs to a session that is not connected and its stored
     * record is not in error state; an error-state record is left unchanged in the store, though
     * the cache has already been written.
     */
    private boolean processNew(Tracker patch) {
        Session session = ProfileDao.requireInstance()
                .findProfileByPatchId(patch.getAddress());
        if (session == null) {
            // Not associated with any session — keep in memory only
            LivePatchCache.requireInstance().save(patch);
            broadcast("com.sylania.temptraq.BLEADV.NEW_UNUSED_PATCH", patch.getAddress());
            return false;
        }

        if (session.isConnected()) return false;

        LivePatchCache.requireInstance().save(patch);

        Tracker existing = PatchDao.getInstance().getPatchById(patch.getAddress());
        if (existing != null && existing.isErrorState()) return false;
        PatchDao.getInstance().updatePatch(patch);
        LivePatchCache.requireInstance().replace(patch);
        broadcast("com.sylania.temptraq.BLEADV.NEW_DATA", patch.getAddress());
        return true;
    }

    /**
     * Requires prefix 0x1A, type 0xFF, bytes 6..7 equal to 0x005A or 0x7704, and a status byte of
     * 1, 2, 4 or 0xF0; any other status is rejected.
     */
    public boolean isMagicOk(byte[] data) {
        byte prefix = data[4];
        byte type = data[5];
        int magic = (short)(data[6] << 8) | data[7];
        byte seq = Frame.readStatus(data);

        if((char)(prefix & 0xFF) == 0x1A
            && (char)(type & 0xFF) == 0xFF &&
                (((char) (magic & 0xFFFF)) == 0x005A || ((char) (magic & 0xFFFF)) == 0x7704)) {

        switch ((char)(seq & 0xFF)) {
            case 0x1:
            case 0x2:
            case 0x4:
            case 0xF0:
                return true;
        }
        }
        return false;
    }

    public void handle(byte[] data, int rssi) {
        Tracker tracker = decode(data, rssi);
        if (tracker == null) return;
        if (processNew(tracker)) {
            updateAlerts(tracker);
            notifyPatch(tracker);
        }
    }

    public Tracker decode(byte[] data, int rssi) {
        // Byte 12 is read below, so 13 bytes is the minimum here; ReportFrame.parse itself needs
        // 31 and returns null for shorter data.
        if (data == null || data.length < 13) return null;

        // Accept only bytes 0xFE, 0xC2 at [2..3]
        if ((data[2] & 0xFF) != 0xFE || (data[3] & 0xFF) != 0xC2) return null;
        if (!isMagicOk(data)) return null;

        // Low nibble 2 selects report parsing and 3 the record loader; any other value yields
        // null.
        if ((data[12] & 0x0F) == 2)
            return ReportFrame.parse(data, rssi);
        else if((data[12] & 0x0F) == 3)
            return FrameRecord.loadRecord(data, rssi);

        return null;
    }

    private void updateAlerts(Tracker tracker) {
        new AlertNotifier(context).onPatchUpdate(tracker);
    }

    private void notifyPatch(Tracker tracker) {
        // ReportFrame.applyTo stores the frame's patch ID as the tracker's interval, so this
        // classifies the last applied report frame.
        Frame.FrameKind kind = Frame.kindOf(tracker.getInterval());
        if (kind == null) return;
        switch (kind) {
            case SC0:
                broadcast("com.sylania.temptraq.BLEADV.SPECIALCOMMAND0", tracker.getAddress());
                // The add log is sent only once the other special frame has been recorded too,
                // e.g. an SC0 frame arriving after an SC1 frame set a positive SC1 ID.
                if (tracker.getSc1FrameId() > 0) PatchLogReceiver.sendPatchAddLog(context, tracker);
                break;
            case SC1:
                broadcast("com.sylania.temptraq.BLEADV.SPECIALCOMMAND1", tracker.getAddress());
                if (tracker.getSc0FrameId() > 0) PatchLogReceiver.sendPatchAddLog(context, tracker);
                break;
            case Data:
                broadcast("com.sylania.temptraq.BLEADV.BLOCK", tracker.getAddress());
                break;
        }
    }
}
