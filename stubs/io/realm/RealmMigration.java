// Stand-in for Realm Java 4.x: RealmMigration, a schema upgrade run on a DynamicRealm.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
