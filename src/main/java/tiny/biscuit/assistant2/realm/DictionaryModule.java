/*
 * Declares an empty Realm module class that lists no model classes itself.
 */
package tiny.biscuit.assistant2.realm;

import io.realm.annotations.RealmModule;

@RealmModule
public class DictionaryModule {

}
