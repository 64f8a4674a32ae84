// Stand-in for Realm Java 4.x: FieldAttribute, options of RealmObjectSchema.addField.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
