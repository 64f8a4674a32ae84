/*
 * Screen-side contract that `HistoryPresenter` calls to show the topic list, the tags and the
 * filter, to open a topic and to report the empty state. `isInForeground` decides whether
 * empty-state updates are applied right away or deferred.
 */
package tiny.biscuit.assistant2.ui.history

import io.realm.RealmResults
import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic

interface HistoryView : BaseView {

    fun showHistories(historyWords: RealmResults<Topic>)

    fun showSortedHistories(historyWords: RealmResults<Topic>, acronym: Boolean)

    fun showTagFilter(tags: String)

    fun showWordDetail(historyWord: String, previousTagIds: LongArray, selectedHistoryWordPosition: Int)

    fun showTags(tags: List<Tag>)

    fun setEmptyState(empty: Boolean)

    fun isInForeground(): Boolean

    fun refresh()
}
