/*
 * Callbacks the presenter uses first to build the tag list, then to replace its contents.
 */
package tiny.biscuit.assistant2.ui.tag.edit

import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.Tag

interface EditTagsView : BaseView {
    fun showTags(tags: Array<Tag>)
    fun refreshTags(tags: Array<Tag>)
}
