/*
 * Calls the presenter makes to show tag lists and to report a completed save.
 */
package tiny.biscuit.assistant2.ui.tag.add

import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.Tag

interface AddTagView : BaseView {
    fun showTags(tags: MutableList<Tag>, selectedTags: MutableList<Tag>)

    fun onSaveSuccess()
}
