/*
 * Drives the history screen: it loads the sorted topic query, keeps the tag filter and the empty
 * state in sync with Realm changes, and sends edits to the repository. `loadWords` must run before
 * any filtering, because `applyTagFilter` reads `historyWords`. `loadTags` must run before
 * `setSelectedTags`, because selection matches against the loaded `tags`. The sort key lives in
 * preferences under "history_word_sort_by", and the selected tags are re-applied on every reload.
 * When the view is in the background, a change to the results only sets `pendingRefresh`, and
 * `updateEmptyState` applies it later.
 */
package tiny.biscuit.assistant2.ui.history

import android.content.Context
import io.realm.RealmChangeListener
import io.realm.RealmResults
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.repository.DictionaryRepository

class HistoryPresenter(context: Context) : BaseRealmPresenter<HistoryView>(context) {

    @Inject lateinit var wordManager: DictionaryRepository
    @Inject lateinit var tagManager: TagDao
    @Inject lateinit var trackingManager: EventTracker
    @Inject lateinit var pref: Preferences
    @Inject lateinit var adsManager: AdsManager

    private lateinit var historyWords: RealmResults<Topic>
    private var tags: RealmResults<Tag>? = null
    private var pendingRefresh = false
    private val selectedTags: MutableList<Tag> = mutableListOf()

    init {
        // Fills the `@Inject` fields; none of them may be touched before this runs.
        ProjectApplication.appComponent.inject(this)
    }

    fun loadWords() {
        realmForUI.let { realm ->
            historyWords = wordManager.queryWordsSorted(
                    realm, pref.getString("history_word_sort_by", "sort_by_look_up_time")).apply {
                // In the foreground the empty state updates at once. Otherwise the change is only
                // flagged for updateEmptyState to apply later.
                addChangeListener(object : RealmChangeListener<RealmResults<Topic>> {
                    override fun onChange(t: RealmResults<Topic>) {
                        if (view.isInForeground()) {
                            pendingRefresh = false
                            view.setEmptyState(t.isEmpty())
                        } else {
                            pendingRefresh = true
                        }
                    }

                })
            }

            // The acronym flag is true only when the stored sort key is "sort_by_acronym".
            view.showSortedHistories(historyWords, pref.getString("history_word_sort_by",
                "sort_by_look_up_time") == "sort_by_acronym")

            // After a reload, for example on a sort change, this keeps the current tag filter on
            // the new results.
            if (selectedTags.isNotEmpty()) {
                applyTagFilter()
            }
        }
    }

    fun deleteWord(word: String) {
        wordManager.deleteWord(word)
    }

    fun loadTags() {
        // The tag query and its listener are set up only once; later calls just redisplay the
        // selection.
        if (tags == null) {
            tags = tagManager.findAllSorted(realmForUI).apply {
                this?.addChangeListener(object : RealmChangeListener<RealmResults<Tag>> {
                    override fun onChange(t: RealmResults<Tag>) {
                        var changed = false
                        // Iterates over a copy so deleted (no longer valid) tags can be removed
                        // from the live list. If any are removed, the whole selection is cleared
                        // and the filter is re-applied.
                        selectedTags.toList().forEach {
                            if (!it.isValid) {
                                selectedTags.remove(it)

                                changed = true
                            }
                        }

                        if (changed) {
                            setSelectedTags(listOf<Tag>())
                        }
                    }
                })
            }
        }

        view.showTags(selectedTags)
    }

    fun setSelectedTags(selectedTags: List<Tag>) {
        this.selectedTags.clear()
        // Each incoming tag is swapped for the managed instance in `tags` that has the same id.
        // Tags not found there, or all of them if `tags` is still null, are dropped.
        selectedTags.forEach { tag ->
            tags?.firstOrNull { it.id == tag.id }?.let {
                this.selectedTags.add(it)
            }
        }

        applyTagFilter()
    }

    private fun applyTagFilter() {
        var query = historyWords.where()
        // The selected tags are OR-ed together: tags A and B give `tags.id == A OR tags.id == B`.
        // With no selected tags, the query matches the full history.
        selectedTags.forEach { tag ->
            query.equalTo("tags.id", tag.id)

            if (selectedTags.indexOf(tag) != selectedTags.lastIndex) {
                query.or()
            }
        }

        val tagsStr = selectedTags.joinToString(",") {
            it.name
        }
        view.showTagFilter(tagsStr)

        // Live query
        query.findAll().let({
            view.showHistories(it)
        })

        trackingManager.logEventContent("filter_tags", tagsStr)
    }

    fun openWordDetail(historyWord: Topic, position: Int) {
        view.showWordDetail(historyWord.name, selectedTags.map {
            it.id
        }.toLongArray(), position)
    }

    fun deleteWords(selectedHistories: Set<Topic>) {
        wordManager.deleteWords(selectedHistories.map {
            it.name
        })

        view.refresh()
    }

    /**
     * Tag ids that match no loaded tag are ignored. If `tags` was not yet loaded, it is queried
     * here without the change listener that `loadTags` adds.
     */
    fun updateWordTags(selectedTagIds: List<Long>, selectedHistoryWords: List<Topic>, addTags: Boolean) {
        if (tags == null) {
            tags = tagManager.findAllSorted(realmForUI)
        }

        if (addTags) {
            wordManager.addTagsToWords(selectedHistoryWords.map { it.name},
                tags?.filter {
                    selectedTagIds.contains(it.id)
                } ?: listOf())
        } else {
            wordManager.removeTagsFromWords(selectedHistoryWords.map { it.name},
                tags?.filter {
                    selectedTagIds.contains(it.id)
                } ?: listOf())
        }

        view.refresh()
    }

    fun setSortOrder(sortBy: String) {
        // Nothing is stored, reloaded or logged when the requested order is already the stored
        // one.
        if (sortBy != pref.getString("history_word_sort_by", "sort_by_look_up_time")) {
            pref.putString("history_word_sort_by", sortBy)
            loadWords()

            trackingManager.logEventContent("sort_history", sortBy)
        }
    }

    /**
     * Applies a change flagged while in the background only once, then resets the flag.
     */
    fun updateEmptyState() {
        if (pendingRefresh) {
            pendingRefresh = false
            view.setEmptyState(historyWords.isEmpty())
        }
    }
}
