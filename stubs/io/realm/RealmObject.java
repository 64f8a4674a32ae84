// Stand-in for Realm Java 4.x: RealmObject, base of the model classes. An instance put in the store
// is itself the stored object, so writes to its fields are writes to the store.
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    /** In the store now. */
    boolean managed;
    /** Deleted from the store. */
    boolean deleted;

    public final void deleteFromRealm() {
        Realm.delete(Collections.singletonList(this));
    }

    /** False once deleted; an object never stored stays valid. */
    public final boolean isValid() {
        return !deleted;
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        Realm.watch(null, this, listener);
    }

    public final void removeAllChangeListeners() {
        Realm.unwatch(null, this);
    }
}
