/*
 * Stand-in for the Kinvey backend SDK's store kinds (see com.kinvey.android.Client). The real SDK
 * is not served by any registry. NETWORK: every request goes to the backend, nothing is cached.
 */
package com.kinvey.java.store;

public enum StoreType {
    NETWORK
}
