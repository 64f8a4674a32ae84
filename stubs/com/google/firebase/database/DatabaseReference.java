// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree of
// FirebaseDatabase; writes apply at once and return an already successful Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null);
    }

    /** The path may hold several segments ("a/b/c"); empty segments are skipped. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, join(FirebaseDatabase.split(path)));
    }

    /** A child with a new key that is unique and sorts after every earlier pushed key. */
    public DatabaseReference push() {
        return new DatabaseReference(database, join(Collections.singletonList(database.pushKey())));
    }

    public String getKey() {
        return key();
    }

    /** Replaces the node; null deletes it. */
    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Each key is a path relative to this node, set to its value at once; null deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(join(FirebaseDatabase.split(e.getKey())), e.getValue());
        }
        database.write(changes);
        return Tasks.forResult(null);
    }

    private List<String> join(List<String> more) {
        List<String> joined = new ArrayList<>(path);
        joined.addAll(more);
        return joined;
    }
}
