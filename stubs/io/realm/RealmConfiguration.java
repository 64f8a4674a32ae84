// Stand-in for Realm Java 4.x: RealmConfiguration and its Builder. The in-memory store always starts
// empty at the current schema, so no setting here changes what it does and no migration runs on it.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder modules(Object module) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
