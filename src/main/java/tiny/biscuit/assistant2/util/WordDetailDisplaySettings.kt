/*
 * Seven flags choosing which word detail sections are displayed, compared by value as a data
 * class.
 */
package tiny.biscuit.assistant2.util

data class WordDetailDisplaySettings(
    val displaySharedCustomWords: Boolean,
    val displayCustomWords: Boolean,
    val displayChExplain: Boolean,
    val displayEnExplain: Boolean,
    val displayTenses: Boolean,
    val displaySynonyms: Boolean,
    val displaySentences: Boolean
)
