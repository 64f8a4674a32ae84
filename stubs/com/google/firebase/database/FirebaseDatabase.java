// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the server is
// replaced by one in-memory tree per process, which this class holds.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Nodes are leaves (String, Long, Double, Boolean) or TreeMaps in database key order; a write copies
 * the maps along its path instead of changing them, so a snapshot is never altered after it is taken.
 * Every ValueEventListener is called later, posted to the main looper as the SDK does: a live one
 * once after it is added and then after each write that changes what it sees (while it is still
 * added), a single-value one once with what the query saw when it was added. Tasks returned by
 * writes are already complete; play-services-tasks posts their listeners to the main looper.
 * Written numbers come back as Long (Double when not whole), objects as maps, lists and POJOs as
 * maps ("0", "1", ... and property names); null and empty maps delete.
 * Server step: a write to backupsV2/<uid>/<id> also sets users/<uid>/lastBackup to
 * {backupId: <id>, createdTime: server time}, the node the client reads back on restore.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Integer keys first, in numeric order, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = index(a);
        Long y = index(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private Object root;
    private final List<Listener> listeners = new ArrayList<>();
    private long lastPushTime;
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** A unique key that sorts after every key pushed before it in this process. */
    synchronized String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        return encode(lastPushTime, 8) + encode(++pushCount, 12);
    }

    synchronized Object read(Query query) {
        return query.select(root);
    }

    void write(Map<List<String>, Object> changes) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
                List<String> path = change.getKey();
                Object value = normalize(change.getValue(), now);
                root = with(root, path, 0, value);
                if (value != null && path.size() == 3 && path.get(0).equals("backupsV2")) {
                    Map<String, Object> last = new LinkedHashMap<>();
                    last.put("backupId", path.get(2));
                    last.put("createdTime", now);
                    root = with(root, Arrays.asList("users", path.get(1), "lastBackup"), 0,
                            normalize(last, now));
                }
            }
            for (Listener l : listeners) {
                Object seen = l.query.select(root);
                if (!Objects.equals(seen, l.last)) {
                    l.last = seen;
                    post(() -> tell(l, seen));
                }
            }
        }
    }

    void listen(Query query, ValueEventListener listener) {
        Listener l;
        synchronized (this) {
            l = new Listener(query, listener, query.select(root));
            listeners.add(l);
        }
        Object seen = l.last;
        post(() -> tell(l, seen));
    }

    static void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    /** Calls a live listener with what it saw, unless it has been removed since. */
    private void tell(Listener l, Object seen) {
        synchronized (this) {
            if (!listeners.contains(l)) return;
        }
        l.listener.onDataChange(new DataSnapshot(l.query.key(), seen));
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (Iterator<Listener> it = listeners.iterator(); it.hasNext(); ) {
            Listener l = it.next();
            if (l.listener == listener && l.query.path.equals(path)) it.remove();
        }
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        Object child = with(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** Turns what the app writes into stored form; ServerValue.TIMESTAMP becomes now. */
    private static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(value)) return now;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = normalize(item, now);
                if (child != null) map.put(String.valueOf(i), child);
                i++;
            }
        } else {
            return normalize(properties(value), now);
        }
        return map.isEmpty() ? null : map;
    }

    /** A POJO's public getters (getX / isX) as a map of property names to values. */
    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method m : bean.getClass().getMethods()) {
            String name = m.getName();
            int skip = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (skip == 0 || name.length() == skip || m.getParameterTypes().length != 0
                    || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
                continue;
            }
            try {
                map.put(Character.toLowerCase(name.charAt(skip)) + name.substring(skip + 1),
                        m.invoke(bean));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Cannot read " + name + " of " + bean.getClass().getName());
            }
        }
        return map;
    }

    private static Long index(String key) {
        int start = key.startsWith("-") ? 1 : 0;
        if (key.length() == start || key.length() - start > 10) return null;
        for (int i = start; i < key.length(); i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') return null;
        }
        long v = Long.parseLong(key);
        boolean canonical = v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE && String.valueOf(v).equals(key);
        return canonical ? v : null;
    }

    private static String encode(long value, int width) {
        char[] chars = new char[width];
        for (int i = width - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }

    private static final class Listener {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Listener(Query query, ValueEventListener listener, Object last) {
            this.query = query;
            this.listener = listener;
            this.last = last;
        }
    }
}
