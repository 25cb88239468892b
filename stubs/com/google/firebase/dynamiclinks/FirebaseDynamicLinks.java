// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), which Maven Central
// does not serve and whose links are resolved and shortened by Google's servers.
// An opened link is never a dynamic link here (the result is null), unless a test's own call
// (setTestPendingLink) puts one here, as an install or open from a dynamic link leaves it; a short
// link cannot be made (the task fails).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    private static volatile PendingDynamicLinkData testLink;

    /**
     * Test hook: the pending dynamic link (its deep link and its analytics extensions, e.g.
     * scionData/dynamic_link_first_open/campaign); null none. The app never calls it.
     */
    public static void setTestPendingLink(Uri link, Bundle extensions) {
        testLink = link == null ? null : new PendingDynamicLinkData(link, extensions);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.forResult(testLink);
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
