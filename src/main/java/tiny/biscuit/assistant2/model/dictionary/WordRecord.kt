package tiny.biscuit.assistant2.model.dictionary

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

/**
 * Internal realm wrapper for word
 */

open class WordRecord() : RealmObject() {
    /**
     * Word
     */
    @Suppress("PropertyName")
    @PrimaryKey
    var word: String

    /**
     * Pronunciation
     */
    @Suppress("PropertyName")
    var pronunciation: String

    /**
     * British pronunciation
     */
    @Suppress("PropertyName")
    var ukPronunciation: String? = null

    /**
     * Chinese explaination
     */
    @Suppress("PropertyName")
    var chExplain: String

    /**
     * English explanation
     */
    @Suppress("PropertyName")
    var enExplain: String

    /**
     * Sentence of this word
     */
    @Suppress("PropertyName")
    var sentence: String

    /**
     * Tense of this word, eg: ed、ing...
     */
    @Suppress("PropertyName")
    var tense: String? = null

    /**
     * Synonym of this word
     */
    @Suppress("PropertyName")
    var synonym: String? = null

    /**
     * Length of this word
     */
    @Suppress("PropertyName")
    var wordLength: Int

    /**
     * Ignored fields are not stored by Realm, so details, sharedDetails and isCh never survive a
     * save and reload.
     */
    @Ignore
    open var details: String = ""

    @Ignore
    open var sharedDetails: String = ""

    @Ignore
    open var isCh: Boolean = false

    /**
     * word must be assigned before wordLength reads it below. ukPronunciation starts as an empty
     * string, while tense and synonym stay null.
     */
    init {
        word = ""
        pronunciation = ""
        ukPronunciation = ""
        chExplain = ""
        enExplain = ""
        sentence = ""
        // word is still empty here, so this is always 0. Setting word never updates it, so callers
        // must set wordLength.
        wordLength = word.length
    }

    /**
     * Each constant equals a property name above, WORD_LENGTH included, so rename a property and
     * its constant together.
     */
    companion object {
        /**
         * Table quick name
         */
        const val TABLE_NAME = "WordDict"

        //fields' name
        const val WORD = "word"
        const val PRONUNCIATION = "pronunciation"
        const val UK_PRONUNCIATION = "ukPronunciation"
        const val CH_EXPLAIN = "chExplain"
        const val EN_EXPLAIN = "enExplain"
        const val TENSE = "tense"
        const val SYNONYM = "synonym"
        const val SENTENCE = "sentence"
        const val WORD_LENGTH = "wordLength"
    }
}
