// Stand-in for Firebase Auth (com.google.firebase:firebase-auth); sign-in is not rebuilt. Signed
// out until a test or a try calls signInForTest(uid, email); auth state listeners are called
// synchronously, once when added and after each sign-in or sign-out.
package com.google.firebase.auth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: signs this user in (photo URL null) and tells the auth state listeners. */
    public static FirebaseUser signInForTest(String uid, String email) {
        INSTANCE.setUser(new FirebaseUser(uid, email));
        return INSTANCE.currentUser;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        setUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) listener.onAuthStateChanged(this);
    }
}
