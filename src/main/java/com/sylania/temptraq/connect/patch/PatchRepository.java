/*
 * Wraps one Kinvey client and its network-backed collections to store patch summaries, patch
 * history and patch shares, and to sign users up, in and out. getInstance(context) must run before
 * requireInstance or any other call, because it builds the client and the stores that every method
 * uses. Each operation is asynchronous and reports through a ResultCallback, or through a
 * NotFoundAwareCallback where an empty lookup is kept apart from a failure; a null callback is
 * accepted and simply skipped. Login, signup and fetchCurrentUser cache the username; login and
 * fetch also cache the hospital and patient codes that uploadSummary later copies into summaries.
 * logout raises a flag that isLoggedIn checks while the sign-out is still running.
 */
package com.sylania.temptraq.connect.patch;

import android.content.Context;
import android.util.Log;

import com.google.api.client.json.GenericJson;

import com.sylania.temptraq.connect.models.PatchHistory;
import com.sylania.temptraq.connect.models.PatchNotes;
import com.sylania.temptraq.connect.models.PatchShare;
import com.sylania.temptraq.connect.models.PatchSummary;
import com.sylania.temptraq.connect.models.PatientSummary;
import com.sylania.temptraq.database.ProfileDao;
import com.sylania.temptraq.core.TempReading;
import com.sylania.temptraq.core.Tracker;
import com.sylania.temptraq.core.Session;
import com.kinvey.android.AsyncCustomEndpoints;
import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyDeleteCallback;
import com.kinvey.android.callback.KinveyListCallback;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.android.callback.KinveyUserManagementCallback;
import com.kinvey.android.store.DataStore;
import com.kinvey.android.store.UserStore;
import com.kinvey.java.Query;
import com.kinvey.java.core.KinveyClientCallback;
import com.kinvey.java.core.KinveyJsonResponseException;
import com.kinvey.java.dto.User;
import com.kinvey.java.model.KinveyMetaData;
import com.kinvey.java.query.AbstractQuery;
import com.kinvey.java.store.StoreType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PatchRepository {
    /**
     * The shared instance. getInstance creates it and requireInstance returns it.
     */
    private static PatchRepository instance;

    /**
     * Built by setupStores from the application context. All queries and stores are created from
     * it.
     */
    private Client client;
    /**
     * These stores are bound in setupStores with StoreType.NETWORK, so each find, save or delete
     * goes straight to the backend.
     */
    private DataStore<PatchSummary> summaryStore;
    private DataStore<PatchHistory> historyStore;
    private DataStore<PatchShare> shareStore;
    /**
     * Cached from the user record by loginUser, signUpUser and fetchCurrentUser, and not cleared
     * by logout. hospitalCode and patientCode are copied into each uploaded summary.
     */
    private String username;
    private String hospitalCode;
    private String patientCode;
    /**
     * True from the start of logout until its result arrives, so isLoggedIn reports false in
     * between.
     */
    private boolean loggingOut = false;

    /**
     * Tells the server-side "onLogout" endpoint which patches the user is leaving. The result is
     * only logged and a failure is only printed, so nothing waits on this call.
     */
    private void callLogoutEndpoint(String... uuids) {
        AsyncCustomEndpoints async = client.customEndpoints();

        GenericJson args = new GenericJson();
        // With null or no UUIDs, the endpoint gets an empty argument object with no patchUUIDs
        // key.
        if(uuids != null && uuids.length > 0) {
            ArrayList<String> strings = new ArrayList<>();
            for(String u : uuids) {
                // UUIDs are uppercased to match the form in which summaries and shares are stored.
                strings.add(u.toUpperCase());
            }
            args.set("patchUUIDs", strings.toArray(new String[0]));
        }
        async.callEndpoint( "onLogout", args, new KinveyClientCallback<GenericJson>() {
            @Override
            public void onSuccess(GenericJson result) {
                Log.d("KINVEY", result.size() + " results");
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Deletes each local profile that the isconnect=1 filter selects, one by id. logout calls this
     * only after the backend sign-out succeeds.
     */
    private void removeConnectedRecords() {
        List<Session> profiles = ProfileDao.requireInstance().findProfiles("isconnect=1");
        for(Session profile : profiles) {
            ProfileDao.requireInstance().deleteById(profile.getId());
        }
    }
    private void saveHistory(PatchHistory history, final ResultCallback<PatchHistory> callback) {
        // The save time in milliseconds becomes lastUpdated. findLatestHistory sorts on it to pick
        // the newest record, and deleteOldHistory compares against it.
        history.setLastUpdated(System.currentTimeMillis());
        historyStore.save(history, new KinveyClientCallback<PatchHistory>() {
            @Override
            public void onSuccess(PatchHistory result) {
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
    /**
     * Saves the summary and forwards the stored record or the error to the callback.
     */
    private void saveSummary(PatchSummary summary, final ResultCallback<PatchSummary> callback) {
        summaryStore.save(summary, new KinveyClientCallback<PatchSummary>() {
            @Override
            public void onSuccess(PatchSummary result) {
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
    /**
     * Deletes the patch's history records whose lastUpdated is strictly below the cutoff. With
     * records at 100, 200 and 300 and before = 300, it removes 100 and 200 and keeps 300. A record
     * with the same timestamp as the cutoff survives.
     */
    private void deleteOldHistory(String uuid, long before, final ResultCallback<Integer> callback) {
        Query q1 = client.query().equals("patchUUID", uuid.toUpperCase());
        Query q2 = client.query().lessThan("lastUpdated", before);


        Query query = q1.and(q2);
        historyStore.delete( query, new KinveyDeleteCallback() {
            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Integer count) {
                if(callback != null) {
                    callback.onSuccess(count);
                }
            }
        } );
    }

    /**
     * Throws until getInstance has created the singleton. It never creates one itself.
     */
    public static PatchRepository requireInstance() {
        if(instance == null) {
            throw new RuntimeException("KinveyFactory must be initialized first with getInstance(context)");
        }
        return instance;
    }

    /**
     * The first call creates and sets up the instance. Later calls return the same instance and
     * use the context only if the client has to be built again.
     */
    public static PatchRepository getInstance(Context context) {
        if(instance == null) {
            instance = new PatchRepository();
            instance.loggingOut = false;
            instance.setupStores(context);
        }
        // Rebuilds the client and stores on an existing instance whose client is missing.
        if(instance.client == null) {
            instance.setupStores(context);
        }
        return instance;
    }

    private void setupStores(Context context) {
        if(client == null) {
            // The application context is used so the long-lived singleton holds no reference to an
            // activity.
            client = new Client.Builder(context.getApplicationContext())
            .build();
        }
        client.setClientAppVersion("1.0.0");

        new UserStore();

        DataStore.collection("PatientSummary", PatientSummary.class, StoreType.NETWORK, client);
        summaryStore = DataStore.collection("PatchSummary", PatchSummary.class, StoreType.NETWORK, client);
        historyStore = DataStore.collection("PatchHistory", PatchHistory.class, StoreType.NETWORK, client);
        DataStore.collection("PatchNotes", PatchNotes.class, StoreType.NETWORK, client);
        shareStore = DataStore.collection("PatchShares", PatchShare.class, StoreType.NETWORK, client);
    }


    /**
     * Looks up the patch's summary by uppercased UUID. No match goes to onNotFound and exactly one
     * goes to onSuccess. Two or more go to onFailure with "found multiple", so that case yields no
     * summary at all.
     */
    private void findSummary(String uuid, final NotFoundAwareCallback<PatchSummary> callback) {
        Query q2 = client.query();
        q2.equals("patchUUID", uuid.toUpperCase()).addSort("lastUpdated", AbstractQuery.SortOrder.DESC);

        summaryStore.find(q2, new KinveyListCallback<PatchSummary>() {
            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(List<PatchSummary> result) {
                if(result.size() == 0) {
                    if(callback != null) {
                        callback.onNotFound("No Patch Found");
                    }
                } else {
                    if(result.size() > 1) {
                        if(callback != null) {
                            callback.onFailure(new Throwable("found multiple"));
                        }
                    }else {
                        if(callback != null) {
                            callback.onSuccess(result.get(0));
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the newest history record for the patch. The descending sort on lastUpdated puts it
     * at index 0. No record goes to onNotFound.
     */
    public void findLatestHistory(final String uuid, final NotFoundAwareCallback<PatchHistory> callback) {
        Query query = client.query().equals("patchUUID", uuid.toUpperCase())
                .addSort("lastUpdated", AbstractQuery.SortOrder.DESC);

        historyStore.find(query, new KinveyListCallback<PatchHistory>() {
            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(List<PatchHistory> result) {
                if(result.size() == 0) {
                    if(callback != null) {
                        callback.onNotFound("No Patch Found");
                    }
                } else if(result.size() == 1) {
                    if(callback != null) {
                        callback.onSuccess(result.get(0));
                    }
                } else if(result.size() > 1) {
                    // keep only the newest record, drop the older duplicates
                    deleteOldHistory(uuid, result.get(0).getLastUpdated(), null);
                    if(callback != null) {
                        callback.onSuccess(result.get(0));
                    }
                }
            }
        });
    }

    /**
     * Any current session is logged out first. The login starts once that logout has completed; a
     * failed logout goes to the callback.
     */
    public void loginUser(final String username, final String password, final ResultCallback<User> callback) {
        if(isLoggedIn()) {
            UserStore.logout(client, new KinveyClientCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // Once the earlier session is gone, isLoggedIn is false and this repeated call
                    // goes straight to login. This path uses UserStore.logout directly, so the
                    // logout endpoint and local record cleanup in logout are not run.
                    loginUser(username, password, callback);
                }

                @Override
                public void onFailure(Throwable error) {
                    if(callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
            return;
        }
        // The username is lowercased, matching the lowercased username that signUpUser registers.
        UserStore.login( username.toLowerCase(), password, client, new KinveyUserCallback<User>() {
            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                if(callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(User result) {
                PatchRepository.this.username = result.getUsername();
                // hospitalCode is read from the user's extra fields and becomes null when the key
                // is absent.
                PatchRepository.this.hospitalCode = (String) result.getUnknownKeys().get("hospitalCode");
                // patientCode is replaced only when the key is present, so a value cached from an
                // earlier user stays otherwise.
                if(result.getUnknownKeys().containsKey("patientCode")) {
                    PatchRepository.this.patientCode = (String) result.getUnknownKeys().get("patientCode");
                }
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * loggingOut makes isLoggedIn return false right away, while the asynchronous logout is still
     * running. It is reset on either outcome, which then goes to the callback, if any.
     */
    public void logout(final ResultCallback<Void> callback, String... patchUUIDs) {
        loggingOut = true;
        // The endpoint call runs alongside the sign-out, and its result is not awaited.
        callLogoutEndpoint(patchUUIDs);
        UserStore.logout(client, new KinveyClientCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                loggingOut = false;
                // Local connected profiles are removed only after a successful sign-out.
                removeConnectedRecords();
                if(callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                loggingOut = false;
                error.printStackTrace();
                if(callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Collects the patches that other users have shared with the active user, then loads their
     * summaries in one query. With no cached username it returns without calling the callback at
     * all.
     */
    public void getSharedSummaries(final ResultCallback<List<PatchSummary>> callback) {
        if(getUsername() == null) {
            return;
        }
        getSharesForUser(client.getActiveUser().getId(), new NotFoundAwareCallback<List<PatchShare>>() {
            @Override
            public void onNotFound(String message) {
                // Reports null rather than an empty list.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(List<PatchShare> result) {
                ArrayList<String> uuids = new ArrayList<>();
                for(PatchShare share : result) {
                    uuids.add(share.getPatchUUID());
                }

                // The UUIDs are used as stored on the share records and are not uppercased here.
                Query q = client.query().in("patchUUID", uuids.toArray(new String[0]));

                summaryStore.find(q, new KinveyListCallback<PatchSummary>() {

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                        if(callback != null) {
                            callback.onFailure(error);
                        }
                    }

                    @Override
                    public void onSuccess(List<PatchSummary> result) {
                        if(callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });

            }

            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
    /**
     * Removes the patch's shares granted to the given email, which is lowercased as sharePatch
     * stores it. A null email selects the share held by the active user's id instead. The callback
     * gets the number of records removed.
     */
    public void deleteShare( String uuid, String email, final ResultCallback<Integer> callback ) {
        Query q1 = client.query().equals("patchUUID", uuid.toUpperCase());
        Query q2 = email != null ? client.query().equals("withEmail", email.toLowerCase())
                : client.query().equals("withUserID", client.getActiveUser().getId());

        Query q = q1.and(q2);
        shareStore.delete( q, new KinveyDeleteCallback() {
            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Integer count) {
                if(callback != null) {
                    callback.onSuccess(count);
                }
            }
        } );
    }

    public void resetPassword(String email, final ResultCallback<Void> callback) {
        // The email is passed through unchanged, without the lowercasing used at signup.
        UserStore.resetPassword( email, client, new KinveyUserManagementCallback() {
            @Override
            public void onSuccess(Void result) {
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }
        } );
    }

    /**
     * Updates the tracker's existing summary, or creates one when none is found, and saves it. If
     * the lookup finds duplicates or fails, the callback gets the error and nothing is saved.
     */
    public void uploadSummary(final Session session, final ResultCallback<PatchSummary> callback) {
        final Tracker tracker = session.getTracker();
        findSummary(tracker.getUuid(), new NotFoundAwareCallback<PatchSummary>() {
            @Override
            public void onNotFound(String message) {
                populate(new PatchSummary());
            }

            @Override
            public void onSuccess(PatchSummary result) {
                populate(result);

            }

            @Override
            public void onFailure(Throwable error) {
                if( callback != null ){
                    callback.onFailure(error);
                }
            }

            private void populate(PatchSummary summary) {

                summary.setName(session.getName());
                // Temperatures are stored as whole hundredths of a degree, with the cast
                // truncating. A reading of 37.25 is stored as 3725.
                summary.setAlertTemp((int)(session.getAlertTemp()*100.0));

                summary.setPatchID(tracker.getAddressHex());
                summary.setPatchUUID(tracker.getUuid().toUpperCase());
                summary.setLastFrameID(tracker.getInterval());
                summary.setCurrentTemp((int)(tracker.getTemperature()*100.0));
                summary.setLastUpdateTime(tracker.getLastContact());
                summary.setLastFrameID(tracker.getLastFrameId());
                summary.setStartTime(tracker.getStartedAt());
                summary.setConfiguration(tracker.getConfiguration());
                summary.setModelNum((int) tracker.getMode());
                // The owner is the active backend user. Its username is the lowercased email set
                // at signup.
                summary.setOwnerUserID(client.getActiveUser().getId());
                summary.setOwnerUserEmail(client.getActiveUser().getUsername());
                summary.setHospitalCode(hospitalCode );
                summary.setPatientCode(patientCode);


                // A freshly created summary may have no ACL yet, so group grants are cleared only
                // on one that has one.
                KinveyMetaData.AccessControlList acl = summary.getAcl();
                if( acl != null ) {
                    acl.setGroups(null);
                    summary.setAcl(acl);
                }

                // Both the saved summary and any save error go to the caller's callback.
                saveSummary(summary, callback);
            }
        });
    }

    public void recordHistory(final Tracker tracker, Collection<TempReading> readings, final ResultCallback<PatchHistory> callback) {
        // The readings are copied at once because the lookup below finishes later, and the
        // caller's collection may change by then.
        final List<TempReading> readingsCopy = new ArrayList<>(readings);

        findLatestHistory(tracker.getUuid(), new NotFoundAwareCallback<PatchHistory>() {
            @Override
            public void onNotFound(String message) {
                // No history exists yet, so a new record is filled from the tracker before its
                // first save.
                PatchHistory history = new PatchHistory();
                history.setPatchID(tracker.getAddressHex());
                history.setPatchUUID(tracker.getUuid());
                history.setEMCustomerNumber((int) tracker.getMode());
                history.setConfiguration(tracker.getConfiguration());
                history.setMeasurements(tracker.getMultiplier(), readingsCopy);

                saveHistory(history, callback);

            }

            @Override
            public void onSuccess(PatchHistory result) {
                result.setEMCustomerNumber((int) tracker.getMode());
                result.setConfiguration(tracker.getConfiguration());
                result.setMeasurements(tracker.getMultiplier(), readingsCopy);

                KinveyMetaData.AccessControlList acl = result.getAcl();
                acl.setGroups(null);
                result.setAcl(acl);

                // saveHistory stamps the record as newest before saving it.
                saveHistory(result, callback);


            }

            @Override
            public void onFailure(Throwable error) {
                if( callback != null ) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * getUsername is null until a sign-up, login or fetch, so calling this before then throws a
     * NullPointerException.
     */
    public void sharePatch( String patchID, String patchUUID, String withEmail, final NotFoundAwareCallback<PatchShare> callback) {
        PatchShare share = new PatchShare();
        share.setPatchID(patchID);
        // The UUID is uppercased and the email lowercased so that getSharesForPatch and
        // deleteShare queries match this record.
        share.setPatchUUID(patchUUID.toUpperCase());
        share.setWithEmail(withEmail.toLowerCase());
        share.setOwnerEmail(getUsername().toLowerCase());

        shareStore.save(share, new KinveyClientCallback<PatchShare>() {
            @Override
            public void onSuccess(PatchShare result) {
                if( callback != null ) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if( callback != null ) {
                    callback.onFailure(error);
                }
            }
        });

    }

    /**
     * An active session is fully logged out before signup, which also clears local connected
     * records. The signup starts once that logout has completed; a failed logout goes to the
     * callback.
     */
    public void signUpUser(final String email, final String password, final ResultCallback<User> callback) {
        if(client.isUserLoggedIn()) {
            logout(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // The logout has finished, so the repeated call goes on to create the account.
                    signUpUser(email, password, callback);
                }

                @Override
                public void onFailure(Throwable error) {
                    if(callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
            return;
        }

        User user = new User();
        // The lowercased email is also stored as a field on the new user record.
        user.set("email", email.toLowerCase());

        UserStore.signUp( email.toLowerCase(), password, user, client, new KinveyUserCallback<User>() {
            @Override
            public void onSuccess(User result) {
                // Only the username is cached here. hospitalCode and patientCode keep whatever
                // values they already held.
                PatchRepository.this.username = result.getUsername();
                if( callback != null ) {
                    callback.onSuccess(result);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                if (error instanceof KinveyJsonResponseException) {
                    // an existing account is logged in instead
                    if( ((KinveyJsonResponseException) error).getDetails().getError().equals("UserAlreadyExists") ) {
                        // The login uses the same credentials, and its outcome goes to the same
                        // callback.
                        PatchRepository.requireInstance().loginUser(email.toLowerCase(), password, callback);
                        return;
                    }
                }
                if( callback != null ) {
                    callback.onFailure(error);
                }
            }
        });

    }

    /**
     * Deletes every summary for the patch. Success is reported as true only when exactly one
     * record was removed, so no match or duplicate records give false.
     */
    public void deleteSummary(final String uuid, final ResultCallback<Boolean> callback) {

        Query query = client.query().equals("patchUUID", uuid.toUpperCase());

        summaryStore.delete(query, new KinveyDeleteCallback() {
            @Override
            public void onSuccess(Integer deleted) {
                if(callback != null) {
                    callback.onSuccess(deleted == 1);
                }

            }

            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Deletes the active user's summaries whose UUID is not in the list. A null or empty list
     * returns without deleting anything or calling the callback; an empty notIn would otherwise
     * match every summary the user owns.
     */
    public void deleteSummariesNotIn( List<String> uuids, final ResultCallback<Integer> callback) {
        if( uuids == null || uuids.size() == 0 ) {
            return;
        }

        ArrayList<String> uuidCopy = new ArrayList<String>();
        for( String u : uuids ) {
            // Uppercased to match the stored patchUUID values.
            uuidCopy.add(u.toUpperCase());
        }

        Query q1 = client.query().notIn("patchUUID", uuidCopy.toArray(new String[0]));
        Query q2 = client.query().equals("ownerUserID", client.getActiveUser().getId());

        Query q = q1.and(q2);

        summaryStore.delete( q, new KinveyDeleteCallback() {
            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Integer count) {
                if(callback != null) {
                    callback.onSuccess(count);
                }
            }
        });

    }

    /**
     * Returns all shares of the patch, sorted by email in ascending order. An empty list goes to
     * onSuccess, and this method never calls onNotFound.
     */
    public void getSharesForPatch(String uuid, final NotFoundAwareCallback<List<PatchShare>> callback) {
        Query q = client.query().equals("patchUUID", uuid.toUpperCase()).addSort("withEmail", AbstractQuery.SortOrder.ASC);

        shareStore.find( q, new KinveyListCallback<PatchShare>() {
            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(List<PatchShare> result) {
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }
        } );


    }
    /**
     * Returns the shares granted to the given user id, sorted by email. An empty list goes to
     * onSuccess, and this method never calls onNotFound.
     */
    public void getSharesForUser(String userID, final NotFoundAwareCallback<List<PatchShare>> callback) {
        Query query = client.query().equals("withUserID", userID).addSort("withEmail", AbstractQuery.SortOrder.ASC);

        shareStore.find( query, new KinveyListCallback<PatchShare>() {
            @Override
            public void onFailure(Throwable error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(List<PatchShare> result) {
                if(callback != null) {
                    callback.onSuccess(result);
                }
            }
        } );


    }

    /**
     * Null until a signup, login or fetchCurrentUser succeeds.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Reloads the active user from the backend and refreshes the cached fields. Unlike loginUser,
     * it sets patientCode to null when the key is absent. The callback receives the username.
     */
    public void fetchCurrentUser(final ResultCallback<String> callback) {
        UserStore.retrieve( client, new KinveyUserCallback<User>() {
            @Override
            public void onFailure(Throwable error) {
                if( callback != null )callback.onFailure(error);
            }

            @Override
            public void onSuccess(User result) {
                PatchRepository.this.username = result.getUsername();
                PatchRepository.this.hospitalCode = (String)result.getUnknownKeys().get("hospitalCode");
                PatchRepository.this.patientCode = (String)result.getUnknownKeys().get("patientCode");
                if( callback != null ) callback.onSuccess(result.getUsername());
            }
        });
    }

    /**
     * Reports false while a logout is still running, even though the client may still hold the
     * session.
     */
    public boolean isLoggedIn() {
        return client.isUserLoggedIn() && !loggingOut;
    }
}
