/*
 * Callbacks that SharesPresenter invokes on the main thread to show the share code or its absence,
 * a looked-up user, the share list, share count and points.
 */
package tiny.biscuit.assistant2.ui.shares

import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.user.User

interface SharesView : BaseView {

    fun showShareCode(shareCode: String)

    fun showEmptyShareCode()

    fun showUser(userId: String, username: String)

    fun showUserNotFound()

    fun showDeleted()

    fun showShares(users: List<User>, prefs: Preferences)

    fun resetView()

    fun showShareCount(shareCount: Int)

    fun showPoints(points: Long)
}
