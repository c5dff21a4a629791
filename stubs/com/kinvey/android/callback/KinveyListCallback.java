/*
 * Stand-in for the Kinvey backend SDK's callback of a find (see com.kinvey.android.Client). The
 * real SDK is not served by any registry.
 */
package com.kinvey.android.callback;

import com.kinvey.java.core.KinveyClientCallback;

import java.util.List;

public interface KinveyListCallback<T> extends KinveyClientCallback<List<T>> {
}
