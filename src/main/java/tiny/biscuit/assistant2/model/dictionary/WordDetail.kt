/*
 * Holds an English word's pronunciations, explanations, tense, synonym and sentence as a
 * Firebase-mapped object that ignores unknown fields.
 */
package tiny.biscuit.assistant2.model.dictionary

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Keep store word detail
 */

@IgnoreExtraProperties
class WordDetail(
        var word: String,
        var pronunciation: String,
        var ukPronunciation: String,
        var chExplain: String,
        var enExplain: String,
        var tense: String = "",
        var synonym: String = "",
        var sentence: String = ""
) {
    /**
     * Gives Firebase its required no-argument constructor, with every field empty.
     */
    constructor() : this("", "", "", "", "")
}
