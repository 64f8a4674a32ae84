/*
 * Defines the Realm-stored Chinese dictionary row, keyed by chWord, and keeps the table name and
 * field-name strings matching its three properties in the companion object.
 */
package tiny.biscuit.assistant2.model.dictionary

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 中文词典内部类
 */
open class ChWordRecord(): RealmObject() {

    @Suppress("PropertyName")
    @PrimaryKey
    var chWord: String

    @Suppress("PropertyName")
    var pronunciation: String

    @Suppress("PropertyName")
    var explain: String

    /**
     * All three non-null properties start empty, so a record whose chWord is never set is stored
     * under an empty-string key.
     */
    init {
        chWord = ""
        pronunciation = ""
        explain = ""
    }

    companion object {
        /**
         * Table for chinese dictionary
         */
        const val TABLE_NAME = "ChWordDict"

        //entry name
        const val CH_WORD = "chWord"
        const val PRONUNCIATION = "pronunciation"
        const val EXPLAIN = "explain"
    }
}
