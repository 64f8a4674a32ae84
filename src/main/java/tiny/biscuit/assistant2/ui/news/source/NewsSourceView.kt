/*
 * This contract lets the source picker's presenter deliver data, report a finished save and toggle
 * the loading state on the activity.
 */
package tiny.biscuit.assistant2.ui.news.source

import io.realm.RealmResults
import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.NewsSource

interface NewsSourceView : BaseView {
    fun showSources(selectedList: MutableList<String>, sources: RealmResults<NewsSource>)
    fun onSourcesSaved()
    fun showLoading(show: Boolean)
}
