package com.sylania.temptraq.history;

import android.util.Pair;

import java.util.LinkedList;

/**
 * Newest reading sits at index 0; each entry pairs a slot index from timeToIndex with a
 * temperature.
 */
public class ReadingHistory extends LinkedList<Pair<Integer,Double>> {

    public boolean addReading(int frameId,double temp) {
        // Trims to 12 entries before adding, so the list holds at most 13 after addFirst.
        while (this.size() > 12) {
            removeLast();
        }
        super.addFirst(new Pair<Integer, Double>(timeToIndex(frameId), temp));
        return true;
    }

    public int timeToIndex(int frameId) {
        int bgroup = (frameId & 0x000F);
        int agroup = (frameId & 0x0FFF0) >> 4;
        // Low nibble picks the position inside a group of 16, upper bits pick the group; each
        // group maps to 12 slots. Example: frameId 0x25 gives agroup 2, bgroup 5, index 24 + 3 + 1
        // = 28.
        int index = (agroup * 12) + (((bgroup/4)*3) + (bgroup % 4));
        return index;
    }


    public boolean detectDrop() {
        if (size() < 2) return false;
        Pair<Integer, Double> latest = get(0);
        // Only the newest 12 entries are compared against the latest one.
        int size = Math.min(size(), 12);
        boolean dropped=false;
        for (int i = 1; i < size && !dropped; i++) {
            try {
                Pair item = get(i);
                dropped = isDropBetween(latest, item);
            } catch (Exception e) {
                break;
            }
        }
        return dropped;
    }

    public boolean isDropBetween(Pair<Integer,Double> latest,Pair<Integer,Double> earlier) {
        double drop = (latest.second - earlier.second);
        int indexDiff = (latest.first - earlier.first);
        // No drop is reported before slot 60, nor for pairs fewer than 2 or more than 12 slots
        // apart.
        if (latest.first < 60) return false;
        if (indexDiff < 2) return false;
        if (indexDiff > 12) return false;
        // A drop needs a fall of at least 1.0 degree from the earlier reading.
        return drop <= -1.0;
    }

    public boolean exceedsLatest(Double temperature) {
        // Empty history never counts as exceeded; peek returns the newest entry.
        return size() > 0 && temperature > peek().second;
    }

    @Override
    public Pair<Integer, Double> removeLast() {
        return super.removeLast();
    }
}
