/*
 * Stand-in for the Kinvey backend SDK's record metadata ("_kmd") and access list ("_acl") (see
 * com.kinvey.android.Client). The real SDK is not served by any registry.
 */
package com.kinvey.java.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public class KinveyMetaData extends GenericJson {

    /** Who may use a record: its creator (set by the backend on first save) and user groups. */
    public static class AccessControlList extends GenericJson {
        @Key
        private String creator;
        @Key
        private List<String> groups;

        public void setGroups(List<String> groups) {
            this.groups = groups;
        }
    }
}
