/*
 * Defines the calls the edit-word presenter makes to fill fields, toggle sections and report
 * outcomes.
 */
package tiny.biscuit.assistant2.ui.word.edit

import tiny.biscuit.assistant2.base.BaseView

interface EditWordView : BaseView {
    fun setWordEnabled(isEnable: Boolean)
    fun setWord(word: String)
    fun setDetailVisible(isVisible: Boolean)
    fun setDetail(detail: String)
    fun setExplain(explain: String)
    fun finishWithResult()
    fun showAddSuccess()
    fun showAlreadyAdded()
}
