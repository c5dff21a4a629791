package com.sylania.temptraq.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylania.temptraq.database.Entity;
import com.sylania.temptraq.database.Identifiable;

/**
 * Represents a reading within a session.
 */
public class Reading implements Identifiable, Entity, Timed, Parcelable {

    int type;
    int count;
    long timestamp;
    String label;
    int value;
    String note;

    public Reading() {
    }

    @Override
    public int getId() {
        // The id is the type field, so readings of the same type share an id.
        return type;
    }

    @Override
    public long getElapsed() {
        return getTimestamp();
    }

    @Override
    public String getUuid() {
        return note;
    }

    @Override
    public int getKind() {
        // Kind and id are the same value, so changing getId also changes what getKind reports.
        return getId();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field must change both methods together.
     */
    protected Reading(Parcel in) {
        type = in.readInt();
        count = in.readInt();
        timestamp = in.readLong();
        label = in.readString();
        value = in.readInt();
        note = in.readString();
    }

    public static final Creator<Reading> CREATOR = new Creator<Reading>() {
        @Override
        public Reading createFromParcel(Parcel in) {
            return new Reading(in);
        }

        @Override
        public Reading[] newArray(int size) {
            return new Reading[size];
        }
    };

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getValue() {
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor one-for-one; a mismatch silently shifts
        // every later field.
        dest.writeInt(type);
        dest.writeInt(count);
        dest.writeLong(timestamp);
        dest.writeString(label);
        dest.writeInt(value);
        dest.writeString(note);
    }

}
