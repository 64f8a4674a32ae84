// Stand-in for Firebase Realtime Database's DatabaseException: thrown when a snapshot cannot be
// converted to the class asked for, and returned by DatabaseError.toException.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
