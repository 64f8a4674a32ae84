/*
 * Lets the presenter hand the loaded custom words to its screen.
 */
package tiny.biscuit.assistant2.ui.word.customList

import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.Notice

interface WordListView : BaseView {

    fun showWords(words: List<Notice>)

}
