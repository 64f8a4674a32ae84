package tiny.biscuit.assistant2.ui.shares

import android.content.Context
import e.k
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.sharing.ApiRepository
import tiny.biscuit.assistant2.model.user.User
import tiny.biscuit.assistant2.model.user.UserManager

/**
 * Presenter for the shares screen. Its work depends on login state; when logged out, only zero
 * values are shown.
 */
class SharesPresenter(context: Context) : BaseRealmPresenter<SharesView>(context) {
    @Inject lateinit var sharesManager: ApiRepository
    @Inject lateinit var userManager: UserManager
    @Inject lateinit var prefs: Preferences

    /**
     * Injection runs at construction, so the lateinit fields are set before any method reads them.
     * Reading one before this throws UninitializedPropertyAccessException.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    val isLoggedIn: Boolean
        get() = userManager.isLogin

    /**
     * resetView runs first so a refresh never shows old values. The four loads start independently
     * and may finish in any order.
     */
    fun refresh() {
        view.resetView()
        if (isLoggedIn) {
            loadShareCode()
            loadPoints()
            loadShareCount()
            loadShares()
        } else {
            view.showPoints(0)
            view.showShareCount(0)
        }
    }

    fun addShare(code: String) {
        view.showLoading()
        // look up the user behind the code; emit null when there is none
        sharesManager.fetchUser(code)
                .b { user -> if (user == null) e.e_2.b(null) else sharesManager.login(user.uid!!, user.displayName!!) }
                .b(e.g.a_2.c())
                .a(e.a.b.a_2.a())
                .b(object : k<User>() {
                    override fun a(user: User?) {
                        // The uid and displayName !! assertions throw if the returned user lacks
                        // either one.
                        if (user != null) {
                            view.showUser(user.uid!!, user.displayName!!)
                            loadShares()
                        } else {
                            view.showUserNotFound()
                        }
                    }

                    override fun az_() = view.hideLoading()

                    override fun a(throwable: Throwable) {
                        view.hideLoading()
                        view.showError()
                    }
                })
    }

    fun selectShare(uid: String) {
        saveShareCode(uid)
        view.showDeleted()
    }

    private fun saveShareCode(uid: String) = sharesManager.applyPreferences(prefs, uid)

    /**
     * The share code is saved and the list reloaded only in az_. The error path just hides loading
     * and shows an error.
     */
    fun deleteShare(uid: String) {
        view.showLoading()
        sharesManager.deleteUser(uid)
                .b(e.g.a_2.c())
                .a(e.a.b.a_2.a())
                .b(object : k<Void>() {
                    override fun az_() {
                        saveShareCode(uid)
                        loadShares()
                        view.hideLoading()
                    }

                    override fun a(throwable: Throwable) {
                        view.hideLoading()
                        view.showError()
                    }

                    override fun a(t: Void) {}
                })
    }

    /**
     * Public so addShare can reuse it after a match. Errors are ignored, so the list keeps
     * whatever it last showed.
     */
    fun loadShares() {
        sharesManager.fetchUsers()
                .b(e.g.a_2.c())
                .a(e.a.b.a_2.a())
                .b(object : k<List<User>>() {
                    override fun az_() {}

                    override fun a(users: List<User>) = view.showShares(users, prefs)

                    override fun a(throwable: Throwable) {}
                })
    }

    /**
     * Errors are ignored, so the count keeps the value set by resetView or an earlier load.
     */
    private fun loadShareCount() {
        sharesManager.fetchTagCount()
                .b(e.g.a_2.c())
                .a(e.a.b.a_2.a())
                .b(object : k<Int>() {
                    override fun a(i: Int) {
                        view.showShareCount(i)
                    }

                    override fun a(throwable: Throwable) {

                    }

                    override fun az_() {

                    }
                })
    }

    private fun loadPoints() {
        sharesManager.fetchCustomWordsInfo()
                .b(e.g.a_2.c())
                .a(e.a.b.a_2.a())
                .b(object : k<Pair<Long, Long>>() {
                    override fun a(pair: Pair<Long, Long>?) {
                        // A null pair shows 0 points, the same value used when logged out.
                        view.showPoints(pair?.a() ?: 0)
                    }

                    override fun a(throwable: Throwable) {}

                    override fun az_() {}
                })
    }

    private fun loadShareCode() {
        userManager.fetchShareCode()
                .b(e.g.a_2.c())
                .a(e.a.b.a_2.a())
                .b(object : k<String>() {
                    override fun az_() {}

                    // A null code shows the empty-code state instead of an empty string.
                    override fun a(s: String?) = s?.let { view.showShareCode(s) } ?: view.showEmptyShareCode()

                    override fun a(throwable: Throwable) {}
                })
    }
}
