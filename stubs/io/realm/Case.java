// Stand-in for Realm Java 4.x: Case, whether string conditions tell upper from lower case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
