/*
 * Gives stores an integer id to check for existence and to save by.
 */
package com.sylania.temptraq.database;

public interface Identifiable {
    public int getId();
}
