/*
 * Realm-stored notice whose primary key is its title, so two notices with the same title cannot
 * exist as separate rows. Its fields start empty, and both dates are set to construction time.
 */
package tiny.biscuit.assistant2.model.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Notice : RealmObject() {
    @PrimaryKey
    var title: String
    var summary: String
    var link: String
    var createdAt: Date
    var updatedAt: Date

    init {
        title = ""
        summary = ""
        link = ""
        createdAt = Date()
        updatedAt = Date()
    }

    companion object
}
