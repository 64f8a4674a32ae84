// Stand-in for Realm Java 4.x: RealmModel, the marker of model classes.
package io.realm;

public interface RealmModel {
}
