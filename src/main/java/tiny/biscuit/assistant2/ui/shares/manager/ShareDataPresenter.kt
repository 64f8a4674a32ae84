/*
 * Presenter that reads and changes the user's shared data through the injected ApiRepository and
 * reads the local count from DictionaryRepository. Each change shows loading, runs its RxJava call
 * on the io scheduler, and handles the result on the main thread. On success it hides loading,
 * sets the OK result and reloads. Tag changes reload both the tags and the count info, while word
 * changes reload only the count info. Errors during a change are shown, but errors during a load
 * are ignored and leave the screen as it was.
 */
package tiny.biscuit.assistant2.ui.shares.manager

import android.content.Context
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.sharing.ApiRepository
import javax.inject.Inject

class ShareDataPresenter(context: Context) : BaseRealmPresenter<ShareDataView>(context) {

    init {
        // Injection fills the lateinit fields below; calling any method before it would throw
        // UninitializedPropertyAccessException.
        ProjectApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var sharesManager: ApiRepository

    @Inject
    lateinit var wordManager: DictionaryRepository

    fun loadAll() {
        // The two loads are separate subscriptions, so their results can reach the view in either
        // order.
        loadTags()
        loadCountInfo()
    }

    fun uploadTag(tag: Tag) {
        view.showLoading()
        sharesManager.saveTag(tag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.showError()
                    }

                    // The Void stream carries no values; only completion or error is handled.
                    override fun onNext(v: Void) {}

                    override fun onCompleted() {
                        view.setResultOk()
                        view.hideLoading()
                        // Reloads both the tags, to show the new upload time and buttons, and the
                        // count info.
                        loadAll()
                    }

                })
    }

    /**
     * cloudId is the tag's remark, taken from the activity's delete dialog.
     */
    fun deleteSharedTag(cloudId: String) {
        view.showLoading()
        sharesManager.deleteTag(cloudId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.showError()
                    }

                    override fun onNext(v: Void) {}

                    override fun onCompleted() {
                        view.setResultOk()
                        view.hideLoading()
                        loadAll()
                    }

                })
    }

    fun uploadWords() {
        view.showLoading()
        sharesManager.uploadCustomWords().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.showError()
                    }

                    override fun onNext(v: Void) {}

                    override fun onCompleted() {
                        view.hideLoading()
                        // Only the count and time are refreshed; the tag list stays as it was.
                        loadCountInfo()
                        view.setResultOk()
                    }

                })
    }

    fun deleteShares() {
        view.showLoading()
        sharesManager.deleteUploadedCustomWords().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Void>() {
                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        view.showError()
                    }

                    override fun onNext(v: Void) {}

                    override fun onCompleted() {
                        view.hideLoading()
                        loadCountInfo()
                        view.setResultOk()
                    }

                })
    }

    private fun loadTags() {
        // Errors are ignored here: no error is shown, and the previous list stays on screen.
        sharesManager.fetchTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<Tag>>() {
                    override fun onError(e: Throwable) {}

                    override fun onNext(tags: List<Tag>) {
                        // Each emitted list rebuilds the adapter in the activity.
                        view.showTags(tags)
                    }

                    override fun onCompleted() {}
                })
    }

    private fun loadCountInfo() {

        // pairs the local custom word count with the last upload time, if there is one
        sharesManager.fetchCustomWordsInfo()
                .map {
                    // The local count is read again for every emission of the fetched info, for
                    // example 12 custom words give 12L.
                    val count = wordManager.getCustomWords().size.toLong()
                    // Only the second value of the fetched pair, the upload time, is kept; a null
                    // result means nothing has been uploaded, so the time becomes null.
                    if (it != null) {
                        count to it.second
                    } else {
                        count to null
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Pair<Long, Long?>>() {
                    override fun onError(e: Throwable) {}

                    override fun onNext(info: Pair<Long, Long?>) {
                        val (count, time) = info
                        // For example, (12, null) calls showCount(12), while (12, t) calls
                        // showCountAndTime(12, t) and shows the delete button.
                        if (time != null) {
                            view.showCountAndTime(count, time)
                        } else {
                            view.showCount(count)
                        }
                    }

                    override fun onCompleted() {}

                })
    }

}
