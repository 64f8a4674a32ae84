/*
 * Realm-stored tag keyed by a Long id, with a name, a hex color that defaults to #EF5350, a list
 * position and optional extra fields.
 */
package tiny.biscuit.assistant2.model.database

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Tag : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var name: String
    var color: String
    var position: Int = 0
    var description: String? = null
    /**
     * These times are nullable Long numbers, unlike the Date fields of the other models.
     */
    var lastUsedAt: Long? = null
    var updatedAt: Long? = null
    var remark: String? = null

    init {
        name = ""
        color = "#EF5350"
    }

    companion object
}
