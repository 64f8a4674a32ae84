// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): events go nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Drops the event; the SDK logs it.
     */
    public void logEvent(String name, Bundle params) {
    }
}
