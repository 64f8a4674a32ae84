// Stand-in for Realm Java 4.x: DynamicRealm, objects known by class and field names only, as a
// migration sees them. Each instance holds its own objects and schema.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    private DynamicRealm() {
    }

    /** A new, empty dynamic Realm. */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm();
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** A new object of a class in the schema, its fields at their types' defaults. */
    public DynamicRealmObject createObject(String className) {
        RealmObjectSchema objectSchema = schema.get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class '" + className + "' does not exist.");
        }
        return objectSchema.createObject();
    }
}
