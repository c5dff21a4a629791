/*
 * Stand-in for the Kinvey backend SDK's query base (see com.kinvey.java.Query). The real SDK is
 * not served by any registry.
 */
package com.kinvey.java.query;

public abstract class AbstractQuery {
    public enum SortOrder {
        ASC, DESC
    }
}
