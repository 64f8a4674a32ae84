// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory tree never cancels a
// listener, so nothing creates one; it exists for the onCancelled signature.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
