/*
 * Handles the tag screen's edits. Each action writes through the tag DAO, logs an analytics event,
 * then reloads all tags in sorted order and passes unmanaged copies to the view's refreshTags.
 * Only loadTags calls showTags, so it has to run first to build the list. Deletion alone runs off
 * the main thread and reports back after a short delay.
 */
package tiny.biscuit.assistant2.ui.tag.edit

import android.content.Context
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.repository.DictionaryRepository

class EditTagsPresenter(context: Context) : BaseRealmPresenter<EditTagsView>(context) {
    lateinit var wordManager: DictionaryRepository
    lateinit var tagManager: TagDao
    lateinit var trackingManager: EventTracker
    init {
        ProjectApplication.appComponent.inject(this)
    }

    // region Presenter function
    fun loadTags() {
        // copyFromRealm turns the results into unmanaged copies, so the view can hold and reorder
        // them apart from the Realm.
        val tags = tagManager.findAllSorted(realmForUI)

        view.showTags(realmForUI.copyFromRealm(tags).toTypedArray())
    }

    private fun reloadTags()
    {
        val tags = tagManager.findAllSorted(realmForUI)

        view.refreshTags(realmForUI.copyFromRealm(tags).toTypedArray())
    }

    fun renameTag(tag: Tag, name: String)
    {
        tagManager.updateName(tag.id, name)

        // Logs the old name, because tag is the copy made before the rename.
        trackingManager.logEventContent("edit_tag", tag.name)
        reloadTags()
    }
    // endregion

    fun deleteTag(tag: Tag, alsoDeleteWords: Boolean) {
        trackingManager.logEventContent("delete_tag", tag.name)

        // An invalid tag skips both the delete and the reload.
        if (tag.isValid) {
            Observable.just(null)
                    .map {
                        // The writes run on an io thread. After the 300 ms delay, hideLoading and
                        // the reload run on the main thread, where the view and realmForUI are
                        // used.
                        if (alsoDeleteWords) {
                            wordManager.deleteWordById(tag.id)
                        }
                        tagManager.deleteById(tag.id)
                    }
                    .delay(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted {
                        view.hideLoading()
                        reloadTags()
                    }
                    .subscribe()
        }

    }

    fun createTag(name: String) {
        tagManager.findByName(name)

        trackingManager.logEventContent("create_tag_from_manager", name)
        reloadTags()
    }

    fun changeTagColor(tag: Tag, color: String) {
        tagManager.updateColor(tag.id, color)
        trackingManager.logEvent("edit_tag_color")
        reloadTags()
    }

    fun sortTags(tags: Array<Tag>) {
        // The id order follows the array order, for example [7, 3, 5] after a drag, and
        // updateOrder receives that sequence.
        val ids = tags.map { it -> it.id }

        tagManager.updateOrder(ids.toTypedArray())
        trackingManager.logEvent("sort_tag")
        reloadTags()
    }
}
