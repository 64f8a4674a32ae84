/*
 * Binds a fixed list of Notice items to rows that show each title and link, and reports row taps
 * through onItemClick.
 */
package tiny.biscuit.assistant2.ui.word.customList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_custom_word.view.*
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Notice

class WordListAdapter(private val words: List<Notice>) : RecyclerView.Adapter<WordListAdapter.WordViewHolder>() {

    /**
     * Read at tap time, so it may be set after the adapter is attached; while it is null, taps do
     * nothing.
     */
    var onItemClick: ((Notice) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): WordViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_custom_word, parent, false)
        return WordViewHolder(view)
    }

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val itemView = holder.itemView
        val word = words[position]

        itemView.word.text = word.title
        itemView.details.text = word.link
        // The listener captures the Notice bound here, so a recycled row reports the item it was
        // last bound to.
        itemView.item.setOnClickListener {
            onItemClick?.invoke(word)
        }
    }

    override fun getItemCount(): Int {
        return words.size
    }

    /**
     * Keeps no view references; onBindViewHolder looks up the row's views through itemView on
     * every bind.
     */
    class WordViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
