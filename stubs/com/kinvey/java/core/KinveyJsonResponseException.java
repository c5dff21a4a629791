/*
 * Stand-in for the Kinvey backend SDK's error answer (see com.kinvey.android.Client). The real SDK
 * is not served by any registry. getDetails().getError() is the error's code, e.g.
 * "UserAlreadyExists" or "InvalidCredentials".
 */
package com.kinvey.java.core;

import java.io.IOException;

public class KinveyJsonResponseException extends IOException {
    private final Details details;

    public KinveyJsonResponseException(String error, String description) {
        super(error + ": " + description);
        details = new Details(error);
    }

    public Details getDetails() {
        return details;
    }

    public static class Details {
        private final String error;

        Details(String error) {
            this.error = error;
        }

        public String getError() {
            return error;
        }
    }
}
