/*
 * Marks an empty class with the Realm module annotation, passing it no arguments.
 */
package tiny.biscuit.assistant2.realm;

import io.realm.annotations.RealmModule;

@RealmModule
public class MainModule {
}
