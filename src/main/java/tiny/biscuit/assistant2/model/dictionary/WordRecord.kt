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
    private var word: String

    /**
     * Pronunciation
     */
    @Suppress("PropertyName")
    private var pronunciation: String

    /**
     * British pronunciation
     */
    @Suppress("PropertyName")
    private var ukPronunciation: String? = null

    /**
     * Chinese explaination
     */
    @Suppress("PropertyName")
    private var chExplain: String

    /**
     * English explanation
     */
    @Suppress("PropertyName")
    private var enExplain: String

    /**
     * Sentence of this word
     */
    @Suppress("PropertyName")
    private var sentence: String

    /**
     * Tense of this word, eg: ed、ing...
     */
    @Suppress("PropertyName")
    private var tense: String? = null

    /**
     * Synonym of this word
     */
    @Suppress("PropertyName")
    private var synonym: String? = null

    /**
     * Length of this word
     */
    @Suppress("PropertyName")
    private var wordLength: Int

    /**
     * Ignored fields are not stored by Realm, so details, sharedDetails and isCh never survive a
     * save and reload.
     */
    @Ignore
    open var details: String

    @Ignore
    open var sharedDetails: String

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
        // word is still empty here, so this is always 0. setWord never updates it, so callers must
        // set the length with setWordLength.
        wordLength = getWord().length
        details = ""
        sharedDetails = ""
    }

    open fun setWord(word: String) {
        this.word = word
    }

    open fun setPronunciation(pronunciation: String) {
        this.pronunciation = pronunciation
    }

    /**
     * Accepts null, unlike the empty string the initializer sets.
     */
    open fun setUkPronunciation(ukPronunciation: String?) {
        this.ukPronunciation = ukPronunciation
    }

    open fun setChExplain(chExplain: String) {
        this.chExplain = chExplain
    }

    open fun setEnExplain(enExplain: String) {
        this.enExplain = enExplain
    }

    open fun setSentence(sentence: String) {
        this.sentence = sentence
    }

    open fun setTense(tense: String?) {
        this.tense = tense
    }

    open fun setSynonym(synonym: String?) {
        this.synonym = synonym
    }

    open fun setWordLength(wordLength: Int) {
        this.wordLength = wordLength
    }

    open fun getWord(): String {
        return word
    }

    open fun getPronunciation(): String {
        return pronunciation
    }

    open fun getUkPronunciation(): String? {
        return ukPronunciation
    }

    open fun getChExplain(): String {
        return chExplain
    }

    open fun getEnExplain(): String {
        return enExplain
    }

    open fun getSentence(): String {
        return sentence
    }

    open fun getTense(): String? {
        return tense
    }

    open fun getSynonym(): String? {
        return synonym
    }

    open fun getWordLength(): Int {
        return wordLength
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
