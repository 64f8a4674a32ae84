// Stand-in for Realm Java 4.x: RealmObjectSchema, one class of a DynamicRealm: its fields and its
// objects. Adding or removing a field changes every object of the class.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    /** Field names and types; a list field has the type List. */
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();
    private final List<DynamicRealmObject> objects = new ArrayList<>();

    RealmObjectSchema() {
    }

    /** Adds a field; the objects already there get the type's default (0, false or null). */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (hasField(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        fields.put(fieldName, fieldType);
        for (DynamicRealmObject object : objects) {
            object.values.put(fieldName, initial(fieldType));
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, List.class);
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!hasField(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        fields.remove(fieldName);
        for (DynamicRealmObject object : objects) {
            object.values.remove(fieldName);
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    /** Runs the function on every object of the class. */
    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject object : new ArrayList<>(objects)) {
            function.apply(object);
        }
        return this;
    }

    DynamicRealmObject createObject() {
        DynamicRealmObject object = new DynamicRealmObject();
        for (Map.Entry<String, Class<?>> field : fields.entrySet()) {
            object.values.put(field.getKey(), initial(field.getValue()));
        }
        objects.add(object);
        return object;
    }

    /** Whole numbers are kept as Long, as Realm keeps them. */
    private static Object initial(Class<?> type) {
        if (type == List.class) {
            return new ArrayList<DynamicRealmObject>();
        } else if (type == boolean.class) {
            return false;
        } else if (type == float.class || type == double.class) {
            return 0.0;
        }
        return type.isPrimitive() ? (Object) 0L : null;
    }
}
