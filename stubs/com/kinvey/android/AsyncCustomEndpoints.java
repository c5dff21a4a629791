/*
 * Stand-in for the Kinvey backend SDK's custom endpoints (see com.kinvey.android.Client). The real
 * SDK is not served by any registry. The one endpoint, "onLogout", keeps a record of the signed-in
 * user's logout with the arguments (e.g. "patchUUIDs") in the collection "Logouts" and answers it.
 */
package com.kinvey.android;

import com.google.api.client.json.GenericJson;
import com.kinvey.java.core.KinveyClientCallback;
import com.kinvey.java.core.KinveyJsonResponseException;

import java.util.List;

public class AsyncCustomEndpoints {
    private final Client client;

    AsyncCustomEndpoints(Client client) {
        this.client = client;
    }

    public void callEndpoint(final String name, final GenericJson args, KinveyClientCallback<GenericJson> callback) {
        client.run(callback, () -> {
            String userId = client.requireUser().getId();
            if (!"onLogout".equals(name)) {
                throw new KinveyJsonResponseException("EndpointDoesNotExist", name);
            }
            GenericJson record = args.clone();
            record.set("userID", userId);
            record.set("time", System.currentTimeMillis());
            List<GenericJson> logouts = client.load("Logouts", GenericJson.class);
            logouts.add(record);
            client.store("Logouts", logouts);
            return record;
        });
    }
}
