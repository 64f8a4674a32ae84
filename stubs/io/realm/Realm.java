// Stand-in for Realm Java 4.x: Realm, over one in-memory object store per process, with write
// transactions that roll back, copies into and out of the store, and change listeners (an object's
// listener hears only of commits that changed or deleted that object).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The stored objects of each model class in the order they came in, guarded by Realm.class. */
    private static Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    /** The stored objects of each class with a primary key, by key. */
    private static Map<Class<?>, Map<Object, RealmModel>> keys = new HashMap<>();
    /** Moves on every change of what the store holds and on every commit; results then look again. */
    static volatile long version;

    /** One write transaction at a time, as in Realm; only its thread may change the store. */
    private static final ReentrantLock WRITE = new ReentrantLock();
    /** Field values, at their first reach in the running transaction, of the objects it reached. */
    private static final Map<Object, Object[]> undoValues = new IdentityHashMap<>();
    /** The objects each class held before the running transaction first added or deleted one. */
    private static final Map<Class<?>, List<RealmModel>> undoRows = new HashMap<>();

    private static final List<Watch> watches = new ArrayList<>();
    private static final Map<Class<?>, Field[]> fieldsByClass = new HashMap<>();

    boolean closed;

    private Realm() {
    }

    /** Nothing to open: the store lives in memory. */
    public static void init(Context context) {
    }

    /** A configuration set marks a new start of the app, so the store starts empty, as in-memory data does. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        synchronized (Realm.class) {
            tables.values().forEach(rows -> rows.forEach(row -> ((RealmObject) row).managed = false));
            tables = new HashMap<>();
            keys = new HashMap<>();
            version++;
        }
        synchronized (watches) {
            watches.clear();
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Ends this instance: its results become invalid and their listeners stop. */
    @Override
    public void close() {
        closed = true;
        unwatch(this, null);
    }

    /** Runs the transaction; on an exception every change it made is undone and the exception goes on. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        WRITE.lock();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    /** Puts the object, and the objects it links to, in the store; a primary key already stored is an error. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        checkWrite();
        return (E) put(object, false, new IdentityHashMap<>());
    }

    /** As copyToRealm, but an object whose primary key is stored is written onto the stored one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkWrite();
        return (E) put(object, true, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        checkWrite();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add((E) put(object, true, done));
        }
        return stored;
    }

    /** A deep copy that is not in the store; fields marked @Ignore keep the class's own start values. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        return (E) detach(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add((E) detach(object, done));
        }
        return copies;
    }

    /** Reads a JSON array of objects and stores one object per element, its fields set by name. */
    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, InputStream inputStream) throws IOException {
        checkOpen();
        checkWrite();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }
        try {
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            Map<Object, Object> done = new IdentityHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Object object = newInstance(clazz);
                for (Field field : fields(clazz)) {
                    if (json.has(field.getName())) {
                        set(field, object, fromJson(json, field));
                    }
                }
                put(object, false, done);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not read JSON for " + clazz.getSimpleName(), e);
        }
    }

    /** Stops every change listener added through this instance or its results. */
    public void removeAllChangeListeners() {
        unwatch(this, null);
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    static void checkWrite() {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void commitTransaction() {
        Set<Object> changedObjects = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Map.Entry<Object, Object[]> e : undoValues.entrySet()) {
            if (((RealmObject) e.getKey()).deleted || !Arrays.equals(e.getValue(), values(e.getKey()))) {
                changedObjects.add(e.getKey());
            }
        }
        boolean changed = !undoRows.isEmpty() || !changedObjects.isEmpty();
        undoValues.clear();
        undoRows.clear();
        version++;
        WRITE.unlock();
        if (changed) {
            notifyWatches(changedObjects);
        }
    }

    @SuppressWarnings("unchecked")
    private void cancelTransaction() {
        for (Map.Entry<Object, Object[]> e : undoValues.entrySet()) {
            Field[] fields = fields(e.getKey().getClass());
            for (int i = 0; i < fields.length; i++) {
                Object now = get(fields[i], e.getKey());
                if (now instanceof RealmList) {
                    ((RealmList<Object>) now).replace((List<?>) e.getValue()[i]);
                } else {
                    set(fields[i], e.getKey(), e.getValue()[i]);
                }
            }
        }
        synchronized (Realm.class) {
            for (Map.Entry<Class<?>, List<RealmModel>> e : undoRows.entrySet()) {
                for (RealmModel row : table(e.getKey())) {
                    ((RealmObject) row).managed = false;
                }
                Field key = primaryKey(e.getKey());
                Map<Object, RealmModel> index = index(e.getKey());
                index.clear();
                for (RealmModel row : e.getValue()) {
                    ((RealmObject) row).managed = true;
                    ((RealmObject) row).deleted = false;
                    if (key != null) {
                        index.put(get(key, row), row);
                    }
                }
                tables.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
        undoValues.clear();
        undoRows.clear();
        version++;
        WRITE.unlock();
    }

    // ---- the store ----

    static synchronized List<RealmModel> rows(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    private static List<RealmModel> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private static Map<Object, RealmModel> index(Class<?> clazz) {
        return keys.computeIfAbsent(clazz, c -> new HashMap<>());
    }

    /** Keeps what the class holds, before the running transaction first changes it. */
    private static void rowsChanging(Class<?> clazz) {
        if (!undoRows.containsKey(clazz)) {
            undoRows.put(clazz, new ArrayList<>(table(clazz)));
        }
        version++;
    }

    /**
     * Stores an object: an object already stored, or stored under its primary key, takes the
     * fields of the given one (if update is set); any other is itself put in the store. Linked
     * objects and list elements are stored the same way. Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    static Object put(Object object, boolean update, Map<Object, Object> done) {
        if (object == null) {
            return null;
        }
        Object target = done.get(object);
        if (target != null) {
            return target;
        }
        RealmObject given = (RealmObject) object;
        Class<?> clazz = object.getClass();
        Field key = primaryKey(clazz);
        synchronized (Realm.class) {
            target = given.managed ? object : key == null ? null : index(clazz).get(get(key, object));
        }
        if (target != null && target != object && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + get(key, object)
                    + " in " + clazz.getSimpleName());
        }
        if (target == null) {
            target = object;
        }
        done.put(object, target);
        if (target != object || given.managed) {
            touch(target);
        }
        for (Field field : fields(clazz)) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    items.add(put(item, update, done));
                }
                RealmList<Object> list = (RealmList<Object>) get(field, target);
                if (!items.equals(list)) {
                    list.replace(items);
                }
                list.managed = true;
            } else if (value instanceof RealmObject) {
                set(field, target, put(value, update, done));
            } else if (target != object) {
                set(field, target, value);
            }
        }
        if (target == object && !given.managed) {
            synchronized (Realm.class) {
                rowsChanging(clazz);
                table(clazz).add((RealmModel) object);
                if (key != null) {
                    index(clazz).put(get(key, object), (RealmModel) object);
                }
                given.managed = true;
                given.deleted = false;
            }
        }
        return target;
    }

    /** Deletes stored objects; links to them become null and lists drop them, as in Realm. */
    static void delete(Collection<?> objects) {
        checkWrite();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object object : objects) {
            if (!((RealmObject) object).managed) {
                throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            }
            gone.add(object);
        }
        synchronized (Realm.class) {
            Set<Class<?>> classes = new HashSet<>();
            gone.forEach(object -> classes.add(object.getClass()));
            for (Class<?> clazz : classes) {
                rowsChanging(clazz);
                table(clazz).removeIf(gone::contains);
                index(clazz).values().removeIf(gone::contains);
            }
            for (Map.Entry<Class<?>, List<RealmModel>> e : tables.entrySet()) {
                for (Field field : fields(e.getKey())) {
                    if (!RealmModel.class.isAssignableFrom(field.getType()) && !RealmList.class.isAssignableFrom(field.getType())) {
                        continue;
                    }
                    for (RealmModel row : e.getValue()) {
                        Object value = get(field, row);
                        if (value != null && gone.contains(value)) {
                            touch(row);
                            set(field, row, null);
                        } else if (value instanceof RealmList && ((List<?>) value).stream().anyMatch(gone::contains)) {
                            touch(row);
                            ((List<?>) value).removeIf(gone::contains);
                        }
                    }
                }
            }
            for (Object object : gone) {
                touch(object);
                ((RealmObject) object).managed = false;
                ((RealmObject) object).deleted = true;
            }
        }
    }

    static Object detach(Object object, Map<Object, Object> done) {
        if (object == null) {
            return null;
        }
        Object copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (List<?>) value) {
                    list.add(detach(item, done));
                }
                value = list;
            } else if (value instanceof RealmObject) {
                value = detach(value, done);
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            set(field, copy, value);
        }
        return copy;
    }

    /** Notes the field values of an object the running transaction reaches, so a rollback can restore them. */
    static void touch(Object object) {
        if (object == null || !WRITE.isHeldByCurrentThread() || undoValues.containsKey(object)) {
            return;
        }
        Object[] values = values(object);
        undoValues.put(object, values);
        for (Object value : values) {
            if (value instanceof RealmObject) {
                touch(value);
            } else if (value instanceof List) {
                ((List<?>) value).forEach(Realm::touch);
            }
        }
    }

    /** The stored field values; a list is taken as a copy of its elements. */
    private static Object[] values(Object object) {
        Field[] fields = fields(object.getClass());
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            Object value = get(fields[i], object);
            values[i] = value instanceof RealmList ? new ArrayList<>((List<?>) value) : value;
        }
        return values;
    }

    /** Equal as list elements: the same object, or two objects of a class with a primary key and equal keys. */
    static boolean same(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (!(a instanceof RealmObject) || b == null || a.getClass() != b.getClass()) {
            return Objects.equals(a, b);
        }
        Field key = primaryKey(a.getClass());
        return key != null && Objects.equals(get(key, a), get(key, b));
    }

    // ---- model classes by reflection ----

    /** The stored fields: all but static, transient and @Ignore ones, from the class up to RealmObject. */
    static Field[] fields(Class<?> clazz) {
        synchronized (fieldsByClass) {
            Field[] fields = fieldsByClass.get(clazz);
            if (fields == null) {
                List<Field> list = new ArrayList<>();
                for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                                && !field.isSynthetic() && !field.isAnnotationPresent(Ignore.class)) {
                            field.setAccessible(true);
                            list.add(field);
                        }
                    }
                }
                fields = list.toArray(new Field[0]);
                fieldsByClass.put(clazz, fields);
            }
            return fields;
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    private static Object fromJson(JSONObject json, Field field) throws JSONException {
        String name = field.getName();
        Class<?> type = field.getType();
        if (json.isNull(name)) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return json.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return json.getLong(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(name);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(name);
        } else if (type == float.class || type == Float.class) {
            return (float) json.getDouble(name);
        }
        return json.getString(name);
    }

    // ---- change listeners ----

    private static final class Watch {
        final Realm owner;
        final Object target;
        final RealmChangeListener<Object> listener;
        /** Listeners are told on the thread that added them when it has a Looper, else at once. */
        final Looper looper = Looper.myLooper();

        Watch(Realm owner, Object target, RealmChangeListener<Object> listener) {
            this.owner = owner;
            this.target = target;
            this.listener = listener;
        }
    }

    @SuppressWarnings("unchecked")
    static void watch(Realm owner, Object target, RealmChangeListener<?> listener) {
        synchronized (watches) {
            watches.add(new Watch(owner, target, (RealmChangeListener<Object>) listener));
        }
    }

    /** Removes the listeners added through the owner, or those on the target. */
    static void unwatch(Realm owner, Object target) {
        synchronized (watches) {
            watches.removeIf(w -> owner != null ? w.owner == owner : w.target == target);
        }
    }

    /** Results listeners hear of every change; an object's listener only of a change to, or the deletion of, that object. */
    private static void notifyWatches(Set<Object> changedObjects) {
        List<Watch> all;
        synchronized (watches) {
            all = new ArrayList<>(watches);
        }
        for (Watch watch : all) {
            if (watch.target instanceof RealmObject && !changedObjects.contains(watch.target)) {
                continue;
            }
            Runnable tell = () -> {
                boolean live;
                synchronized (watches) {
                    live = watches.contains(watch);
                }
                if (live) {
                    watch.listener.onChange(watch.target);
                }
            };
            if (watch.looper != null) {
                new Handler(watch.looper).post(tell);
            } else {
                tell.run();
            }
        }
    }
}
