/*
 * Realm-stored topic keyed by name, holding a Realm list of Tags and a count.
 */
package tiny.biscuit.assistant2.model.database

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Topic : RealmObject() {
    @PrimaryKey
    var name: String
    var tags: RealmList<Tag>
        /**
         * The list reference cannot be replaced from outside the class, so callers change its Tags
         * in place.
         */
        private set
    var count: Int = 0
    var createdAt: Date
    var updatedAt: Date

    init {
        name = ""
        tags = RealmList()
        createdAt = Date()
        updatedAt = Date()
    }

    companion object
}
