/*
 * Shows the word lookup history as a list backed by Realm results, with sorting, tag filtering,
 * per-word actions and a multi-select bulk-edit mode. The presenter, reached through viewModel,
 * loads the data and presents results through the HistoryView methods overridden here.
 * showSortedHistories builds a new HistoryAdapter and wires its callbacks. showHistories and the
 * bulk actions reuse that adapter, so they need it to exist first. Bulk mode starts from the
 * options menu through BulkActionCallback, which turns the adapter's selection mode on and off and
 * clears actionMode when the mode ends.
 */
package tiny.biscuit.assistant2.ui.history

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import io.realm.RealmResults
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_history.*
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseFragment
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.ui.contribute.WordContributeActivity
import tiny.biscuit.assistant2.ui.settings.SearchSettingsActivity
import tiny.biscuit.assistant2.ui.tag.add.AddTagActivity
import tiny.biscuit.assistant2.ui.tag.edit.EditTagsActivity
import tiny.biscuit.assistant2.ui.widget.BottomSpacingDecoration
import tiny.biscuit.assistant2.ui.widget.TagsDialog
import tiny.biscuit.assistant2.ui.word.customList.CustomWordListActivity
import tiny.biscuit.assistant2.ui.word.detail.WordDetailActivity
import tiny.biscuit.assistant2.ui.word.edit.EditWordActivity

/**
 * Presents history results, sets the window title and opens the detail, edit, tag and settings
 * screens.
 */
class HistoryFragment : BaseFragment<HistoryView, HistoryPresenter>(), HistoryView {

    @Inject
    lateinit var trackingManager: EventTracker

    @Inject
    lateinit var adsManager: AdsManager

    @Inject
    lateinit var prefs: Preferences

    /**
     * Will be true when called between onResume and onPause
     */
    private var resumed: Boolean = false
    /**
     * Non-null only while bulk selection mode is open. It is set when the mode starts and reset in
     * onDestroyActionMode, so selection counts update its title and refresh can finish it.
     */
    private var actionMode: ActionMode? = null

    init {
        // Injection runs in the constructor, so the injected fields are ready before onCreate logs
        // an event through trackingManager.
        ProjectApplication.appComponent.inject(this)
    }

    override val layoutId: Int = R.layout.fragment_history

    fun createViewModel(): HistoryPresenter {
        // Needs the fragment to be attached to a context, otherwise the !! throws.
        return HistoryPresenter(context!!)
    }

    override fun createPresenter(): HistoryPresenter {
        return createViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_history_view")
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        this.resumed = true
        // The empty state is checked again each time the fragment comes back to the foreground,
        // not only when the list is first loaded.
        viewModel.updateEmptyState()
    }

    override fun onPause() {
        super.onPause()
        this.resumed = false
    }

