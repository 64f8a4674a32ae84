// Stand-in for Realm Java 4.x: DynamicRealmObject, an object of a DynamicRealm read and written by
// field name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    /** The fields of the object's class with their values; whole numbers are Long. */
    final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject() {
    }

    public String getString(String fieldName) {
        return (String) value(fieldName);
    }

    public long getLong(String fieldName) {
        return ((Number) value(fieldName)).longValue();
    }

    public void setString(String fieldName, String value) {
        value(fieldName);
        values.put(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        value(fieldName);
        values.put(fieldName, (long) value);
    }

    private Object value(String fieldName) {
        if (!values.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field not found: " + fieldName);
        }
        return values.get(fieldName);
    }
}
