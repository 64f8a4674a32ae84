/*
 * Shows a list of looked-up topics and lets the user pick one, open a per-row menu or toggle rows
 * in a multi-select mode. The `RealmResults` passed in or given to `setHistories` is the only data
 * source, read by position on every bind. `selectedHistories` holds the picked rows. It is emptied
 * when `selectionMode` is switched off, filled by `selectAll` and cleared by `clearSelection`. Row
 * taps and menu actions are not handled here: they are forwarded through the nullable callback
 * properties, and `onSelectionChanged` gets the new count after each change.
 */
package tiny.biscuit.assistant2.ui.history

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import io.realm.RealmResults
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.ui.widget.TagView
import tiny.biscuit.assistant2.util.SystemUtils

/**
 * Also supplies the fast-scroll section label for each position.
 */
class HistoryAdapter(private var histories: RealmResults<Topic>) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

    private var inflater: LayoutInflater? = null
    private var context: Context? = null
    /**
     * Turning the mode on keeps any existing selection, and turning it off empties it. Rows are
     * not redrawn here, so callers must notify the adapter themselves.
     */
    var selectionMode: Boolean = false
        set(selectionMode) {
            if (!selectionMode) {
                selectedHistories.clear()
            }
            field = selectionMode
        }
    val selectedHistories: MutableSet<Topic> = mutableSetOf()

    // listeners
    var onWordClick: ((word: Topic, index: Int) -> Unit)? = null
    var onDelete: ((word: String) -> Unit)? = null
    var onEdit: ((word: String) -> Unit)? = null
    var onAddTags: ((word: String) -> Unit)? = null
    var onSelectionChanged: ((selectedCount: Int) -> Unit)? = null

    /**
     * Replaces the whole backing query and redraws every row. The current selection is not
     * cleared.
     */
    fun setHistories(histories: RealmResults<Topic>) {
        this.histories = histories
        notifyDataSetChanged()
    }

    /**
     * Resolved once, on first use, from `context`. That field is only set in `inflateViewHolder`,
     * so a row must be created before any bind reads this.
     */
    private val selectableBackground: Int by lazy {
        val outValue = TypedValue()
        context!!.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

        outValue.resourceId
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        bindHistory(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        // Reports no rows once the results are no longer valid, for example after their Realm is
        // closed, instead of reading from them.
        return if (histories.isValid) histories.size else 0
    }

    /**
     * Keeps the first parent's context and an inflater built from it, and reuses both for every
     * later row.
     */
    fun inflateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        if (context == null) {
            context = parent.context
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }

        val view = inflater!!.inflate(R.layout.item_history, parent, false)

        return HistoryViewHolder(view)
    }

    fun bindHistory(holder: HistoryViewHolder, position: Int) {
        val history = histories[position]
        val itemView = holder.itemView

        // Selected rows in selection mode get a translucent white fill in night mode or a black
        // one otherwise. All other rows get the theme's ripple background.
        itemView.findViewById<ConstraintLayout>(R.id.itemLayout).setBackgroundResource(if (selectionMode && selectedHistories.contains(history)) {
            if (SystemUtils.isNightMode()) R.color.white_12 else R.color.black_12
        } else {
            selectableBackground
        })

        if (history.tags.size > 0) {
            itemView.findViewById<TagView>(R.id.tagGroup).visibility = View.VISIBLE
            // Each tag's stored color string is parsed into a color int for the tag chip.
            itemView.findViewById<TagView>(R.id.tagGroup).setTags(history.tags.map { TagView.Tag(it.name, Color.parseColor(it.color)) }.toTypedArray(), " ")
        } else {
            itemView.findViewById<TagView>(R.id.tagGroup).visibility = View.GONE
        }

        itemView.findViewById<TextView>(R.id.word).text = history.name
        itemView.findViewById<TextView>(R.id.viewTimes).text = history.count.toString()
        // The view count and its icon appear only from the second lookup on: a count of 1 hides
        // both, and a count of 2 shows them.
        history.let { history ->
            val visibility = if (history.count > 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
            itemView.findViewById<TextView>(R.id.viewTimes).visibility = visibility
            itemView.findViewById<ImageView>(R.id.viewTimesIcon).visibility = visibility
        }
        itemView.findViewById<ImageView>(R.id.moreButton).setOnClickListener {
            // In selection mode the more button opens no menu and instead fires the item view's
            // click.
            if (selectionMode) {
                itemView.callOnClick()
                return@setOnClickListener

            }

            itemView.context?.let { context ->
                PopupMenu(context, itemView.findViewById<ImageView>(R.id.moreButton)).apply {
                    // Returns true for the three known menu items after forwarding the topic name
                    // to the matching callback. Any other item returns false, so it is reported as
                    // unhandled.
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.action_add_tags -> onAddTags?.invoke(history.name)
                            R.id.action_word_delete -> onDelete?.invoke(history.name)
                            R.id.action_word_edit -> onEdit?.invoke(history.name)
                            else -> return@setOnMenuItemClickListener false
                        }
                        return@setOnMenuItemClickListener true
                    }
                    inflate(R.menu.history_list_item)
                    show()
                }
            }
        }

        itemView.findViewById<ConstraintLayout>(R.id.itemLayout).setOnClickListener {

            // Toggles this row in the selection and changes its background at once, with no
            // rebind, then reports the new selected count.
            if (selectionMode) {
                if (selectedHistories.contains(history)) {
                    itemView.findViewById<ConstraintLayout>(R.id.itemLayout).setBackgroundResource(android.R.color.transparent)

                    selectedHistories.remove(history)
                } else {
                    itemView.findViewById<ConstraintLayout>(R.id.itemLayout).setBackgroundResource(if (SystemUtils.isNightMode()) R.color.white_12 else R.color.black_12)
                    selectedHistories.add(history)
                }

                onSelectionChanged?.invoke(selectedHistories.size)
            } else {
                // The position is the one captured when this row was bound.
                onWordClick?.invoke(history, position)
            }
        }
    }

    fun selectAll() {
        selectedHistories.clear()
        // Copies every row in the current results into the selection, then redraws all rows so
        // they show as highlighted.
        selectedHistories.addAll(histories)

        onSelectionChanged?.invoke(selectedHistories.size)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedHistories.clear()

        onSelectionChanged?.invoke(selectedHistories.size)
        notifyDataSetChanged()
    }

    override fun getSectionName(position: Int): String {
        // The label is the first character of the name in lowercase, so "Apple" gives "a".
        return histories[position].let { word ->
            word.name.toCharArray().firstOrNull()?.toString().orEmpty().toLowerCase()
        }
    }

    inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
