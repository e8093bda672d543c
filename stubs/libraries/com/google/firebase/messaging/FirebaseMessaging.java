// Stand-in for Firebase's FirebaseMessaging: with no messaging server here, a topic subscription
// is kept in this process.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // Any string is kept as given, while Firebase rejects a malformed topic name with
        // IllegalArgumentException.
        topics.add(topic);
    }
}
