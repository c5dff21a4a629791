/*
 * Stand-in for the Kinvey backend SDK's user (see com.kinvey.android.Client). The real SDK is not
 * served by any registry. Fields other than the id and username (e.g. "email") are unknown keys.
 */
package com.kinvey.java.dto;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public class User extends GenericJson {
    @Key("_id")
    private String id;
    @Key
    private String username;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}
