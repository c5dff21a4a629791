/*
 * Base class for stores whose rows are keyed by an integer id column; all instances share one
 * SQLite connection through static fields. Each query method calls open() before using the
 * database and release() in a finally block. The connection closes when every open() has been
 * matched by a release(). save picks update or insert by first checking whether a row with the
 * entity's id exists. Subclasses supply the table name and the insert and update logic.
 */
package com.sylania.temptraq.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class EntityStore<T extends Identifiable> {
    /**
     * Static, so one helper and one database handle serve every subclass instance.
     */
    private static DatabaseHelper dbHelper;
    protected Context context = null;
    protected static SQLiteDatabase database;
    private static final Boolean lock=true;
    /**
     * Counts open() calls not yet matched by release(); it is read and changed only while holding
     * lock.
     */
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

    /**
     * existsById opens and releases on its own, so the check and the later write run as two
     * separate database uses.
     */
    public T save(T entity){
        if(existsById(entity.getId()))
            return update(entity);
        else
            return insert(entity);
    }

    public abstract T update(T  entity);

    public void deleteById(int id)
    {
        try {
            open();

            String[] params = {String.valueOf(id)};

            // Deletes every row with this id and does nothing when there is none.
            database.delete(tableName(), "id=?", params);
        } finally{
            release();
        }
    }

    public boolean existsById(int id){
        Cursor cursor = null;
        int count = 0;
        try {
            open();
            // If the query throws, count stays 0 and the method reports that the row does not
            // exist.
            cursor = database.rawQuery("select count(*) from " + tableName() + " where id=?", new String[] {String.valueOf(id)});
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
     * Returns one above the largest id. Example: ids 3 and 9 give 10.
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
            // Incremented before the null check, so every call must be paired with release(), even
            // when the helper already exists.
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