    override fun isInForeground(): Boolean = this.resumed

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bottom spacing is added before loading, so the first adapter set by
        // showSortedHistories is already drawn with it.
        historyList.addItemDecoration(BottomSpacingDecoration(resources.getDimension(R.dimen.history_bottom_margin).toInt()))
        viewModel.loadWords()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The title goes back to the plain search title here; showTagFilter may replace it with a
        // filter name later.
        activity?.title = getString(R.string.search)
        inflater.inflate(R.menu.history, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_contribute_new_word -> {
                startActivity(Intent(activity, WordContributeActivity::class.java))
            }
            R.id.action_manage_tags -> {
                startActivity(Intent(activity, EditTagsActivity::class.java))
            }
            R.id.action_bulk_edit -> {
                activity?.let {
                    // The cast throws if the host is not an AppCompatActivity. The returned mode
                    // is kept so the selection count can be written into its title.
                    actionMode = (it as AppCompatActivity).startSupportActionMode(BulkActionCallback(it, this))
                }
            }
            R.id.action_filter -> {
                viewModel.loadTags()
            }
            R.id.action_sort -> {
                context?.let {
                    MaterialDialog(it).show {
                        title(R.string.sort_settings_title)
                        // The tapped row index picks the preference key: 0 gives look-up time, 1
                        // gives acronym, and index 2 or any higher index gives view count.
                        listItems(R.array.sort_by_array) { _, index, _ ->
                            val pref = when (index) {
                                0 -> "sort_by_look_up_time"
                                1 -> "sort_by_acronym"
                                else -> "sort_by_view_count"
                            }
                            viewModel.setSortOrder(pref)
                        }
                    }
                }

            }
            R.id.action_search_setting -> {
                startActivity(Intent(activity, SearchSettingsActivity::class.java))
            }
            R.id.action_custom_word_list -> {
                startActivity(Intent(activity, CustomWordListActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showSortedHistories(histories: RealmResults<Topic>, acronym: Boolean) {
        // The search hint shows only when the result set is empty, for example size 0 makes it
        // VISIBLE.
        searchHint.visibility = if (histories.size > 0) View.GONE else View.VISIBLE
        // Each call sets a new layout manager and a new adapter, so the list is rebuilt and drawn
        // again from the top.
        historyList.layoutManager = LinearLayoutManager(context)
        // Fast scroll is on only for the acronym sort order.
        historyList.setFastScrollEnabled(acronym)
        val adapter = HistoryAdapter(histories)
        adapter.onAddTags = { word ->
            startActivity(Intent(activity, AddTagActivity::class.java).apply { putExtra("word", word) })
            trackingManager.logEvent("open_add_tag_from_list")
        }
        adapter.onWordClick = { word, position ->
            viewModel.openWordDetail(word, position)
        }

        // DeleteWordHandler implements (String) -> Unit, so an instance can be used where the
        // adapter expects a lambda.
        adapter.onDelete = DeleteWordHandler(this)

        adapter.onEdit = {
            startActivity(Intent(getActivity(), EditWordActivity::class.java).apply {
                putExtra("type", 1)
                putExtra("word", it)
            })
        }

        // While no action mode is open, actionMode is null and the count is ignored.
        adapter.onSelectionChanged = { count ->
            activity?.let {
                actionMode?.setTitle(it.getString(R.string.selected_item, count.toString()))
            }
        }

        historyList.adapter = adapter
    }

    override fun showWordDetail(word: String, tagIds: LongArray, position: Int) {
        startActivity(Intent(getActivity(), WordDetailActivity::class.java).apply {
            putExtra("word", word)
            putExtra("tags", tagIds)
            putExtra("index", position)
        })
        trackingManager.logEvent("open_word_detail_from_list")
    }

    override fun setEmptyState(empty: Boolean) {
        searchHint.visibility = if (empty) View.VISIBLE else View.GONE
        // The adapter call is null-safe, so this only toggles the hint if no adapter has been set
        // yet.
        historyList.adapter?.notifyDataSetChanged()
    }

    override fun showTags(filterTags: List<Tag>) {
        TagsDialog.newInstance(getString(R.string.tags_picker_title), filterTags, getString(R.string.clear)).apply {
            onTagsSelected = { viewModel.setSelectedTags(it) }
            // The clear button passes an empty list, which removes every selected tag from the
            // filter.
            onNegativeClick = { viewModel.setSelectedTags(listOf()) }
        }.show(fragmentManager!!, TagsDialog::class.java.toString())
    }

    override fun showHistories(histories: RealmResults<Topic>) {
        // Replaces the data of the adapter that showSortedHistories created; if none is set yet,
        // findHistoryAdapter throws.
        findHistoryAdapter().setHistories(histories)
    }

    override fun showTagFilter(title: String) {
        // A blank title, such as "" or "  ", falls back to the search title.
        activity?.title = if (title.isBlank()) getString(R.string.search) else title
    }

    override fun refresh() {
        // Finishing the mode runs BulkActionCallback.onDestroyActionMode, which turns off
        // selection mode and clears actionMode.
        actionMode?.finish()
    }

    /**
     * Update the selected words' tags
     * @param addTags - if true, this action is add tags, otherwise remove tags from word
     */
    fun updateTagsForSelection(addTags: Boolean) {
        // No tags are preselected. The chosen tag ids apply to every word selected when the user
        // confirms.
        TagsDialog.newInstance(if (addTags) getString(R.string.add_tags) else getString(R.string.remove_tags), listOf()).apply {
            onTagsSelected = {
                val words = findHistoryAdapter().selectedHistories
                viewModel.updateWordTags(it.map { it.id }, words.toList(), addTags)
                trackingManager.logEvent(if (addTags) "bulk_add_tags_to_words" else "bulk_remove_tags_from_words")
            }
        }.show(fragmentManager!!, TagsDialog::class.java.toString())
    }

    private fun findHistoryAdapter(): HistoryAdapter {
        // A non-null cast: it fails when no adapter is set or the adapter is of another type.
        return historyList.adapter as HistoryAdapter
    }

    private val viewModel
        get() = presenter

    /**
     * Being nested in the fragment's class, it can reach the private viewModel and
     * findHistoryAdapter through the held fragment.
     */
    class DeleteWordHandler(private val fragment: HistoryFragment) : (String) -> Unit {
        override fun invoke(word: String) {
            showDeleteDialog(word)
        }

        private fun showDeleteDialog(word: String) {
            // If the fragment is detached, no dialog is shown and the word is kept.
            val context = fragment.context ?: return
            MaterialDialog(context).show {
                title(text = context.getString(R.string.delete_title, word))
                positiveButton(R.string.confirm) {
                    fragment.viewModel.deleteWord(word)
                    fragment.trackingManager.logEvent("delete_history_word_from_list")
                }
                negativeButton(R.string.cancel)
            }
        }
    }

    class BulkActionCallback(private val activity: FragmentActivity, private val fragment: HistoryFragment) : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.action_add_tags -> fragment.updateTagsForSelection(true)
                R.id.action_remove_tags -> fragment.updateTagsForSelection(false)
                R.id.action_delete -> {
                    // A detached fragment still reports the click as handled, but no dialog
                    // appears.
                    val context = fragment.context ?: return true
                    // The adapter is taken now, but selectedHistories is read only when the user
                    // confirms, so the selection at that moment is deleted.
                    val adapter = fragment.findHistoryAdapter()
                    MaterialDialog(context).show {
                        title(R.string.delete_words)
                        positiveButton(R.string.confirm) {
                            fragment.viewModel.deleteWords(adapter.selectedHistories)
                            fragment.trackingManager.logEvent("bulk_delete_words")
                        }
                        negativeButton(R.string.cancel)
                    }
                }
                R.id.action_select_all -> {
                    val adapter = fragment.findHistoryAdapter()
                    adapter.selectAll()
                }
                R.id.action_unselect_all -> {
                    val adapter = fragment.findHistoryAdapter()
                    adapter.clearSelection()
                }
            }
            // Every item, including unknown ones, counts as handled. The mode stays open until the
            // user closes it or refresh finishes it.
            return true
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            mode?.title = activity.getString(R.string.select_item_title)
            (activity as AppCompatActivity).menuInflater.inflate(R.menu.history_action_mode, menu)
            // Returning true is what lets the action mode start; false would cancel it.
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            val adapter = fragment.findHistoryAdapter()
            // Selection mode is set here, not in onCreateActionMode, so each prepare pass turns it
            // on again and redraws every row.
            adapter.selectionMode = true
            adapter.notifyDataSetChanged()
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            val adapter = fragment.findHistoryAdapter()
            adapter.selectionMode = false
            adapter.notifyDataSetChanged()
            // Clearing the field stops later selection callbacks and refresh from touching a
            // finished mode.
            fragment.actionMode = null
        }

    }

    fun scrollToTop() {
        // historyList can be null when no view exists; with zero items there is nothing to scroll
        // to.
        if (historyList != null && (historyList.adapter?.itemCount ?: 0) > 0) {
            historyList.smoothScrollToPosition(0)
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }
}
