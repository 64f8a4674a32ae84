// Stand-in for Realm Java 4.x: RealmChangeListener, told after a commit that changed the store.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
