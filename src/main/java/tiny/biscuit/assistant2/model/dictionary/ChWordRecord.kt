package tiny.biscuit.assistant2.model.dictionary

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 中文词典内部类
 */
open class ChWordRecord(): RealmObject() {

    @Suppress("PropertyName")
    @PrimaryKey
    private var chWord: String

    @Suppress("PropertyName")
    private var pronunciation: String

    @Suppress("PropertyName")
    private var explain: String

    /**
     * The fields have no initializers, so every new record starts with all three strings empty,
     * never null.
     */
    init {
        chWord = ""
        pronunciation = ""
        explain = ""
    }

    open fun setChWord(chWord: String) {
        this.chWord = chWord
    }

    open fun setPronunciation(pronunciation: String) {
        this.pronunciation = pronunciation
    }

    open fun setExplain(explain: String) {
        this.explain = explain
    }

    open fun getChWord(): String {
        return chWord
    }

    open fun getPronunciation(): String {
        return pronunciation
    }

    open fun getExplain(): String {
        return explain
    }

    /**
     * Each constant equals a property name above, so rename a property and its constant together.
     */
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
