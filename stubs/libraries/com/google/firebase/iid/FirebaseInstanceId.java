// Stand-in for Firebase's FirebaseInstanceId (no served version fits this app): the instance id
// and the registration token are made here at random, once, and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    /**
     * Never null here, unlike Firebase, whose getToken returns null until a token has been
     * generated.
     */
    public String getToken() {
        return token;
    }
}
