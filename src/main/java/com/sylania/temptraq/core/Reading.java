/*
 * Carries one note tied to a patch: its own id, the patch's numeric id and uuid, a timestamp, free
 * text and a type code. It is filled through setters or rebuilt from a Parcel. It answers the
 * Timed and Identifiable contracts from its own fields, so getTime yields the timestamp and
 * getUuid yields the patch uuid.
 */
package com.sylania.temptraq.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylania.temptraq.database.Entity;
import com.sylania.temptraq.database.Identifiable;

/**
 * Represents a note on a patch.
 */
public class Reading implements Identifiable, Entity, Timed, Parcelable {

    int id;
    int patchId;
    long timestamp;
    String text;
    int type;
    String patchUuid;

    public Reading() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public long getTime() {
        return getTimestamp();
    }

    @Override
    public String getUuid() {
        return patchUuid;
    }

    /**
     * The Timed kind reported here is the note's id, not its type field, so two notes of the same
     * type but different ids report different kinds.
     */
    @Override
    public int getKind() {
        return getId();
    }

    /**
     * Fields are read in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected Reading(Parcel in) {
        id = in.readInt();
        patchId = in.readInt();
        timestamp = in.readLong();
        text = in.readString();
        type = in.readInt();
        patchUuid = in.readString();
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

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPatchId() {
        return patchId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPatchId(int patchId) {
        this.patchId = patchId;
    }

    public void setPatchUuid(String patchUuid) {
        this.patchUuid = patchUuid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(patchId);
        dest.writeLong(timestamp);
        dest.writeString(text);
        dest.writeInt(type);
        dest.writeString(patchUuid);
    }

}
