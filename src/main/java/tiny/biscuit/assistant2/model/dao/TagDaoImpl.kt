/*
 * Stores tags in Realm, using the default instance for every method except findAllSorted. Each
 * write opens that instance, changes data inside one transaction and closes it through use.
 * Lookups by id do nothing when no tag matches. findAllDetached and findByName return unmanaged
 * copies that stay readable after the instance closes. findAllSorted instead returns live results
 * bound to the caller's realm. prefs is used only to build new tag ids.
 */
package tiny.biscuit.assistant2.model.dao

import io.realm.Realm
import io.realm.RealmResults
import tiny.biscuit.assistant2.model.database.AutoIncrement
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.settings.Preferences

internal class TagDaoImpl(private val prefs: Preferences) : TagDao {

    /**
     * Results are live and ordered ascending by position, so they reflect later writes but become
     * unusable once the caller closes realm.
     */
    override fun findAllSorted(realm: Realm): RealmResults<Tag> {
        return realm.where(Tag::class.java)
            .findAllSorted("position")
    }

    override fun findAllDetached(): List<Tag> {
        Realm.getDefaultInstance().use {
            // No sort is applied here, unlike findAllSorted, so the list order is whatever Realm
            // yields.
            return it.copyFromRealm(it.where(Tag::class.java).findAll())
        }
    }

    // Returns the tag with the given name, creating and storing it when missing
    override fun findByName(name: String): Tag {
        // Set by whichever branch runs inside the transaction; reading it unassigned would throw,
        // but each path assigns it.
        lateinit var newTag: Tag
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                realm.where(Tag::class.java).equalTo("name", name).findFirst()
                    ?.also { tag -> newTag = realm.copyFromRealm(tag) }
                    ?: {
                        val tag = Tag()
                        tag.id = AutoIncrement.nextTagId(realm, prefs)
                        tag.name = name
                        val number = realm.where(Tag::class.java).max("position")
                        // Example: if the max order is 5, the new tag gets 6. With no tags, max is
                        // null and the position is 1.
                        tag.position = if (number != null) number.toInt() + 1 else 1
                        // it is the transaction's Realm, the same database as realm, so the insert
                        // is part of the same write.
                        it.copyToRealmOrUpdate(tag)
                        // Here newTag is the unmanaged instance; the found branch copies its tag
                        // out, so either stays usable after use closes the instance.
                        newTag = tag
                    }.invoke()
            }
        }
        return newTag
    }

    /**
     * Each tag's position is its index in tagIds, starting at 0: with [7, 3], tag 7 gets 0 and tag
     * 3 gets 1. A missing id still uses up an index, and a repeated id keeps its last index.
     */
    override fun updateOrder(tagIds: Array<Long>) {
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                var position = 0
                tagIds.forEach { id ->
                    realm.where(Tag::class.java)
                        .equalTo("id", id)
                        .findFirst()?.apply {
                            this.position = position
                            realm.copyToRealmOrUpdate(this)
                        }
                    position += 1
                }
            }
        }
    }

    /**
     * Deleting an absent id is a no-op inside an otherwise empty transaction.
     */
    override fun deleteById(id: Long) {
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                val tag = realm.where(Tag::class.java).equalTo("id", id).findFirst()
                tag?.deleteFromRealm()
            }
        }
    }

    /**
     * Names are not checked against other tags, and findByName matches by exact name afterwards.
     */
    override fun updateName(id: Long, name: String) {
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                realm.where(Tag::class.java).equalTo("id", id).findFirst()?.apply {
                    this.name = name
                    realm.copyToRealmOrUpdate(this)
                }
            }
        }
    }

    override fun updateColor(id: Long, color: String) {
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                realm.where(Tag::class.java).equalTo("id", id).findFirst()?.apply {
                    this.color = color
                    realm.copyToRealmOrUpdate(this)
                }
            }
        }
    }
}
