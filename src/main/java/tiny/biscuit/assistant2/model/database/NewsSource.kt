/*
 * Realm-stored news source keyed by a Long id, and the type that Article links to. Its text fields
 * start empty, and both dates are set to construction time.
 */
package tiny.biscuit.assistant2.model.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class NewsSource : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var name: String
    var url: String
    var description: String
    var category: String
    var iconUrl: String
    var createdAt: Date
        /**
         * Only this class can reassign createdAt.
         */
        private set
    var updatedAt: Date

    init {
        name = ""
        url = ""
        description = ""
        category = ""
        iconUrl = ""
        createdAt = Date()
        updatedAt = Date()
    }

    companion object
}
