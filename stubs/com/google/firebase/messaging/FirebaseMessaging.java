// Stand-in for Firebase Cloud Messaging (not served as a jar by any registry): topic subscriptions
// are kept in a set in place of the messaging service.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static final Set<String> subscribedTopics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (subscribedTopics) {
            subscribedTopics.add(topic);
        }
        return Task.forResult(null);
    }
}
