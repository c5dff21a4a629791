/*
 * Data access for profile rows, each mapped to a Session with its first tracker attached from
 * PatchDao. One shared instance exists per process: getInstance(context) creates it on its first
 * call and keeps that context, and requireInstance only returns it afterwards. Each query or write
 * calls open() before touching database and release() in a finally block, where cursors are closed
 * too. Read methods catch exceptions and return what they have, while persist and updateProfile
 * let exceptions propagate. Deleting a profile deletes its trackers through PatchDao first.
 */
package com.sylania.temptraq.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sylania.temptraq.core.Session;
import com.sylania.temptraq.core.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists tracking {@link Session} records to a SQLite table.
 */
public class ProfileDao extends EntityStore
{
    private static ProfileDao instance;

    private ProfileDao(Context context)
    {
        this.context = context;
    }

    /**
     * Uses only the first tracker in the list PatchDao returns; a null or empty list leaves the
     * session's tracker unset, which findProfiles treats as a reason to skip the row.
     */
    private void attachFirstPatch(Session profile)
    {
        List<Tracker> trackers = PatchDao.getInstance().getPatchesByProfile(profile.getId());

        if (trackers != null && trackers.size() > 0) {
            profile.setTracker(trackers.get(0));
        }
    }

    /**
     * Throws instead of creating, since creating needs a Context; getInstance(context) must run
     * first.
     */
    public static ProfileDao requireInstance()
    {
        if (instance == null) {
            throw new RuntimeException("ProfileFactory must be initialized first with getInstance(context)");
        }

        return instance;
    }

    public static ProfileDao getInstance(Context context)
    {
        // Only the first call's context is stored; later calls return the existing instance
        // unchanged.
        if (instance == null) {
            instance = new ProfileDao(context);
        }

        return instance;
    }


    @Override
    public Identifiable insert(Identifiable newEntity)
    {
        // A non-Session argument fails here with ClassCastException.
        Session entity = (Session) newEntity;
        return persist(entity);
    }


    @Override
    public void deleteById(int id)
    {
        // Trackers linked to this profile id are deleted by UUID before the profile row itself.
        List<Tracker> trackers = PatchDao.getInstance().getPatchesByProfile(id);

        for (Tracker tracker : trackers) {
            PatchDao.getInstance().deleteByUuid(tracker.getUuid());
        }
        super.deleteById(id);
    }

    @Override
    protected String tableName()
    {
        return "profiles";
    }

    @Override
    public Identifiable update(Identifiable existing)
    {
        Session profile = (Session) existing;
        return updateProfile(profile);
    }

    /**
     * whereClause is passed as a raw SQL selection with no arguments, and null selects every row;
     * the distinct flag collapses duplicate rows.
     */
    public List<Session> findProfiles(String whereClause)
    {
        List<Session> profiles = new ArrayList<Session>();
        Cursor cursor = null;
        try {
            open();
            cursor = database.query(true, tableName(), new String[]{"id", "name", "alertTemp", "createdDate", "isconnect"}, whereClause, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    Session profile = new Session();
                    profile.setId(cursor.getInt(0));
                    profile.setName(cursor.getString(1));
                    profile.setAlertTemp(cursor.getDouble(2));
                    profile.setStartTime(cursor.getLong(3));
                    profile.setConnected(cursor.getInt(4) == 1);
                    attachFirstPatch(profile);
                    // Profiles with no tracker are left out of the result.
                    if (profile.getTracker() != null)
                        profiles.add(profile);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            // A failure mid-scan keeps the profiles read so far and returns them.
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            release();
        }

        return profiles;
    }

    public Session persist(Session profile)
    {
        try {
            open();
            ContentValues values = new ContentValues();

            // An id of 0 or less means not yet stored, so a new one is taken from nextId.
            if (profile.getId() <= 0) {
                profile.setId(nextId());
            }
            // createdDate is always set to now, replacing any start time already on the session.
            profile.setStartTime(System.currentTimeMillis());
            values.put("id", String.valueOf(profile.getId()));
            values.put("name", profile.getName());
            values.put("alertTemp", profile.getAlertTemp());
            values.put("createdDate", profile.getStartTime());
            // Connected state is stored as 1 or 0; readers treat only 1 as connected.
            values.put("isconnect", profile.isConnected() ? 1 : 0);
            database.insert(tableName(), null, values);

        }
        finally {
            release();
        }

        return profile;
    }


    public Session findProfileByPatchUuid(String uuid)
    {
        Cursor cursor = null;
        Session profile = null;

        try {
            open();
            // Reads the profile id from the patch table; only the first matching row is used.
            cursor = database.query(true, PatchDao.getInstance().tableName(), new String[]{"profile_id"}, "patchUUID=?", new String[]{uuid}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                profile = findProfileById(cursor.getInt(0));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
            release();
        }

        return profile;
    }


    public Session findProfileByPatchId(int id)
    {
        Cursor cursor = null;
        Session profile = null;

        try {
            open();
            cursor = database.query(true, PatchDao.getInstance().tableName(), new String[]{"profile_id"}, "patchID=?", new String[]{String.valueOf(id)}, null, null, null, null, null);
            // After the loop, profile holds the result for the last matching patch row, or null if
            // that profile is missing or connected; e.g. rows for a disconnected profile followed
            // by a connected one return null.
            if (cursor.moveToFirst()) {
                do {
                    profile = findProfileById(cursor.getInt(0));
                    // A profile that is still connected is not returned
                    if (profile != null && profile.isConnected())
                        profile = null;
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
            release();
        }

        return profile;
    }

    public Session findProfileById(int id)
    {
        Cursor cursor = null;

        Session profile = null;

        try {
            open();
            cursor = database.query(true, tableName(), new String[]{"id", "name", "alertTemp", "createdDate", "isconnect"}, "id=?", new String[]{String.valueOf(id)}, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                profile = new Session();
                profile.setId(cursor.getInt(0));
                profile.setName(cursor.getString(1));
                profile.setAlertTemp(cursor.getDouble(2));
                profile.setStartTime(cursor.getLong(3));
                profile.setConnected(cursor.getInt(4) == 1);
                // Unlike findProfiles, a profile with no tracker is still returned, with its
                // tracker unset.
                attachFirstPatch(profile);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
            release();
        }

        return profile;
    }

    public Session updateProfile(Session profile)
    {
        try {
            open();
            ContentValues values = new ContentValues();

            values.put("name", profile.getName());
            values.put("alertTemp", profile.getAlertTemp());

            // Only name and alertTemp are updated; createdDate and isconnect keep their stored
            // values.
            database.update(tableName(), values, "id=?", new String[]{String.valueOf(profile.getId())});
        }
        finally {
            release();
        }


        return profile;
    }
}
