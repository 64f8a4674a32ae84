// Stand-in for Firebase Realtime Database's Query: a path plus orderByChild / startAt / limitToFirst,
// read from the in-memory tree of FirebaseDatabase (see there for how listeners are called).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderChild;
    private final Double start;
    private final Integer limit;

    Query(FirebaseDatabase database, List<String> path, String orderChild, Double start, Integer limit) {
        this.database = database;
        this.path = path;
        this.orderChild = orderChild;
        this.start = start;
        this.limit = limit;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, start, limit);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderChild, value, limit);
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, orderChild, start, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(key(), database.read(this));
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    /** Removes the listener wherever it was added at this path, whatever the query. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * The node at this path; with orderByChild, startAt or limitToFirst, a map of the matching
     * children in query order (by the child's value: null, false, true, numbers, strings, maps; then
     * by key), or null when none match.
     */
    Object select(Object root) {
        Object node = FirebaseDatabase.at(root, path);
        if (orderChild == null && start == null && limit == null) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> child = (Map.Entry<String, Object>) e;
            if (start == null || compare(sortValue(child), start) >= 0) children.add(child);
        }
        if (orderChild != null) {
            Collections.sort(children, (a, b) -> {
                int byValue = compare(sortValue(a), sortValue(b));
                return byValue != 0 ? byValue : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (limit != null && result.size() >= limit) break;
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        if (orderChild == null) return null;
        return FirebaseDatabase.at(child.getValue(), FirebaseDatabase.split(orderChild));
    }

    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null) return rank;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        return value instanceof String ? 3 : 4;
    }
}
