/*
 * Loads and acts on one shared account's data through ApiRepository and reports back to
 * SharesDetailsView. loadShare must be called first, because it stores the uid that downloadShare
 * and removeCustomWords read later. Download, count and tag loading run on the io scheduler. Every
 * result is observed on the main thread before the view is touched. After the count loads, after a
 * download and after a removal, updateSharedState reads Preferences to refresh the downloaded
 * icons.
 */
package tiny.biscuit.assistant2.ui.shares.details

import android.content.Context

import javax.inject.Inject

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.sharing.ApiRepository

class SharesDetailsPresenter(context: Context) : BaseRealmPresenter<SharesDetailsView>(context) {

    /**
     * Injection runs here, before the fields below. Those lateinit fields have no initializers, so
     * the injected values are not reset afterward.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var sharesManager: ApiRepository

    @Inject
    lateinit var prefs: Preferences

    lateinit var uid: String

    /**
     * Stores the uid first and then starts two independent loads. Their callbacks can arrive in
     * either order.
     */
    fun loadShare(uid: String) {
        this.uid = uid
        loadCustomWordsCount(uid)
        loadTags(uid)
    }

    /**
     * The stream only signals completion. The success path records the uid, refreshes the icons,
     * hides loading, shows the toast and marks the result OK. An error only hides loading and
     * shows the error.
     */
    fun downloadShare() {
        view.showLoading()
        sharesManager.downloadCustomWords(uid, prefs)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Void>() {
                override fun onCompleted() {
                    saveDownloadedShare(uid)
                    updateSharedState()
                    view.hideLoading()
                    view.showDownloadSuccess()
                    view.setResultOk()
                }

                override fun onError(e: Throwable?) {
                    view.hideLoading()
                    view.showError()
                }

                // A Void stream carries no values, so nothing is done per item.
                override fun onNext(aVoid: Void?) {
                }
            })
    }

    fun previewTag(tag: Tag) {
        view.showLoading()
        // The !! throws before loading is hidden if either field is null. Without subscribeOn, the
        // fetch runs on whichever thread the repository's Observable uses.
        sharesManager.fetchWordList(tag.description!!,tag.remark!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<List<String>>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                    view.hideLoading()
                    view.showError()
                }

                // The dialog opens when the list arrives. onCompleted does nothing, so a stream
                // that ends without emitting leaves the loading state shown.
                override fun onNext(words: List<String>) {
                    view.hideLoading()
                    view.showWordsDialog(tag.name, words)
                }
            })
    }

    fun importTag(tag: Tag, merge: Boolean) {
        view.showLoading()
        // The merge flag comes from the dialog checkbox. Errors are logged through Timber before
        // being shown.
        sharesManager.importSharedTag(tag.name,tag.description!!,tag.remark!!,merge)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Void>() {
                override fun onCompleted() {
                    view.hideLoading()
                    view.showImportSuccess()
                }

                override fun onError(e: Throwable?) {
                    Timber.e(e)
                    view.hideLoading()
                    view.showError()
                }

                override fun onNext(aVoid: Void?) {
                }
            })
    }

    /**
     * Called directly, with no subscription, after which the icons and the result are updated at
     * once.
     */
    fun removeCustomWords() {
        sharesManager.removeDownloadedCustomWords(prefs,uid)
        updateSharedState()
        view.setResultOk()
    }

    private fun loadCustomWordsCount(uid: String) {
        sharesManager.fetchCustomWordsInfo(uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Pair<Long, Long>>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable?) {
                }

                override fun onNext(t: Pair<Long, Long>?) {
                    // Only the first value of the pair is used: a pair of (12, 3) shows 12, and a
                    // null pair shows 0.
                    val count = t?.first ?: 0L

                    view.showCustomWordsCount(count)
                    updateSharedState()
                }
            })
    }

    private fun loadTags(uid: String) { sharesManager.fetchSharedTags(uid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Subscriber<List<Tag>>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
            }

            override fun onNext(tags: List<Tag>) {
                view.showTags(tags)
            }
        })
}

    // A stored "shares_<uid>" preference marks this user's custom words as downloaded
    private fun updateSharedState() {
        val sharedKey = "shares_$uid"
        val isShared = prefs.contains(sharedKey)
        view.showDownloadState(isShared)
    }

    /**
     * The stored set is copied into a mutable set before adding. Since it is a set, adding a uid
     * already present leaves it unchanged.
     */
    private fun saveDownloadedShare(shareUid: String) {
        val set = prefs.getStringSet(
                "shares_custom_words_list"
        ).toMutableSet()
        set.add(shareUid)
        prefs.putStringSet("shares_custom_words_list",set)
    }


}
