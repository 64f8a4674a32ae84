/*
 * Callbacks the share presenter uses to push tags, counts, upload times and the OK result.
 */
package tiny.biscuit.assistant2.ui.shares.manager

import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.Tag

interface ShareDataView: BaseView {
    fun showTags(tags: List<Tag>)
    fun setResultOk()
    fun showCountAndTime(count: Long, time: Long)
    fun showCount(count: Long)
}
