/*
 * Contract through which SearchPresenter shows result pairs and opens a chosen word.
 */
package tiny.biscuit.assistant2.ui.search

import tiny.biscuit.assistant2.base.BaseView

interface SearchView : BaseView {
    fun showWords(words: List<Pair<String, String>>)

    fun openWord(word: String)
}
