// Stand-in for Realm Java 4.x: OrderedRealmCollection, the list view of query results.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
