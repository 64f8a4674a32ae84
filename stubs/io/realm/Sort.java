// Stand-in for Realm Java 4.x: Sort, the direction of findAllSorted.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
