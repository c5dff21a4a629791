/*
 * Creates and migrates the SQLite schema for the profiles, patches, measurement and notes tables.
 * onCreate runs the whole migration chain from version 0, so a fresh install and an upgrade go
 * through the same steps. Each block runs only when the stored version is below its threshold, so
 * a database at version 20 runs only the blocks for 21 through 24. Version 14 is a reset point:
 * anything older has its four tables dropped and recreated, and their rows are lost.
 */
package com.sylania.temptraq.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("UseSparseArrays")
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version, so each
     * increase needs a matching block in onUpgrade.
     */
    private static final int DATABASE_VERSION = 24;

    DatabaseHelper(Context context) {
        super(context, "temptraq.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing 0 makes every block run in order, including the table creation under 14, so the
        // result matches a fully upgraded database.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 14) {
            // Dropping first lets the creates below succeed on a pre-14 database whose tables
            // already exist.
            db.execSQL("DROP TABLE IF EXISTS profiles");
            db.execSQL("DROP TABLE IF EXISTS patches");
            db.execSQL("DROP TABLE IF EXISTS measurement");
            db.execSQL("DROP TABLE IF EXISTS notes");

            db.execSQL("create table profiles (id INTEGER PRIMARY KEY AUTOINCREMENT, name text, alertTemp double);");
            db.execSQL("create table patches (id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id integer, last_contact integer, manufacturerSpecificData integer, companyIdentifiersEMMicroelectronic integer, EMMicroelectronicCustomerNumber integer, operationType integer, firmwareVersion integer, microID integer, radioID integer, dataCounter integer, numberAverage integer, sensorError integer, powerDownPin integer, powerDownPinHighCounter integer, nvmWriteCounter integer, nvmWriteTotal integer, lastFrameID integer, missedFrameCounter integer, numberOfFrames integer, frameIDIntervallMilis integer, bodyRoomMode integer, radioPowerBoostMode integer, patchVersion integer, addressExtension integer, compressionScheme integer, startTime integer, startFrameID integer, endTime integer, endFrameID integer, temperatureFull integer, rssiMin integer, rssiMax integer, configuration integer);");
            // The key (patch_id, time) allows one measurement per patch per timestamp, so a second
            // row with the same pair conflicts.
            db.execSQL("create table measurement ( patch_id integer, time integer, value integer, frameid integer, indexid integer, PRIMARY KEY (patch_id, time));");
            db.execSQL("create table notes (id INTEGER PRIMARY KEY AUTOINCREMENT, patch_id integer, note text, type integer, time integer);");

        }
        if (oldVersion < 15) {
            db.execSQL("alter table profiles add column createdDate integer");
        }
        if (oldVersion < 16) {
            db.execSQL("alter table patches add column errorState integer");
        }
        if (oldVersion < 17) {
            db.execSQL("alter table patches add column hardwareVersion integer");
        }
        if (oldVersion < 18) {
            db.execSQL("alter table patches add column batteryVoltage integer");
            db.execSQL("alter table patches add column sensorVoltage integer");
        }
        if (oldVersion < 19) {
            db.execSQL("alter table patches add column rebootCount integer");
            db.execSQL("alter table patches add column sc0FrameID integer");
            db.execSQL("alter table patches add column sc1FrameID integer");
        }
        if (oldVersion < 20) {
            db.execSQL("alter table profiles add column isconnect integer");
        }
        if (oldVersion < 21) {
            // Under SQLite's affinity rules the declared type string gives NUMERIC affinity, so
            // numeric-looking text is stored as a number.
            db.execSQL("alter table patches add column patchUUID string");
        }
        if (oldVersion < 22) {
            db.execSQL("alter table patches add column temperatureAsample double");
        }
        if (oldVersion < 23) {
            db.execSQL("alter table measurement add column patchUUID string");
            db.execSQL("alter table notes add column patchUUID string");
        }
        // Rows created before version 24 get their new key columns filled from the old integer
        // links, so each patch keeps its notes and measurements under the UUID key. Example: patch
        // id 7 gets patchID 7 and patchUUID 7, and notes and measurements with patch_id 7 get
        // patchUUID 7.
        if (oldVersion < 24) {
            db.execSQL("alter table patches add column patchID integer");
            db.execSQL("update patches set patchID=ID");
            db.execSQL("update patches set patchUUID=ID");
            db.execSQL("update measurement set patchUUID=patch_id");
            db.execSQL("update notes set patchUUID=patch_id");
        }
    }
}
