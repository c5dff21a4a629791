/*
 * Feeds built advertisements through the frame decoding and storage paths: data readings, status
 * frames, counting missed frame ids, and frames that must be rejected. advertisement() builds the
 * 31-byte record from a kind, a patch id and up to 15 payload bytes, always with the same serial.
 * Each test resets the singletons and creates the patch DAO and live cache first. Status frames
 * and missed-frame counts only make sense once a patch has been stored with insertPatch, so tests
 * store one before sending those frames.
 */
package com.sylania.temptraq.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.sylania.temptraq.TestSupport;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.LivePatchCache;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.frames.d.FrameRecord;
import com.sylania.temptraq.frames.report.ReportFrame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameDecodingTest {
    /**
     * Written big-endian into the three serial bytes of every built advertisement.
     */
    static final int SERIAL = 0x123456;
    static final int DATA_ID = 0x0100;   // low bits not 11: a data frame
    static final int SC1_ID = 0x0107;    // low bits 111: a special-command 1 (status) frame

    /**
     * A fresh DAO per test, set in setUp.
     */
    private PatchDao dao;

    /**
     * A scan record as BLEService hands it on: the C2FE service UUID, then the manufacturer data
     * (company 0x005A) with status, serial, record kind, flags and patch id, and 15 payload bytes.
     */
    public static byte[] advertisement(int kind, int patchId, int... payload) {
        // 31 bytes whatever the payload; ReportFrame rejects anything shorter.
        byte[] data = new byte[31];
        int[] head = {0x03, 0x03, 0xFE, 0xC2, 0x1A, 0xFF, 0x00, 0x5A, 0x01,
                SERIAL >> 16, (SERIAL >> 8) & 0xFF, SERIAL & 0xFF, kind,
                (patchId >> 16) & 0x03, (patchId >> 8) & 0xFF, patchId & 0xFF};
        for (int i = 0; i < 31; i++) {
            // Bytes 16 to 30 take the payload in order and are padded with 0xFF; any payload past
            // 15 values is dropped.
            data[i] = (byte) (i < 16 ? head[i] : i - 16 < payload.length ? payload[i - 16] : 0xFF);
        }
        return data;
    }

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        dao = PatchDao.initInstance(app);
        // Created here so that the later requireInstance call finds a cache.
        LivePatchCache.getInstance(app);
    }

    @Test
    public void dataRecordReadingsAreStoredAndReadBackInDisplayUnit() {
        // 140 decodes to 37.0 C, 142 to 37.1 C
        Tracker seen = FrameRecord.loadRecord(advertisement(3, DATA_ID, 140, 140, 142), -60);
        assertEquals(SERIAL, seen.getAddress());
        // The test expects two readings from these three payload bytes.
        assertEquals(2, seen.getReadings().size());

        seen.setUuid("patch-uuid");
        dao.insertPatch(seen);
        Tracker stored = FrameRecord.loadRecord(advertisement(3, DATA_ID, 140, 140, 142), -60);
        // Decoding the same advertisement again and updating the stored patch is what writes the
        // readings.
        dao.updatePatch(stored);

        // The patch was stored as "patch-uuid", and the test expects it to be found under the
        // upper-case form.
        Tracker patch = dao.getPatchByUuid("PATCH-UUID");
        List<TempReading> readings = new ArrayList<>(dao.getMeasurements(patch, patch.getStartedAt()));
        assertEquals(2, readings.size());
        // stored in hundredths, read back with the calibration offset, shown in Fahrenheit
        assertEquals(99.61, TemperatureUtils.toDisplayTemp(readings.get(1).getTemperature(), "F"), 0.001);
        // 37.1 + 0.56 = 37.66 °C, and 37.66 × 1.8 + 32 = 99.788, which is 99.79.
        assertEquals(99.79, TemperatureUtils.toDisplayTemp(readings.get(0).getTemperature(), "F"), 0.001);
    }

    @Test
    public void statusFrameSetsErrorAndVoltages() {
        Tracker seen = FrameRecord.loadRecord(advertisement(3, DATA_ID, 140, 140), -60);
        seen.setUuid("patch-uuid");
        // The status frame below only applies to a patch already stored; for an unseen one it
        // gives null.
        dao.insertPatch(seen);

        // page value 512, high count 256, sample count 4089 (124.45: the error code)
        Tracker patch = FrameRecord.loadRecord(
                advertisement(3, SC1_ID, 0, 0, 0, 0, 0, 0, 0, 0, 0x00, 0x02, 0x94, 0xFF), -60);
        assertTrue(patch.isErrorState());
        assertEquals("2.01", TemperatureUtils.toVoltage(patch.getBatteryVoltage()));
        assertEquals("1.00", TemperatureUtils.toVoltage(patch.getSensorVoltage()));
        Session session = new Session();
        session.setTracker(patch);
        // The error flag set by the frame alone makes the session ERROR.
        assertEquals(Session.SessionStatus.ERROR, session.getStatus(System.currentTimeMillis()));

        dao.updatePatch(patch);
        Tracker stored = dao.getPatchById(SERIAL);
        assertTrue(stored.isErrorState());
        // The stored battery value is the raw 512, and only toVoltage formats it.
        assertEquals(512, stored.getBatteryVoltage());
        assertEquals(124.45, stored.getSensorTemperature(), 0.001);
    }

    @Test
    public void idsSkippedBetweenFramesCountAsMissed() {
        Tracker patch = FrameRecord.loadRecord(advertisement(3, DATA_ID, 140), -60);
        patch.setUuid("patch-uuid");
        dao.insertPatch(patch);
        int before = patch.getMissedFrameCount();
        // Each row is kind, frame id and expected total of missed frames: +4 skips three ids, +5
        // follows on and adds none, and +10 skips four more, giving 7.
        int[][] frames = {{3, DATA_ID + 4, 3}, {2, DATA_ID + 5, 3}, {2, DATA_ID + 10, 7}};
        for (int[] frame : frames) {
            // The patch is updated after every frame, so each decode compares against the last
            // stored id.
            patch = new FrameReceiver(RuntimeEnvironment.getApplication()).decode(advertisement(frame[0], frame[1], 140), -60);
            assertEquals(before + frame[2], patch.getMissedFrameCount());
            dao.updatePatch(patch);
        }
    }

    @Test
    public void unusableFramesGiveNoTracker() {
        // a report shorter than its 31 bytes
        byte[] shortReport = new byte[20];
        // The first 20 bytes of an otherwise valid report.
        System.arraycopy(advertisement(2, DATA_ID), 0, shortReport, 0, 20);
        assertNull(ReportFrame.parse(shortReport, -60));
        // a status frame of a patch never seen: nothing to apply it to, nothing cached
        assertNull(FrameRecord.loadRecord(advertisement(3, SC1_ID, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), -60));
        // A rejected status frame must leave nothing in the live cache.
        assertTrue(LivePatchCache.requireInstance().getAll().isEmpty());
        // 0x0102 ends in binary 10, not 11, so it is data; 0x0103 and 0x0107 must decode to
        // different kinds.
        assertEquals(Frame.FrameKind.Data, Frame.kindOf(0x0102));
        assertFalse(Frame.kindOf(0x0103) == Frame.kindOf(0x0107));
        // through the receiver: report (2) and record (3) kinds decode; bad magic, another kind
        // and a record cut short give nothing
        FrameReceiver receiver = new FrameReceiver(RuntimeEnvironment.getApplication());
        assertEquals(SERIAL, receiver.decode(advertisement(2, DATA_ID, 140), -60).getAddress());
        assertEquals(SERIAL, receiver.decode(advertisement(3, DATA_ID, 140), -60).getAddress());
        byte[] record = advertisement(3, DATA_ID, 140, 140, 140, 140, 140, 140);
        // The same record, cut to 20 bytes, is rejected.
        assertNull(receiver.decode(Arrays.copyOf(record, 20), -60));
        // Byte 7 is the low byte of the company id, so changing it breaks the magic check.
        record[7] = 0x5B;
        assertNull(receiver.decode(record, -60));
        // Kind 4 is neither a report (2) nor a record (3).
        assertNull(receiver.decode(advertisement(4, DATA_ID, 140), -60));
    }
}
