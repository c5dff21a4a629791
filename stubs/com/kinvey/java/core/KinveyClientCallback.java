/*
 * Stand-in for the Kinvey backend SDK's request callback (see com.kinvey.android.Client). The real
 * SDK is not served by any registry.
 */
package com.kinvey.java.core;

/** Gets the outcome of one request, on the main looper. */
public interface KinveyClientCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error);
}
