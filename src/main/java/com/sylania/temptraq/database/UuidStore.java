/*
 * Base class for stores whose rows are found by their patchUUID column rather than by id. It uses
 * the same reference-counted connection scheme as EntityStore but keeps it in its own static
 * fields, so the two bases open and close separate helpers. save updates when any row carries the
 * entity's UUID and inserts otherwise. nextId still reads the id column.
 */
package com.sylania.temptraq.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class UuidStore<T extends Entity> {
    /**
     * These statics belong to this class alone, separate from EntityStore's, so each base counts
     * its own open() calls.
     */
    private static DatabaseHelper dbHelper;
    protected Context context = null;
    protected static SQLiteDatabase database;
    private static final Boolean lock=true;
    private static Integer refCount = 0;


    // Shared connection is reference counted; the last release closes it.
    protected void release(){
        synchronized (lock){
            refCount--;
            if(refCount == 0){
                if(dbHelper!=null){
                    dbHelper.close();
                    dbHelper = null;
                }
                if(database != null){
                    database.close();
                }
            }
        }
    }

    public abstract T insert(T  entity);

    public T save(T entity){
        if(existsByUuid(entity.getUuid()))
            return update(entity);
        else
            return insert(entity);
    }

    public abstract T update(T  entity);

    public void deleteByUuid(String uuid)
    {
        try {
            open();

            String[] params = {uuid};

            // Deletes every row with this UUID, which may be several rows in a table such as
            // measurement.
            database.delete(tableName(), "patchUUID=?", params);
        } finally{
            release();
        }
    }

    public boolean existsByUuid(String uuid){
        Cursor cursor = null;
        int count = 0;
        try {
            open();
            // If the query throws, count stays 0 and the method reports that no row exists.
            cursor = database.rawQuery("select count(*) from " + tableName() + " where patchUUID=?", new String[] {uuid});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if(cursor!=null)
                cursor.close();
            release();
        }
        return count>0;
    }

    public int nextId() {
        return maxIdOf(tableName());
    }

    /**
     * Returns one above the largest id. Example: ids 4 and 6 give 7.
     */
    protected int maxIdOf(String tableName) {
        int max = 0;
        Cursor cursor = null;
        try {
            open();
            cursor = database.rawQuery("select max(id) from " + tableName, null);
            if (cursor.moveToFirst()) {
                max = cursor.getInt(0);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if(cursor!=null)
                cursor.close();
            release();
        }
        return max +1 ;
    }

    protected abstract String tableName();

    protected void open()
    {
        synchronized (lock) {
            // Every call, including those that reuse the helper, must be paired with release() so
            // the count can return to zero.
            refCount++;
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
                dbHelper.close();
                // getWritableDatabase runs onCreate or onUpgrade when the stored schema version is
                // missing or older.
                database = dbHelper.getWritableDatabase();
            }
        }
    }
}
