/*
 * Keeps Tracker objects in an in-memory synchronized map keyed by id, and answers the same insert,
 * update, exists and delete calls as the database stores. None of its overrides opens the
 * database. A single instance is created by getInstance(context), and requireInstance() throws
 * until that first call has run. put keys a tracker by its address and also writes that address
 * into its id, so get, existsById and deleteById find trackers by address.
 */
package com.sylania.temptraq.database;

import android.annotation.SuppressLint;
import android.content.Context;

import com.sylania.temptraq.core.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivePatchCache extends EntityStore {
    /**
     * synchronizedMap makes each single map call atomic across threads.
     */
    private Map<Integer, Tracker> livePatches;

    private static LivePatchCache instance = null;

    @SuppressLint("UseSparseArrays")
    private LivePatchCache(Context context){
        this.context = context;
        this.livePatches = Collections.synchronizedMap(new HashMap<Integer, Tracker>());
    }
    public static LivePatchCache requireInstance() {
        if(instance == null)
            throw new RuntimeException("LivePatchFactory must be initialized first with getInstance(context)");
        return instance;
    }
    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static LivePatchCache getInstance(Context context) {
        if(instance == null)
            instance = new LivePatchCache(context);
        return instance;
    }

    @Override
    public Identifiable insert(Identifiable  data) {
        Tracker tracker = (Tracker)data;
        this.put(tracker);
        return tracker;
    }

    @Override
    public void deleteById(int id)
    {
        livePatches.remove(id);
    }

    @Override
    public boolean existsById(int id){
        return livePatches.containsKey(id);
    }

    @Override
    public int nextId() {
        // Starting at 1 means the result is at least 2. Example: ids 5 and 12 give 13, and an
        // empty cache gives 2.
        int next = 1;
        for(Tracker tracker : getAll()){
            next = Math.max(tracker.getId(),next);
        }
        return next +1 ;
    }

    @Override
    protected String tableName() {
        return "LIVEDATA";
    }

    @Override
    public Identifiable update(Identifiable data) {
        Tracker tracker = (Tracker)data;
        // Unlike insert, this goes through replace, so the tracker is stored under its current id
        // rather than its address.
        this.replace(tracker);
        return tracker;
    }

    /**
     * Returns a new list, so callers can change it without touching the map.
     */
    public List<Tracker> getAll(){
        List<Tracker> trackers = new ArrayList<>();
        trackers.addAll(livePatches.values());
        return trackers;
    }

    /**
     * New trackers are keyed by address, and the address is also stored as the id.
     */
    public Tracker put(Tracker tracker) {
        tracker.setId(tracker.getAddress());
        livePatches.put(tracker.getAddress(),tracker);
        return tracker;
    }

    public Tracker get(int id) {
        return livePatches.get(id);
    }

    public Tracker replace(Tracker tracker) {
        // Removing and then putting under the same key leaves a single entry for this id.
        livePatches.remove(tracker.getId());
        livePatches.put(tracker.getId(),tracker);
        return tracker;
    }
}
