// Stand-in for com.google.firebase:firebase-common's FirebaseApp: keeps the application context
// that FirebaseRemoteConfig.setDefaultsAsync reads its XML through. Call initializeApp(context)
// once at start (the real SDK does it from a content provider).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: call FirebaseApp.initializeApp(context)");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
