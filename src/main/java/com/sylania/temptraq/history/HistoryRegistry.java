/*
 * Keeps one ReadingHistory per tracker UUID in a shared static map and feeds new samples into it.
 * detectDrop asks the matching history whether the temperature fell, and gives false for an
 * unknown UUID.
 */
package com.sylania.temptraq.history;

import com.sylania.temptraq.core.Tracker;

import java.util.HashMap;

public class HistoryRegistry {
    public static HashMap<String, ReadingHistory> histories = new HashMap<>();

    private static HistoryRegistry instance;

    static {
        instance = new HistoryRegistry();
    }

    private HistoryRegistry() {
    }

    public static HistoryRegistry getInstance() {
        return instance;
    }

    public void recordPatch(Tracker tracker) {
        addSample(tracker.getUuid(), tracker.getLastFrameId(), tracker.getTemperature());
    }

    public void addSample(String uuid, int frameId, double temperature) {
        ReadingHistory history = histories.get(uuid);
        if (history == null) {
            history = new ReadingHistory();
            histories.put(uuid, history);
        }
        // A reading above the newest stored one clears the history, so it only ever holds a
        // non-rising run, newest first.
        if (history.exceedsLatest(temperature)) {
            // reset if the new reading exceeds the latest
            history.clear();
        }
        history.addReading(frameId,temperature);
    }

    public boolean detectDrop(String uuid) {
        ReadingHistory history = histories.get(uuid);
        if (history != null) {
            return history.detectDrop();
        }
        return false;
    }
}
