/*
 * On each broadcast, runs one sync pass with the remote patch repository and announces it through
 * REFRESH_STARTED and REFRESH_FINISHED. Local profiles with isconnect=0 have their summaries and
 * readings uploaded, and the server is asked to drop summaries not among them. Remote shared
 * summaries are then stored as local trackers and profiles, their history is fetched, and
 * connected profiles no longer listed are deleted. The steps run asynchronously and share one
 * RefreshState, and each callback calls finishIfDone, which ends the pass once every counter has
 * reported, an error is set or 20 seconds have passed.
 */
package com.sylania.temptraq.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.sylania.temptraq.BaseTemptraqApplication;
import com.sylania.temptraq.connect.models.PatchHistory;
import com.sylania.temptraq.connect.models.PatchSummary;
import com.sylania.temptraq.connect.patch.NotFoundAwareCallback;
import com.sylania.temptraq.connect.patch.PatchRepository;
import com.sylania.temptraq.connect.patch.ResultCallback;
import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.TemperatureUtils;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.database.PatchDao;
import com.sylania.temptraq.database.ProfileDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConnectRefreshReceiver extends BroadcastReceiver {

    /**
     * Set at the start of a pass and cleared by finishIfDone or the no-login path; while set, this
     * receiver instance ignores further broadcasts.
     */
    protected boolean refreshing;
    /**
     * Local profiles with isconnect=0 picked up by the current pass.
     */
    protected List<Session> pendingPatches;

    /**
     * Downloads the tracker's latest history and stores only readings whose minute offset is not
     * already saved locally. It is not counted in RefreshState, so the pass can finish before it
     * does.
     */
    private void fetchHistory(final Context context, final Tracker tracker) {
        final PatchRepository patchRepo = PatchRepository.getInstance(context);
        patchRepo.findLatestHistory(tracker.getUuid(), new NotFoundAwareCallback<PatchHistory>() {
            @Override
            public void onNotFound(String message) {

            }

            @Override
            public void onSuccess(PatchHistory history) {

                PatchDao patchDao = PatchDao.getInstance();
                // Keyed by minute offset; a true entry means a reading at that offset is already
                // stored.
                SparseBooleanArray measurementBits = new SparseBooleanArray();

                Collection<TempReading> measurements = patchDao.getMeasurements(tracker, tracker.getStartedAt());

                // remember the offsets that are already stored
                for (TempReading measurement : measurements) {
                    measurementBits.put(measurement.getMinuteOffset(), true);
                }

                long startedAt = tracker.getStartedAt();
                List<TempReading> readings = new ArrayList<TempReading>();
                // Each of the 720 history slots maps to minute offset i * multiplier * 2. With
                // multiplier 1, slot 5 gives offset 10; with multiplier 2 it gives 20.
                for (int i = 0; i < 720; i++) {

                    // prevent duplicates
                    if (measurementBits.get((i * tracker.getMultiplier()) * 2, false)) {
                        continue;
                    }
                    // A zero value marks a slot with no temperature.
                    if (history.getHistory().get(i) == 0) {
                        // skip empty temperatures
                        continue;
                    }

                    TempReading reading = new TempReading();
                    reading.setMinuteOffset((i * tracker.getMultiplier()) * 2);
                    reading.setTimestamp(TemperatureUtils.addMinutes(reading.minuteOffset, startedAt));
                    // History values are in hundredths, so 3712 becomes 37.12.
                    reading.setTemperature(history.getHistory().get(i) / 100f);
                    readings.add(reading);
                }

                // The DAO is called only when at least one new reading was found.
                if (readings.size() > 0) {
                    PatchDao.getInstance().saveMeasurements(tracker.getUuid(), readings);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Every async callback calls this, so it may run many times per pass. Nothing happens until
     * isDone holds; after that the flag is cleared and the finished broadcast is sent.
     */
    private void finishIfDone(final Context context, RefreshState state) {
        if (!state.isDone()) {
            return;
        }
        refreshing = false;
        state.finishTime = System.currentTimeMillis();

        context.sendBroadcast(new Intent("com.sylania.temptraq.connect.REFRESH_FINISHED"));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (refreshing) {
            return;
        }

        // Application services are set up before any repository or DAO lookup below.
        BaseTemptraqApplication.initializeServices(context);
        // Started goes out before the login check, so the no-login path below must send finished
        // itself to keep the pair balanced.
        context.sendBroadcast(new Intent("com.sylania.temptraq.connect.REFRESH_STARTED"));
        refreshing = true;

        PatchRepository patchRepo = PatchRepository.getInstance(context);
        if (!patchRepo.isLoggedIn()) {
            // no login, bail
            context.sendBroadcast(new Intent("com.sylania.temptraq.connect.REFRESH_FINISHED"));
            refreshing = false;
            return;
        }

        RefreshState state = new RefreshState();
        ProfileDao profileDao = ProfileDao.getInstance(context);
        // The selection string picks the profiles not yet connected; these are the ones to upload.
        pendingPatches = profileDao.findProfiles("isconnect=0");

        if (pendingPatches.size() > 0) {
            uploadPatches(context, pendingPatches, state);
            deleteUnlinkedSummaries(context, pendingPatches, state);
        } else {
            // With nothing to upload, both counters are marked as reported, so isDone waits only
            // on summaryCount. totalPatches is already 0.
            state.deletedCount = 0;
            state.completedPatches = 0;
        }

        // Summaries are downloaded on every pass, whether or not anything was uploaded.
        syncSummaries(context, state);
        // This check after all requests are issued passes only if callbacks already reported, an
        // error is set or the time limit passed.
        finishIfDone(context, state);
    }

    private void syncSummaries(final Context context, final RefreshState state) {

        // Download patch summaries from our server
        // For each profile patch, attempt a sync of that
        final List<String> staleUuids = new ArrayList<String>();
        ProfileDao profileDao = ProfileDao.getInstance(context);
        for (Session profile : profileDao.findProfiles("isconnect=1")) {
            staleUuids.add(profile.getTracker().getUuid());
        }

        PatchRepository patchRepo = PatchRepository.getInstance(context);
        patchRepo.getSharedSummaries(new ResultCallback<List<PatchSummary>>() {
            @Override
            public void onFailure(Throwable error) {
                state.error = error;
                error.printStackTrace();
                finishIfDone(context, state);
            }

            @Override
            public void onSuccess(List<PatchSummary> summaries) {
                Log.d("PATIENT", "PatientSummaries: " + summaries.size());
                // Setting this, even to 0, satisfies isDone's summary condition.
                state.summaryCount = summaries.size();
                for (PatchSummary summary : summaries) {
                    // Null entries and summaries with a start time of 0 are skipped and not
                    // stored.
                    if (summary == null || summary.getStartTime() == 0) {
                        continue;
                    }

                    PatchDao patchDao = PatchDao.initInstance(context);
                    Tracker tracker = patchDao.getPatchByUuid(summary.getPatchUUID());
                    if (tracker != null && !tracker.getUuid().equals(summary.getPatchUUID())) {
                        // stored tracker does not match the remote one, drop it
                        PatchDao.getInstance().deleteByUuid(tracker.getUuid());
                    }
                    if (tracker == null) {
                        tracker = new Tracker();
                        // the patch id arrives as a hex string
                        tracker.setAddress(Integer.parseInt(summary.getPatchID(), 16));
                        tracker.setUuid(summary.getPatchUUID());
                        tracker.setStartedAt(summary.getStartTime());
                    }

                    if (summary.getStartTime() > 0) {
                        tracker.setLastSeen(System.currentTimeMillis());
                        // The current temperature arrives in hundredths, like the history values.
                        tracker.setTemperature(summary.getCurrentTemp() / 100f);
                        tracker.setInterval(summary.getLastFrameID());
                        tracker.setMode(summary.getModelNum().shortValue());
                        tracker.setConfiguration(summary.getConfiguration());
                        tracker.setLastContact(summary.getLastUpdateTime());
                    }
                    // save returns the stored tracker, which replaces the local one so later uuid
                    // reads use the saved record.
                    tracker = (Tracker) patchDao.save(tracker);

                    ProfileDao profileDao = ProfileDao.getInstance(context);
                    Session profile = profileDao.findProfileByPatchUuid(tracker.getUuid());
                    // A summary with no local profile gets a new one, marked connected and linked
                    // to this tracker.
                    if (profile == null) {
                        profile = new Session();
                        profile.setTracker(tracker);
                        profile.setConnected(true);
                    }
                    // Alert temperature and name are overwritten from the server on every pass,
                    // for new and existing profiles alike.
                    profile.setAlertTemp(summary.getAlertTemp() / 100f);
                    profile.setName(summary.getName());
                    profile = (Session) profileDao.save(profile);
                    // The profile id exists only after the save above, so the tracker is linked
                    // afterwards.
                    patchDao.setProfileId(tracker.getUuid(), profile.getId());


                    staleUuids.remove(tracker.getUuid());

                    fetchHistory(context, tracker);
                }

                // Connected profiles whose uuid did not appear in this download are deleted.
                for (String uuid : staleUuids) {
                    Session profile = ProfileDao.requireInstance().findProfileByPatchUuid(uuid);
                    if (profile != null) {
                        ProfileDao.requireInstance().deleteById(profile.getId());
                    }
                }

                finishIfDone(context, state);
            }
        });
    }

    /**
     * Asks the server to drop summaries outside the given uuids; the returned count sets
     * deletedCount, which isDone waits on.
     */
    private void deleteUnlinkedSummaries(final Context context, List<Session> pendingPatches, final RefreshState state) {

        List<String> uuids = new ArrayList<String>();
        // An empty list reports zero deletions without a server request.
        if (pendingPatches.size() == 0) {
            state.deletedCount = 0;
            return;
        }
        for (Session profile : pendingPatches) {
            uuids.add(profile.getTracker().getUuid());
        }

        PatchRepository patchRepo = PatchRepository.getInstance(context);
        patchRepo.deleteSummariesNotIn(uuids, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer deletedCount) {
                state.deletedCount = deletedCount;
                finishIfDone(context, state);
            }

            @Override
            public void onFailure(Throwable error) {
                state.error = error;
                error.printStackTrace();
                finishIfDone(context, state);
            }
        });
    }

    /**
     * Uploads each pending profile's summary and its stored readings. Summary uploads are counted
     * toward totalPatches, and isDone needs completedPatches to reach it; a failure sets error,
     * which also ends the pass.
     */
    private void uploadPatches(final Context context, List<Session> pendingPatches, final RefreshState state) {
        if (pendingPatches.size() == 0) {
            state.completedPatches = 0;
            return;
        }
        state.totalPatches = pendingPatches.size();
        PatchRepository repository = PatchRepository.getInstance(context);
        for (Session profile : pendingPatches) {
            repository.uploadSummary(profile, new ResultCallback<PatchSummary>() {

                @Override
                public void onSuccess(PatchSummary summary) {
                    state.completedPatches++;
                    finishIfDone(context, state);
                }

                @Override
                public void onFailure(Throwable error) {
                    state.error = error;
                    error.printStackTrace();
                    finishIfDone(context, state);
                }
            });
        }

        // History uploads are not counted; only a failure reaches finishIfDone, by setting error.
        for (Session profile : pendingPatches) {
            Tracker tracker = profile.getTracker();
            Collection<TempReading> readings = PatchDao.initInstance(context).getMeasurements(tracker, tracker.getStartedAt());
            repository.recordHistory(tracker, readings, new ResultCallback<PatchHistory>() {
                @Override
                public void onSuccess(PatchHistory history) {

                }

                @Override
                public void onFailure(Throwable error) {
                    state.error = error;
                    error.printStackTrace();
                    finishIfDone(context, state);
                }
            });
        }
    }

    /**
     * Tracks one refresh pass; -1 in summaryCount and deletedCount means that step has not reported
     * yet.
     */
    private class RefreshState {

        /**
         * completedPatches must reach totalPatches; summaryCount starts at -1 until the download
         * reports.
         */
        int totalPatches, completedPatches, summaryCount;

        public Throwable error;
        public int deletedCount;
        public long startTime, finishTime;

        RefreshState() {
            totalPatches = 0;
            completedPatches = 0;
            summaryCount = -1;
            deletedCount = -1;
            // Base for the 20-second limit in isDone.
            startTime = System.currentTimeMillis();
        }

        /**
         * With 2 pending patches, summaryCount 3, completedPatches 2 and deletedCount 0, this is
         * true. With completedPatches at 1 it stays false until an error is set or 20000 ms pass.
         */
        boolean isDone() {
            return error != null
                    || (((summaryCount > -1 && completedPatches == totalPatches) && deletedCount > -1) || (System.currentTimeMillis() - startTime > 20 * 1000));
        }
    }
}
