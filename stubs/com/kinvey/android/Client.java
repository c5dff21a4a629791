/*
 * Stand-in for the Kinvey backend SDK's client. The real SDK is not served by any registry. This
 * one is a small local backend: the users, the signed-in user and every collection are JSON files
 * in the app's files folder (kinvey/), so they survive a restart. A request runs at once on the
 * caller's thread and its callback is posted to the main looper, so callbacks come in call order.
 */
package com.kinvey.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.kinvey.java.Query;
import com.kinvey.java.core.KinveyClientCallback;
import com.kinvey.java.core.KinveyJsonResponseException;
import com.kinvey.java.dto.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Client {
    /** The collection of users; passwords are kept in it hashed, under "password". */
    public static final String USERS = "user";
    private static final JsonFactory JSON = GsonFactory.getDefaultInstance();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File folder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private User activeUser;

    private Client(Context context) {
        folder = new File(context.getFilesDir(), "kinvey");
        folder.mkdirs();
        File session = file("activeUser");
        try {
            if (session.exists()) {
                activeUser = JSON.fromInputStream(new FileInputStream(session), UTF_8, User.class);
            }
        } catch (IOException e) {
            Log.e("Kinvey", "cannot read the signed-in user", e);
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Client build() {
            return new Client(context);
        }
    }

    public void setClientAppVersion(String version) {
        Log.i("Kinvey", "client app version " + version);
    }

    public AsyncCustomEndpoints customEndpoints() {
        return new AsyncCustomEndpoints(this);
    }

    public Query query() {
        return new Query();
    }

    public User getActiveUser() {
        return activeUser;
    }

    public boolean isUserLoggedIn() {
        return activeUser != null;
    }

    // The backend, used by the stand-in's stores and endpoints.

    /** Runs a request now and posts its result, or the exception it threw, to the callback. */
    public <T> void run(final KinveyClientCallback<T> callback, Callable<T> request) {
        T result = null;
        Exception error = null;
        synchronized (this) {
            try {
                result = request.call();
            } catch (Exception e) {
                error = e;
            }
        }
        final T answer = result;
        final Exception failure = error;
        mainHandler.post(() -> {
            if (failure != null) {
                callback.onFailure(failure);
            } else {
                callback.onSuccess(answer);
            }
        });
    }

    public User requireUser() throws KinveyJsonResponseException {
        if (activeUser == null) {
            throw new KinveyJsonResponseException("InsufficientCredentials", "no user is logged in");
        }
        return activeUser;
    }

    /** Signs the user in (null: out) and keeps it for the next start. */
    public void setActiveUser(User user) throws IOException {
        activeUser = user;
        if (user == null) {
            file("activeUser").delete();
        } else {
            store("activeUser", user);
        }
    }

    /** The user among these whose username or e-mail is the given one, ignoring case, or null. */
    public static User findUser(List<User> users, String name) {
        for (User user : users) {
            if (name.equalsIgnoreCase(user.getUsername()) || name.equalsIgnoreCase((String) user.get("email"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * The records of a collection, in saving order. A record shared "withEmail" gets "withUserID",
     * the id of that user, once the user exists, so a user who signs up later sees it.
     */
    public <T extends GenericJson> List<T> load(String collection, Class<T> type) throws IOException {
        List<T> records = new ArrayList<>();
        File f = file(collection);
        if (f.exists()) {
            JSON.createJsonParser(new FileInputStream(f), UTF_8).parseArrayAndClose(records, type);
        }
        List<User> users = null;
        for (T record : records) {
            if (record.get("withEmail") != null && record.get("withUserID") == null) {
                users = users != null ? users : load(USERS, User.class);
                User user = findUser(users, (String) record.get("withEmail"));
                if (user != null) {
                    record.set("withUserID", user.getId());
                }
            }
        }
        return records;
    }

    /** Writes a collection's records, or any other content, under the given name. */
    public void store(String name, Object content) throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(name)), UTF_8)) {
            out.write(JSON.toString(content));
        }
    }

    private File file(String name) {
        return new File(folder, name + ".json");
    }
}
