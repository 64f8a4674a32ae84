// Stand-in for Realm Java 4.x: RealmResults, the live result of a query, worked out again whenever
// the store has changed since it was last read.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final Class<E> clazz;
    /** The results a query of where() filters, in their order; null for the whole class. */
    private final RealmResults<E> source;
    private final Predicate<Object> filter;
    private final Comparator<Object> order;
    private List<E> rows;
    private long version;

    RealmResults(Realm realm, Class<E> clazz, RealmResults<E> source, Predicate<Object> filter, Comparator<Object> order) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        this.filter = filter;
        this.order = order;
    }

    @SuppressWarnings("unchecked")
    synchronized List<E> rows() {
        realm.checkOpen();
        long now = Realm.version;
        if (rows == null || version != now) {
            List<E> all = source != null ? source.rows() : (List<E>) Realm.rows(clazz);
            List<E> found = new ArrayList<>();
            for (E row : all) {
                if (filter.test(row)) {
                    found.add(row);
                }
            }
            if (order != null) {
                found.sort(order);
            }
            rows = found;
            version = now;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        E row = rows().get(index);
        Realm.touch(row);
        return row;
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Walks the rows as they are now; deleting them on the way is safe. */
    @Override
    public Iterator<E> iterator() {
        return snapshot().iterator();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        List<E> part = new ArrayList<>(rows().subList(fromIndex, toIndex));
        part.forEach(Realm::touch);
        return part;
    }

    private List<E> snapshot() {
        List<E> all = new ArrayList<>(rows());
        all.forEach(Realm::touch);
        return all;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, this);
    }

    public boolean deleteAllFromRealm() {
        List<E> all = snapshot();
        Realm.delete(all);
        return !all.isEmpty();
    }

    /** False once the Realm it came from is closed. */
    public boolean isValid() {
        return !realm.closed;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.watch(realm, this, listener);
    }
}
