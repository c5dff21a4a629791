/*
 * Stand-in for the Kinvey backend SDK's callback of a sign-up, login or user retrieval (see
 * com.kinvey.android.Client). The real SDK is not served by any registry.
 */
package com.kinvey.android.callback;

import com.kinvey.java.core.KinveyClientCallback;

public interface KinveyUserCallback<T> extends KinveyClientCallback<T> {
}
