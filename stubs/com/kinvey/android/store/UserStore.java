/*
 * Stand-in for the Kinvey backend SDK's user store (see com.kinvey.android.Client). The real SDK is
 * not served by any registry. Users are found by username or e-mail; passwords are kept hashed.
 * Sign-up of a taken name fails with "UserAlreadyExists", a wrong login with "InvalidCredentials";
 * sign-up and login sign the user in. A password reset cannot send mail here: it marks the user's
 * record with the time of the request.
 */
package com.kinvey.android.store;

import android.util.Log;

import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.android.callback.KinveyUserManagementCallback;
import com.kinvey.java.core.KinveyClientCallback;
import com.kinvey.java.core.KinveyJsonResponseException;
import com.kinvey.java.dto.User;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class UserStore {
    public UserStore() {
    }

    public static void signUp(final String username, final String password, final User user, final Client client, KinveyUserCallback<User> callback) {
        client.run(callback, () -> {
            List<User> users = client.load(Client.USERS, User.class);
            if (Client.findUser(users, username) != null) {
                throw new KinveyJsonResponseException("UserAlreadyExists", username);
            }
            User record = (User) user.clone();
            String id = UUID.randomUUID().toString();
            record.set("_id", id).set("username", username).set("password", hash(id, password));
            users.add(record);
            client.store(Client.USERS, users);
            return signIn(client, record);
        });
    }

    public static void login(final String username, final String password, final Client client, KinveyUserCallback<User> callback) {
        client.run(callback, () -> {
            User record = Client.findUser(client.load(Client.USERS, User.class), username);
            if (record == null || !hash(record.getId(), password).equals(record.get("password"))) {
                throw new KinveyJsonResponseException("InvalidCredentials", "wrong username or password");
            }
            return signIn(client, record);
        });
    }

    public static void logout(final Client client, KinveyClientCallback<Void> callback) {
        client.run(callback, () -> {
            client.setActiveUser(null);
            return null;
        });
    }

    /** Reads the signed-in user's record again. */
    public static void retrieve(final Client client, KinveyUserCallback<User> callback) {
        client.run(callback, () -> {
            User record = Client.findUser(client.load(Client.USERS, User.class), client.requireUser().getUsername());
            if (record == null) {
                throw new KinveyJsonResponseException("UserNotFound", client.getActiveUser().getUsername());
            }
            return signIn(client, record);
        });
    }

    public static void resetPassword(final String email, final Client client, KinveyUserManagementCallback callback) {
        client.run(callback, () -> {
            List<User> users = client.load(Client.USERS, User.class);
            User user = Client.findUser(users, email);
            if (user == null) {
                throw new KinveyJsonResponseException("UserNotFound", email);
            }
            user.set("passwordResetRequested", System.currentTimeMillis());
            client.store(Client.USERS, users);
            Log.i("Kinvey", "password reset requested for " + email);
            return null;
        });
    }

    /** Signs in a copy of the record without its password, and answers that copy. */
    private static User signIn(Client client, User record) throws IOException {
        User user = (User) record.clone();
        user.remove("password");
        client.setActiveUser(user);
        return user;
    }

    private static String hash(String id, String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((id + ":" + password).getBytes("UTF-8"));
        return String.format("%064x", new BigInteger(1, digest));
    }
}
