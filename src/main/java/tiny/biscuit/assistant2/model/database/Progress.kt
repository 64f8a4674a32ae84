/*
 * Realm-stored progress record keyed by name. It holds a timestamp and correct and total counts,
 * all of which start at zero.
 */
package tiny.biscuit.assistant2.model.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Progress : RealmObject() {
    @PrimaryKey
    var name: String
    var timestamp: Long = 0
    var correctCount: Int = 0
    var totalCount: Int = 0

    init {
        name = ""
    }

    companion object
}
