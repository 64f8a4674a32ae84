/*
 * Maps each of nine model classes to a handler class and routes schema, table, construction, copy,
 * JSON and the a and b calls to that handler's static method of the same kind. Each per-class
 * method obtains a model class, either the one passed in or one derived from an object argument.
 * It compares that class with equals along a fixed chain of nine branches and throws the exception
 * built by getMissingProxyClassException when none matches. For an object argument the runtime
 * class is used, moving up to the superclass when the object implements RealmObjectProxy. The
 * static modelClasses set, the schema map and every branch chain must all list the same classes,
 * so adding a model means touching each of them.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.SharedRealm;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; the only shared data is the static modelClasses set, so one instance
 * carries no per-call state between methods.
 */
@RealmModule
class MainModuleMediator extends io.realm.internal.RealmProxyMediator  {

    /**
     * Unmodifiable view over exactly nine model classes, filled once during class initialization
     * and returned as-is by getModelClasses; any mutating call on it throws
     * UnsupportedOperationException.
     */
    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        // A HashSet keeps no order, so iterating modelClasses need not follow the order of the add
        // calls below.
        Set<Class<? extends RealmModel>> set = new HashSet<>();
        set.add(tiny.biscuit.assistant2.model.database.Progress.class);
        set.add(tiny.biscuit.assistant2.model.database.Tag.class);
        set.add(tiny.biscuit.assistant2.model.database.Notice.class);
        set.add(tiny.biscuit.assistant2.model.database.Practice.class);
        set.add(tiny.biscuit.assistant2.model.database.Article.class);
        set.add(tiny.biscuit.assistant2.model.database.Topic.class);
        set.add(tiny.biscuit.assistant2.model.database.NewsSource.class);
        set.add(tiny.biscuit.assistant2.model.dictionary.WordRecord.class);
        set.add(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class);
        // Wrapping happens after every add, and the local set is referenced nowhere else, so the
        // membership stays fixed for the life of the class.
        modelClasses = Collections.unmodifiableSet(set);
    }

    /**
     * Builds a new map on each call, keyed by the same nine classes as modelClasses, with each
     * value taken from the matching handler's static getExpectedObjectSchemaInfo.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<>();
        // The pairing set here recurs in every chain below, for example Progress with r and Tag
        // with al, so a key must always be paired with the same handler everywhere.
        map.put(tiny.biscuit.assistant2.model.database.Progress.class, r.getExpectedObjectSchemaInfo());
        map.put(tiny.biscuit.assistant2.model.database.Tag.class, al.getExpectedObjectSchemaInfo());
        map.put(tiny.biscuit.assistant2.model.database.Notice.class, ap.getExpectedObjectSchemaInfo());
        map.put(tiny.biscuit.assistant2.model.database.Practice.class, t.getExpectedObjectSchemaInfo());
        map.put(tiny.biscuit.assistant2.model.database.Article.class, j.getExpectedObjectSchemaInfo());
        map.put(tiny.biscuit.assistant2.model.database.Topic.class, h.getExpectedObjectSchemaInfo());
        map.put(tiny.biscuit.assistant2.model.database.NewsSource.class, l.getExpectedObjectSchemaInfo());
        map.put(tiny.biscuit.assistant2.model.dictionary.WordRecord.class, an.getExpectedObjectSchemaInfo());
        map.put(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class, c_2.getExpectedObjectSchemaInfo());
        // The map is freshly allocated, so a caller may change it without affecting later calls or
        // any shared state.
        return map;
    }

    /**
     * Calls checkClass on clazz first, then passes sharedRealm and the validateTable flag
     * unchanged to the matched handler and returns the ColumnInfo it produces.
     */
    @Override
    public io.realm.internal.ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean validateTable) {
        checkClass(clazz);
        // Matching uses equals on Class objects, so only the exact model class fits a branch; a
        // subclass passed here goes past all nine branches.
        if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
            return r.validateTable(sharedRealm, validateTable);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
            return al.validateTable(sharedRealm, validateTable);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
            return ap.validateTable(sharedRealm, validateTable);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
            return t.validateTable(sharedRealm, validateTable);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
            return j.validateTable(sharedRealm, validateTable);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
            return h.validateTable(sharedRealm, validateTable);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
            return l.validateTable(sharedRealm, validateTable);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
            return an.validateTable(sharedRealm, validateTable);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
            return c_2.validateTable(sharedRealm, validateTable);
        } else {
            // Reached for any class outside the nine; the exception comes from
            // getMissingProxyClassException and is thrown here rather than returned.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the name reported by the matched handler's static getTableName, with the same
     * checkClass call and exact-class matching as validateTable.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);
        if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
            return r.getTableName();
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
            return al.getTableName();
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
            return ap.getTableName();
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
            return t.getTableName();
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
            return j.getTableName();
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
            return h.getTableName();
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
            return l.getTableName();
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
            return an.getTableName();
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
            return c_2.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Constructs an instance of the handler class that matches clazz while the shared object
     * context holds this call's realm, row, column info, default-value flag and excluded field
     * names.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, io.realm.internal.Row row, io.realm.internal.ColumnInfo schema, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context comes from BaseRealm.objectContext and is cast to RealmObjectContext; it is
        // both set and cleared inside this method.
        final BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        try {
            // Filled before checkClass and before any constructor runs, so each constructor below
            // is invoked while the context already holds these values; baseRealm arrives as Object
            // and is cast to BaseRealm here.
            objectContext.set((BaseRealm) baseRealm, row, schema, acceptDefaultValue, excludeFields);
            checkClass(clazz);
            if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
                // clazz.cast checks the new object against the requested type; for clazz
                // Progress.class an r is built and returned typed as Progress, and a
                // ClassCastException would be raised if r were not assignable to Progress.
                return clazz.cast(new r());
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
                return clazz.cast(new al());
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
                return clazz.cast(new ap());
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
                return clazz.cast(new t());
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
                return clazz.cast(new j());
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
                return clazz.cast(new h());
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
                return clazz.cast(new l());
            } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
                return clazz.cast(new an());
            } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
                return clazz.cast(new c_2());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Sits in finally, so the context is cleared on every exit, including when checkClass,
            // a constructor or the missing-class exception throws.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set itself rather than a copy, so every caller sees the same
     * nine classes.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    /**
     * Skips checkClass; derives the model class from obj and passes realm, the update flag and the
     * cache unchanged to the matched handler's copyOrUpdate.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, io.realm.internal.RealmObjectProxy> cache) {
        // An object implementing RealmObjectProxy is matched by its superclass: an object whose
        // runtime class extends Tag and implements RealmObjectProxy yields Tag.class and goes to
        // al, while a plain Tag yields Tag.class directly. Only one level is climbed.
        Class clazz = (obj instanceof io.realm.internal.RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();
        if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
            // The raw Class cast plus the unchecked cast to E hand back whatever r.copyOrUpdate
            // returned, typed as the caller's parameter.
            return (E) clazz.cast(r.copyOrUpdate(realm, (tiny.biscuit.assistant2.model.database.Progress) obj, update, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
            return (E) clazz.cast(al.copyOrUpdate(realm, (tiny.biscuit.assistant2.model.database.Tag) obj, update, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
            return (E) clazz.cast(ap.copyOrUpdate(realm, (tiny.biscuit.assistant2.model.database.Notice) obj, update, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
            return (E) clazz.cast(t.copyOrUpdate(realm, (tiny.biscuit.assistant2.model.database.Practice) obj, update, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
            return (E) clazz.cast(j.copyOrUpdate(realm, (tiny.biscuit.assistant2.model.database.Article) obj, update, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
            return (E) clazz.cast(h.copyOrUpdate(realm, (tiny.biscuit.assistant2.model.database.Topic) obj, update, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
            return (E) clazz.cast(l.copyOrUpdate(realm, (tiny.biscuit.assistant2.model.database.NewsSource) obj, update, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
            return (E) clazz.cast(an.copyOrUpdate(realm, (tiny.biscuit.assistant2.model.dictionary.WordRecord) obj, update, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
            return (E) clazz.cast(c_2.copyOrUpdate(realm, (tiny.biscuit.assistant2.model.dictionary.ChWordRecord) obj, update, cache));
        } else {
            // Reached when the derived class is none of the nine, such as a subclass of a model
            // class that does not implement RealmObjectProxy.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Routes one object to the static a of its matched handler, sharing the caller's cache map
     * from model object to Long; nothing is returned.
     */
    @Override
    public void a(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Same proxy-to-superclass rule as copyOrUpdate, so an object implementing
        // RealmObjectProxy and a plain instance of its parent model class reach the same branch.
        Class clazz = object instanceof io.realm.internal.RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
            r.a(realm, (tiny.biscuit.assistant2.model.database.Progress) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
            al.a(realm, (tiny.biscuit.assistant2.model.database.Tag) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
            ap.a(realm, (tiny.biscuit.assistant2.model.database.Notice) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
            t.a(realm, (tiny.biscuit.assistant2.model.database.Practice) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
            j.a(realm, (tiny.biscuit.assistant2.model.database.Article) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
            h.a(realm, (tiny.biscuit.assistant2.model.database.Topic) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
            l.a(realm, (tiny.biscuit.assistant2.model.database.NewsSource) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
            an.a(realm, (tiny.biscuit.assistant2.model.dictionary.WordRecord) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
            c_2.a(realm, (tiny.biscuit.assistant2.model.dictionary.ChWordRecord) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Same routing and class derivation as the single-object a, but each branch calls the
     * handler's static b.
     */
    @Override
    public void b(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        Class clazz = object instanceof io.realm.internal.RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
            r.b(realm, (tiny.biscuit.assistant2.model.database.Progress) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
            al.b(realm, (tiny.biscuit.assistant2.model.database.Tag) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
            ap.b(realm, (tiny.biscuit.assistant2.model.database.Notice) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
            t.b(realm, (tiny.biscuit.assistant2.model.database.Practice) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
            j.b(realm, (tiny.biscuit.assistant2.model.database.Article) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
            h.b(realm, (tiny.biscuit.assistant2.model.database.Topic) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
            l.b(realm, (tiny.biscuit.assistant2.model.database.NewsSource) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
            an.b(realm, (tiny.biscuit.assistant2.model.dictionary.WordRecord) object, cache);
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
            c_2.b(realm, (tiny.biscuit.assistant2.model.dictionary.ChWordRecord) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Processes a whole collection with one cache that lives only for this call. The class is
     * decided from the first element alone, and the remaining elements go to the handler chosen
     * for it, so the collection is expected to hold a single model class.
     */
    @Override
    public void a(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // objects.size() is only the map's initial capacity; for an empty collection it is zero,
        // hasNext is false, and the method returns without calling any handler.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        if (iterator.hasNext()) {
            //  pick the first object to check the class type before looping
            object = iterator.next();
            // Same proxy-to-superclass rule as the single-object methods, applied only to the
            // first element.
            Class clazz = object instanceof io.realm.internal.RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
            // The first element goes to its handler's b with the fresh cache before any other
            // element is read from the iterator.
            if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
                r.b(realm, (tiny.biscuit.assistant2.model.database.Progress) object, cache);
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
                al.b(realm, (tiny.biscuit.assistant2.model.database.Tag) object, cache);
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
                ap.b(realm, (tiny.biscuit.assistant2.model.database.Notice) object, cache);
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
                t.b(realm, (tiny.biscuit.assistant2.model.database.Practice) object, cache);
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
                j.b(realm, (tiny.biscuit.assistant2.model.database.Article) object, cache);
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
                h.b(realm, (tiny.biscuit.assistant2.model.database.Topic) object, cache);
            } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
                l.b(realm, (tiny.biscuit.assistant2.model.database.NewsSource) object, cache);
            } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
                an.b(realm, (tiny.biscuit.assistant2.model.dictionary.WordRecord) object, cache);
            } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
                c_2.b(realm, (tiny.biscuit.assistant2.model.dictionary.ChWordRecord) object, cache);
            } else {
                // An unmatched first element throws here before the iterator advances, so no later
                // element is handled.
                throw getMissingProxyClassException(clazz);
            }
            // The iterator is already past the first element, so the handler's a receives only the
            // rest. For three Notice objects, the first goes to ap.b and the iterator holding the
            // other two goes to ap.a with the same cache. A one-element collection skips this
            // block.
            if (iterator.hasNext()) {
                // Tests the same clazz against the same nine classes as the first chain, which has
                // already thrown for any other class.
                if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
                    r.a(realm, (Iterator<? extends RealmModel>) iterator, cache);
                } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
                    al.a(realm, (Iterator<? extends RealmModel>) iterator, cache);
                } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
                    ap.a(realm, (Iterator<? extends RealmModel>) iterator, cache);
                } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
                    t.a(realm, (Iterator<? extends RealmModel>) iterator, cache);
                } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
                    j.a(realm, (Iterator<? extends RealmModel>) iterator, cache);
                } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
                    h.a(realm, (Iterator<? extends RealmModel>) iterator, cache);
                } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
                    l.a(realm, (Iterator<? extends RealmModel>) iterator, cache);
                } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
                    an.a(realm, (Iterator<? extends RealmModel>) iterator, cache);
                } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
                    c_2.a(realm, (Iterator<? extends RealmModel>) iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Calls checkClass on clazz, then hands the JSON object and update flag to the matched
     * handler's createOrUpdateUsingJsonObject and returns its result cast to clazz; a
     * JSONException raised there propagates unchanged.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);
        if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
            return clazz.cast(r.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
            return clazz.cast(al.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
            return clazz.cast(ap.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
            return clazz.cast(t.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
            return clazz.cast(j.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
            return clazz.cast(h.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
            return clazz.cast(l.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
            return clazz.cast(an.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
            return clazz.cast(c_2.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // Thrown after checkClass has run for a class that matches none of the nine.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always takes the superclass of the runtime class, without the RealmObjectProxy test used
     * elsewhere, so realmObject is expected to be an instance of a direct subclass of one of the
     * nine; a plain model instance yields its own superclass and reaches the throw.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, io.realm.internal.RealmObjectProxy.CacheData<RealmModel>> cache) {
        Class clazz = realmObject.getClass().getSuperclass();
        if (clazz.equals(tiny.biscuit.assistant2.model.database.Progress.class)) {
            // Passes 0 as the starting depth together with the caller's maxDepth and cache, and
            // returns the handler's copy cast back to E.
            return (E) clazz.cast(r.createDetachedCopy((tiny.biscuit.assistant2.model.database.Progress) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Tag.class)) {
            return (E) clazz.cast(al.createDetachedCopy((tiny.biscuit.assistant2.model.database.Tag) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Notice.class)) {
            return (E) clazz.cast(ap.createDetachedCopy((tiny.biscuit.assistant2.model.database.Notice) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Practice.class)) {
            return (E) clazz.cast(t.createDetachedCopy((tiny.biscuit.assistant2.model.database.Practice) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Article.class)) {
            return (E) clazz.cast(j.createDetachedCopy((tiny.biscuit.assistant2.model.database.Article) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.Topic.class)) {
            return (E) clazz.cast(h.createDetachedCopy((tiny.biscuit.assistant2.model.database.Topic) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.database.NewsSource.class)) {
            return (E) clazz.cast(l.createDetachedCopy((tiny.biscuit.assistant2.model.database.NewsSource) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.WordRecord.class)) {
            return (E) clazz.cast(an.createDetachedCopy((tiny.biscuit.assistant2.model.dictionary.WordRecord) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(tiny.biscuit.assistant2.model.dictionary.ChWordRecord.class)) {
            return (E) clazz.cast(c_2.createDetachedCopy((tiny.biscuit.assistant2.model.dictionary.ChWordRecord) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the constant true on every call; no state in this class affects it.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
