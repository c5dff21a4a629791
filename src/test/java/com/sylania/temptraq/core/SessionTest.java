/*
 * Checks Session's status and temperature-band rules for a one-day patch, and that a Tracker sent
 * through a Parcel keeps its remaining time. session() builds each case from a start time, a last
 * contact time and a raw temperature, with an alert temperature of 39.0.
 */
package com.sylania.temptraq.core;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * One minute in milliseconds, the unit of the tracker's times.
     */
    private static final long MINUTE = 60 * 1000L;

    private static Session session(long startedAt, long lastContact, double temperature) {
        Tracker tracker = new Tracker(1, 0x123456, 0);   // mode 1: a one-day patch
        tracker.setStartedAt(startedAt);
        tracker.setLastContact(lastContact);
        tracker.setTemperature(temperature);
        Session session = new Session();
        session.setAlertTemp(39.0);
        session.setStartTime(System.currentTimeMillis());
        session.setTracker(tracker);
        return session;
    }

    @Test
    public void statusFollowsThePatchLifecycle() {
        long now = System.currentTimeMillis();
        // A start time of 0 counts as NEW even though contact is current.
        assertEquals(Session.SessionStatus.NEW, session(0, now, 37).getStatus(now));
        // Started but never heard from, with a last contact of 0, counts as STARTING.
        assertEquals(Session.SessionStatus.STARTING, session(now - 60 * MINUTE, 0, 37).getStatus(now));
        assertEquals(Session.SessionStatus.ACTIVE, session(now - 60 * MINUTE, now, 37).getStatus(now));
        assertEquals(Session.SessionStatus.OUTOFRANGE,
                session(now - 60 * MINUTE, now - 16 * MINUTE, 37).getStatus(now));
        assertEquals(Session.SessionStatus.EXPIRED,
                session(now - 25 * 60 * MINUTE, now, 37).getStatus(now));
        // A raw value of 249 also gives EXPIRED, the same value that the band test maps to EOL.
        assertEquals(Session.SessionStatus.EXPIRED, session(now - 60 * MINUTE, now, 249).getStatus(now));
        Session error = session(now - 60 * MINUTE, now, 37);
        // The error flag wins over an otherwise active patch.
        error.getTracker().setErrorState(true);
        assertEquals(Session.SessionStatus.ERROR, error.getStatus(now));
    }

    @Test
    public void aTrackerPassedThroughAParcelKeepsItsRemainingTime() {
        long now = System.currentTimeMillis();
        Tracker tracker = session(now - 60 * MINUTE, now, 37).getTracker();
        Parcel parcel = Parcel.obtain();
        tracker.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 or createFromParcel would read past the written
        // data.
        parcel.setDataPosition(0);
        // A tolerance of one second allows for the clock moving between the two reads.
        assertEquals(tracker.getRemainingSeconds(), Tracker.CREATOR.createFromParcel(parcel).getRemainingSeconds(), 1);
    }

    @Test
    public void temperatureBandsUseCalibratedReadingAndAlertTemperature() {
        long now = System.currentTimeMillis();
        // readings are shown 0.56 higher; bands: <= 35.0 cool, < 38.0 normal, < alert high
        assertEquals(Session.TempLevel.COOL, session(now, now, 34.4).getTempLevel("C"));
        assertEquals(Session.TempLevel.NORMAL, session(now, now, 34.5).getTempLevel("C"));
        // 37.5 + 0.56 = 38.06 reaches 38.0, so HIGH; the band does not depend on the display unit.
        assertEquals(Session.TempLevel.HIGH, session(now, now, 37.5).getTempLevel("F"));
        // 38.44 + 0.56 = 39.00 reaches the alert temperature of 39.0, so ALERT.
        assertEquals(Session.TempLevel.ALERT, session(now, now, 38.44).getTempLevel("C"));
        // Raw values 249, 250, 253 and 254 bypass the offset and map to fixed bands of their own.
        assertEquals(Session.TempLevel.ERR_HI, session(now, now, 254).getTempLevel("C"));
        assertEquals(Session.TempLevel.ERR_LO, session(now, now, 253).getTempLevel("C"));
        assertEquals(Session.TempLevel.EOL, session(now, now, 249).getTempLevel("C"));
        assertEquals(Session.TempLevel.ERROR_OTHER, session(now, now, 250).getTempLevel("C"));
    }
}
