/*
 * Checks the repository's account and cloud sync flow end to end in Robolectric: sign-up, login
 * that survives a restart, rejected passwords, uploading a patch's readings as a history, and
 * sharing a patch with another user on the same phone. Backend answers are posted to the main
 * looper, so each test drains it through idle() before reading an Answer. sync() drives the same
 * refresh broadcast the app receives. setUp resets every singleton and initializes services again,
 * so each test starts from a fresh application.
 */
package com.sylania.temptraq.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.kinvey.java.core.KinveyJsonResponseException;
import com.kinvey.java.dto.User;
import com.sylania.temptraq.BaseTemptraqApplication;
import com.sylania.temptraq.TestSupport;
import com.sylania.temptraq.connect.models.PatchHistory;
import com.sylania.temptraq.connect.patch.NotFoundAwareCallback;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private Application app;
    private PatchRepository repo;

    /** Keeps what a repository call answers: the result, the failure or the not-found message. */
    private static class Answer<T> implements NotFoundAwareCallback<T> {
        /**
         * Holds whichever answer came last; it stays null until the main looper runs the posted
         * callback, and a second answer overwrites the first.
         */
        Object value;

        public void onSuccess(T result) { value = result; }

        public void onFailure(Throwable error) { value = error; }

        public void onNotFound(String message) { value = message; }
    }

    /** Lets the main looper deliver the backend's answers. */
    private static Object idle(Answer<?> answer) {
        // Client.run posts each callback to the main handler, so without this idle the Answer
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        // A null answer only drains the looper, for calls made with a null callback.
        return answer == null ? null : answer.value;
    }

    private void sync() {
        // The receiver is called directly rather than through the system broadcast, and the looper
        // is then drained so every backend request it starts has answered.
        new ConnectRefreshReceiver().onReceive(app, new Intent("refresh"));
        idle(null);
    }

    @Before
    public void setUp() {
        // Singletons must be reset before initializeServices, and requireInstance only works after
        // that initialization.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        BaseTemptraqApplication.initializeServices(app);
        repo = PatchRepository.requireInstance();
    }

    @Test
    public void signUpLogsInAndWrongPasswordOrNoLoginDoNothing() {
        Answer<User> signUp = new Answer<>();
        repo.signUpUser("Ann@Example.com", "secret", signUp);
        String id = ((User) idle(signUp)).getId();
        Answer<User> again = new Answer<>();   // an existing user is logged in instead
        // Client.findUser matches username or e-mail ignoring case, so this lower-case sign-up
        // finds Ann's account and the returned id must match.
        repo.signUpUser("ann@example.com", "secret", again);
        assertEquals(id, ((User) idle(again)).getId());
        assertEquals("ann@example.com", repo.getUsername());
        TestSupport.resetSingletons();         // the login survives a restart
        // Client's constructor reads the signed-in user back from its activeUser file, which is
        // what a fresh getInstance relies on.
        repo = PatchRepository.getInstance(app);
        assertTrue(repo.isLoggedIn());

        Answer<User> wrong = new Answer<>();
        repo.loginUser("ann@example.com", "guess", wrong);
        // The failure reaches onFailure as a KinveyJsonResponseException whose error is
        // "InvalidCredentials", and the failed login also leaves the repository logged out.
        assertEquals("InvalidCredentials", ((KinveyJsonResponseException) idle(wrong)).getDetails().getError());
        assertFalse(repo.isLoggedIn());
        // Cleared so that the last broadcast checked below can only come from this refresh.
        shadowOf(app).clearBroadcastIntents();
        new ConnectRefreshReceiver().onReceive(app, new Intent("refresh"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // With no user, the receiver sends REFRESH_FINISHED synchronously, before any looper step.
        assertEquals("com.sylania.temptraq.connect.REFRESH_FINISHED", sent.get(sent.size() - 1).getAction());
        // Every backend request posts a callback, so an idle looper shows that none was made.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());   // nothing was asked of the backend
    }

    @Test
    public void syncUploadsOwnPatchAndBringsInPatchesSharedWithTheUser() {
        repo.signUpUser("bob@example.com", "pw-bob", null);
        // Bob must exist before the share, and the second sign-up leaves Ann as the signed-in
        // user.
        repo.signUpUser("ann@example.com", "pw-ann", null);
        idle(null);
        repo.fetchCurrentUser(null);   // as the drawer does once logged in
        idle(null);
        String uuid = UUID.randomUUID().toString().toUpperCase();
        Tracker tracker = new Tracker(1, 0xABC123, 0);   // a one-day patch: slot = reading index / 2
        tracker.setUuid(uuid);
        // Started three hours ago, so the readings below fall inside the patch's lifetime.
        tracker.setStartedAt(System.currentTimeMillis() - 3 * 3600 * 1000L);
        PatchDao.getInstance().insertPatch(tracker);
        Session profile = new Session();
        profile.setName("Ann");
        profile.setAlertTemp(38.5);
        ProfileDao.requireInstance().persist(profile);
        PatchDao.getInstance().setProfileId(uuid, profile.getId());
        List<TempReading> readings = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Indices 0, 2 and 4 with 37.0, 37.5 and 38.0 map to slots 0, 1 and 2, which the
            // history keeps in hundredths as 3700, 3750 and 3800.
            readings.add(new TempReading(0, 37 + i * 0.5, 0, i * 2, 0, (byte) 0));
        }
        PatchDao.getInstance().saveMeasurements(uuid, readings);

        sync();
        Answer<PatchHistory> history = new Answer<>();
        repo.findLatestHistory(uuid, history);
        List<Integer> slots = ((PatchHistory) idle(history)).getHistory();
        // A history always has 720 slots, and a slot with no reading holds 0.
        assertEquals(720, slots.size());
        assertEquals(Arrays.asList(3700, 3750, 3800, 0), slots.subList(0, 4));

        // shared with Bob, who uses this same phone: Ann's own profile goes first
        repo.sharePatch(tracker.getAddressHex(), uuid, "Bob@Example.com", null);
        ProfileDao.requireInstance().deleteById(profile.getId());
        repo.loginUser("bob@example.com", "pw-bob", null);
        idle(null);
        sync();
        // Shared copies are the profiles selected by "isconnect=1".
        List<Session> shared = ProfileDao.requireInstance().findProfiles("isconnect=1");
        assertEquals(1, shared.size());
        Session copy = shared.get(0);
        assertEquals("Ann", copy.getName());
        assertEquals(38.5, copy.getAlertTemp(), 0.001);
        assertEquals(0xABC123, copy.getTracker().getAddress());
        // The copy carries all three uploaded readings, read back from the tracker's start time.
        assertEquals(3, PatchDao.getInstance().getMeasurements(copy.getTracker(), copy.getTracker().getStartedAt()).size());

        // After the share is removed, the next sync must drop Bob's local copy.
        repo.deleteShare(uuid, null, null);
        sync();
        assertTrue(ProfileDao.requireInstance().findProfiles("isconnect=1").isEmpty());
    }
}
