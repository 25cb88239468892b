// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which Maven Central does not serve
// and which needs Google Play services and Google's servers. Topics are kept here; no message comes.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Set<String> topics = new CopyOnWriteArraySet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic != null) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }
}
