// Stand-in for Firebase (com.google.firebase:firebase-common), which Maven Central does not serve and which needs Google
// Play services and the project's Firebase configuration; this host has neither.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
