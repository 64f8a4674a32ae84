/*
 * Drives a SharesView from the results of ApiRepository and UserManager requests. Each request
 * runs on the io scheduler and reports back to the view on the Android main thread. For a
 * logged-in user, refresh starts four independent loads. addShare and deleteShare wrap their
 * request in showLoading/hideLoading and reload the share list on success. The init block must
 * fill the injected fields before any method runs.
 */
package tiny.biscuit.assistant2.ui.shares

import android.content.Context
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.sharing.ApiRepository
import tiny.biscuit.assistant2.model.user.User
import tiny.biscuit.assistant2.model.user.UserManager

class SharesPresenter(context: Context) : BaseRealmPresenter<SharesView>(context) {
    /**
     * These lateinit fields are filled by appComponent.inject in the init block; reading one
     * before that throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var sharesManager: ApiRepository
    @Inject lateinit var userManager: UserManager
    @Inject lateinit var prefs: Preferences

    init {
        ProjectApplication.appComponent.inject(this)
    }

    /**
     * Asks userManager on every read, so refresh sees the current login state rather than a cached
     * one.
     */
    val isLoggedIn: Boolean
        get() = userManager.isLogin()

    /**
     * resetView runs first to clear old data. The four loads then run concurrently, and each
     * updates its own part of the view when it finishes, in no fixed order. When logged out, only
     * points and share count are set, both to zero.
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
                .flatMap { user -> if (user == null) Observable.just<User>(null) else sharesManager.addSharedUser(user.uid!!, user.displayName!!) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<User>() {
                    // A non-null user means the share was added, so the list is reloaded to
                    // include it; null is the lookup miss.
                    override fun onNext(user: User?) {
                        if (user != null) {
                            view.showUser(user.uid!!, user.displayName!!)
                            loadShares()
                        } else {
                            view.showUserNotFound()
                        }
                    }

                    override fun onCompleted() = view.hideLoading()

                    override fun onError(throwable: Throwable) {
                        view.hideLoading()
                        view.showError()
                    }
                })
    }

    /**
     * showDeleted is called as soon as clearDownloadedWords returns, with no server request,
     * unlike deleteShare.
     */
    fun removeDownloadedWords(uid: String) {
        clearDownloadedWords(uid)
        view.showDeleted()
    }

    /**
     * Used by both removeDownloadedWords and deleteShare, which pass prefs along with the uid to
     * the repository.
     */
    private fun clearDownloadedWords(uid: String) = sharesManager.removeDownloadedCustomWords(prefs, uid)

    /**
     * The downloaded words are cleared and the list reloaded only in onCompleted. The error path just hides loading
     * and shows an error.
     */
    fun deleteShare(uid: String) {
        view.showLoading()
        sharesManager.deleteUser(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onCompleted() {
                        clearDownloadedWords(uid)
                        loadShares()
                        view.hideLoading()
                    }

                    override fun onError(throwable: Throwable) {
                        view.hideLoading()
                        view.showError()
                    }

                    // The stream is typed Void, so success is signalled only through onCompleted.
                    override fun onNext(t: Void) {}
                })
    }

    /**
     * Public because addShare and deleteShare also call it after a change; prefs goes to the view
     * together with the list.
     */
    fun loadShares() {
        sharesManager.fetchUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<User>>() {
                    override fun onCompleted() {}

                    override fun onNext(users: List<User>) = view.showShares(users, prefs)

                    override fun onError(throwable: Throwable) {}
                })
    }

    private fun loadShareCount() {
        sharesManager.fetchTagCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Int>() {
                    override fun onNext(i: Int) {
                        view.showShareCount(i)
                    }

                    override fun onError(throwable: Throwable) {

                    }

                    override fun onCompleted() {

                    }
                })
    }

    private fun loadPoints() {
        sharesManager.fetchCustomWordsInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Pair<Long, Long>>() {
                    override fun onNext(pair: Pair<Long, Long>?) {
                        // Only the first element of the pair is shown; a null pair shows 0, so
                        // (12, 40) displays 12.
                        view.showPoints(pair?.first ?: 0L)
                    }

                    override fun onError(throwable: Throwable) {}

                    override fun onCompleted() {}
                })
    }

    private fun loadShareCode() {
        userManager.fetchShareCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<String>() {
                    override fun onCompleted() {}

                    // showShareCode returns Unit, which is non-null, so the elvis branch runs only
                    // when s itself is null.
                    override fun onNext(s: String?) = s?.let { view.showShareCode(s) } ?: view.showEmptyShareCode()

                    override fun onError(throwable: Throwable) {}
                })
    }
}
