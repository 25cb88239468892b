// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which Maven Central does not serve:
// the call runs as it is, without a timing trace.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
