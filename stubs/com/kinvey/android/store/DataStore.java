/*
 * Stand-in for the Kinvey backend SDK's collection store (see com.kinvey.android.Client). The real
 * SDK is not served by any registry. Requests need a signed-in user. save is an upsert by "_id"; a
 * record saved without "_id" gets a new one, and one without "_acl" an access list naming the
 * signed-in user as its creator. find and delete take the records the query matches.
 */
package com.kinvey.android.store;

import com.google.api.client.json.GenericJson;
import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyDeleteCallback;
import com.kinvey.android.callback.KinveyListCallback;
import com.kinvey.java.Query;
import com.kinvey.java.core.KinveyClientCallback;
import com.kinvey.java.model.KinveyMetaData;
import com.kinvey.java.store.StoreType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DataStore<T extends GenericJson> {
    private final String collection;
    private final Class<T> type;
    private final Client client;

    private DataStore(String collection, Class<T> type, Client client) {
        this.collection = collection;
        this.type = type;
        this.client = client;
    }

    public static <T extends GenericJson> DataStore<T> collection(String name, Class<T> type, StoreType storeType, Client client) {
        return new DataStore<>(name, type, client);
    }

    public void save(final T entity, KinveyClientCallback<T> callback) {
        client.run(callback, () -> {
            String creator = client.requireUser().getId();
            @SuppressWarnings("unchecked")
            T record = (T) entity.clone();
            if (record.get("_id") == null) {
                record.set("_id", UUID.randomUUID().toString());
            }
            if (record.get("_acl") == null) {
                record.set("_acl", new KinveyMetaData.AccessControlList().set("creator", creator));
            }
            List<T> records = client.load(collection, type);
            int i = 0;
            while (i < records.size() && !record.get("_id").equals(records.get(i).get("_id"))) {
                i++;
            }
            if (i < records.size()) {
                records.set(i, record);
            } else {
                records.add(record);
            }
            client.store(collection, records);
            return record;
        });
    }

    public void find(final Query query, KinveyListCallback<T> callback) {
        client.run(callback, () -> {
            client.requireUser();
            List<T> found = new ArrayList<>();
            for (T record : client.load(collection, type)) {
                if (query.matches(record)) {
                    found.add(record);
                }
            }
            query.sort(found);
            return found;
        });
    }

    public void delete(final Query query, KinveyDeleteCallback callback) {
        client.run(callback, () -> {
            client.requireUser();
            List<T> records = client.load(collection, type);
            List<T> kept = new ArrayList<>();
            for (T record : records) {
                if (!query.matches(record)) {
                    kept.add(record);
                }
            }
            client.store(collection, kept);
            return records.size() - kept.size();
        });
    }
}
