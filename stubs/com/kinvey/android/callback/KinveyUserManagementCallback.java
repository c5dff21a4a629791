/*
 * Stand-in for the Kinvey backend SDK's callback of a password reset (see
 * com.kinvey.android.Client). The real SDK is not served by any registry.
 */
package com.kinvey.android.callback;

import com.kinvey.java.core.KinveyClientCallback;

public interface KinveyUserManagementCallback extends KinveyClientCallback<Void> {
}
