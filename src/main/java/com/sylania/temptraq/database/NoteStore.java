/*
 * Stores Reading objects as rows of the notes table, using EntityStore's shared connection and its
 * id-based existence check. A single instance is created with getInstance(context), and
 * requireInstance() throws until then. insert and update hand off to insertNote and updateNote.
 * Reads go through queryWhere, which returns readings ordered by time, and getByPatchUuid narrows
 * this to one patch UUID. insertNote assigns the next id when the reading has none. updateNote
 * rewrites type, text, time and UUID but leaves id and patch_id unchanged.
 */
package com.sylania.temptraq.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sylania.temptraq.core.Reading;

import java.util.ArrayList;
import java.util.List;

public class NoteStore extends EntityStore<Reading> {
    private static NoteStore instance = null;

    private NoteStore(Context context){
        this.context = context;
    }

    public static NoteStore requireInstance() {
        if(instance == null)
            throw new RuntimeException("NoteFactory must be initialized first with getInstance(context)");
        return instance;
    }

    public static NoteStore getInstance(Context context) {
        if(instance == null)
            instance = new NoteStore(context);
        return instance;
    }

    @Override
    public Reading insert(Reading  data) {
        return this.insertNote(data);
    }

    public List<Reading> queryWhere(String where){
        List<Reading> notes = new ArrayList<>();
        Cursor cursor = null;
        try {
            open();
            // The query is distinct and ordered by time. The where text is passed with no bound
            // arguments, so any literals in it must already be escaped, as getByPatchUuid does.
            cursor = database.query(true, tableName(), new String[]{"id", "patch_id", "type", "note", "time","patchUUID"}, where, null, null, null, "time", null, null);

            if (cursor.moveToFirst()) {
                do {
                    // The cursor columns map onto the Reading setters of their names (note to
                    // text, time to timestamp); insertNote and updateNote rely on the same mapping.
                    Reading reading = new Reading();
                    reading.setId(cursor.getInt(0));
                    reading.setPatchId(cursor.getInt(1));
                    reading.setType(cursor.getInt(2));
                    reading.setText(cursor.getString(3));
                    reading.setTimestamp(cursor.getLong(4));
                    reading.setPatchUuid(cursor.getString(5));
                    notes.add(reading);
                } while (cursor.moveToNext());
            }
        }catch (Exception ex){
            // On failure, the readings gathered before the error are still returned.
            ex.printStackTrace();
        } finally {
            if(cursor!=null)
                cursor.close();
            release();
        }
        return notes;
    }

    @Override
    protected String tableName() {
        return "notes";
    }

    @Override
    public Reading update(Reading data) {
        return this.updateNote(data);
    }

    public Reading insertNote(Reading reading) {
        try {
            open();
            ContentValues values = new ContentValues();
            // When the id is not positive, nextId() assigns a new one.
            if(reading.getId() <=0 ) reading.setId(nextId());
            values.put("id", String.valueOf(reading.getId()));
            values.put("patch_id", String.valueOf(reading.getPatchId()));
            values.put("patchUUID", reading.getUuid());
            values.put("type", reading.getType());
            values.put("note", reading.getText());
            values.put("time", reading.getTimestamp());
            // The reading is returned with its assigned id whether or not the row was written.
            database.insert( tableName(), null, values);
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            release();
        }
        return reading;
    }

    public List<Reading> getByPatchUuid(String uuid){
        // sqlEscapeString quotes the value. Example: uuid abc becomes patchUUID='abc'. A null uuid
        // becomes the text null through String.valueOf.
        return queryWhere("patchUUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(uuid)));
    }

    public Reading updateNote(Reading data) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("type", data.getType());
            values.put("note", data.getText());
            values.put("time", data.getTimestamp());
            values.put("patchUUID", data.getUuid());
            // Unlike insertNote, this has no catch, so exceptions reach the caller; release still
            // runs.
            database.update( tableName(), values, "id=?", new String[]{String.valueOf(data.getId())});
        } finally {
            release();
        }
        return data;
    }


}
