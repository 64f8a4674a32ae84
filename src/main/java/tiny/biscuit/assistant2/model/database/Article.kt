/*
 * Realm-stored news article keyed by a Long id and linked to its NewsSource. Every text field
 * starts empty, and all three dates are set to construction time.
 */
package tiny.biscuit.assistant2.model.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Article : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var source: NewsSource
    var title: String
    var link: String
    var summary: String
    var author: String
    var imageUrl: String
    var content: String
    var isRead: Boolean = false
    var createdAt: Date
        /**
         * Only code in this class can reassign createdAt, so outside code cannot change the
         * construction timestamp.
         */
        private set
    var updatedAt: Date
    var syncedAt: Date

    init {
        source = NewsSource()
        title = ""
        link = ""
        summary = ""
        author = ""
        imageUrl = ""
        content = ""
        createdAt = Date()
        updatedAt = Date()
        syncedAt = Date()
    }

    companion object
}
