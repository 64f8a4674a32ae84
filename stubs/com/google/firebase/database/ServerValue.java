// Stand-in for Firebase Realtime Database's ServerValue: TIMESTAMP, written anywhere in a value,
// is stored as the in-memory tree's current time in milliseconds.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
