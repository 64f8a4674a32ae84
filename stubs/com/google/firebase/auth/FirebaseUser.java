// Stand-in for Firebase Auth's FirebaseUser: the user FirebaseAuth.signInForTest signed in.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Always null: the stand-in has no profile photos. */
    public Uri getPhotoUrl() {
        return null;
    }
}
