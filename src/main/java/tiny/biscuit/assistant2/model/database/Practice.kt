/*
 * Realm-stored practice session keyed by a Long id and tied to one Topic.
 */
package tiny.biscuit.assistant2.model.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Practice : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var topic: Topic
    /**
     * createdAt and startedAt stay null until they are assigned, while finishedAt and updatedAt
     * default to construction time.
     */
    var createdAt: Date? = null
    var startedAt: Date? = null
    var finishedAt: Date
    var updatedAt: Date

    init {
        topic = Topic()
        finishedAt = Date()
        updatedAt = Date()
    }

    companion object
}
