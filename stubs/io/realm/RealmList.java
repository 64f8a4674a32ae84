// Stand-in for Realm Java 4.x: RealmList, a model's list of linked objects. Two objects of a class
// with a primary key count as the same element when their keys are equal.
package io.realm;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {
    /** The list of a stored object: an object added to it is put in the store too. */
    boolean managed;

    @SuppressWarnings("unchecked")
    @Override
    public boolean add(E object) {
        if (managed) {
            Realm.checkWrite();
            object = (E) Realm.put(object, true, new IdentityHashMap<>());
        }
        return super.add(object);
    }

    @Override
    public boolean contains(Object object) {
        return indexOf(object) >= 0;
    }

    @Override
    public int indexOf(Object object) {
        for (int i = 0; i < size(); i++) {
            if (Realm.same(get(i), object)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean remove(Object object) {
        int i = indexOf(object);
        if (i < 0) {
            return false;
        }
        remove(i);
        return true;
    }

    void replace(List<? extends E> items) {
        super.clear();
        super.addAll(items);
    }
}
