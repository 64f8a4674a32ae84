/*
 * Callbacks the presenter uses to drive the shares details screen. The Activity implements them on
 * the main thread.
 */
package tiny.biscuit.assistant2.ui.shares.details

import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.Tag

interface SharesDetailsView : BaseView {
    fun showCustomWordsCount(count: Long)

    fun showTags(tags: List<Tag>)

    fun showDownloadSuccess()

    fun showImportSuccess()

    fun setResultOk()

    fun showWordsDialog(name: String, words: List<String>)

    fun showDownloadState(downloaded: Boolean)

}
