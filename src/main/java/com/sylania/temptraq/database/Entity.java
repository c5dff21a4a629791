/*
 * Marks a persisted record that is identified by a uuid string.
 */
package com.sylania.temptraq.database;

public abstract interface Entity {
    String getUuid();
}
