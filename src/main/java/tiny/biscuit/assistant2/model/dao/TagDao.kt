/*
 * Declares tag storage operations by id, name and position; only findAllSorted takes a caller's
 * Realm, whose instance must stay open while its live results are read.
 */
package tiny.biscuit.assistant2.model.dao

import io.realm.Realm
import io.realm.RealmResults
import tiny.biscuit.assistant2.model.database.Tag

interface TagDao {

    companion object

    fun findAllSorted(realm: Realm): RealmResults<Tag>

    fun findAllDetached(): List<Tag>

    fun findByName(name: String): Tag

    fun updateOrder(tagIds: Array<Long>)

    fun deleteById(id: Long)

    fun updateName(id: Long, name: String)

    fun updateColor(id: Long, color: String)
}
