/*
 * RecyclerView adapter that lists key/detail pairs and reports taps on a row's key through
 * onWordClick. updateWords replaces the contents of the same words list, so callers holding words,
 * such as the search-key check in SearchActivity, always see the current results. The inflater is
 * created once from the first parent's context and reused.
 */
package tiny.biscuit.assistant2.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_word.view.*
import tiny.biscuit.assistant2.R

class WordAdapter(val words : MutableList<Pair<String, String>> = ArrayList<Pair<String, String>>()) : RecyclerView.Adapter<WordAdapter.WordViewHolder>() {
    private var inflater: LayoutInflater? = null

    var onWordClick: ((String) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        // The inflater is taken from the first parent's context and cached for later calls.
        val layoutInflater = inflater ?: LayoutInflater.from(parent.context).also { inflater = it }
        val view = layoutInflater.inflate(R.layout.item_word, parent, false)
        return WordViewHolder(view)
    }

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val view = holder.itemView
        val word = words[position]
        view.word.text = word.first
        view.details.text = word.second
        // The listener captures the pair bound here and passes only its key. A null onWordClick
        // makes taps do nothing.
        view.setOnClickListener { onWordClick?.invoke(word.first) }
    }

    override fun getItemCount(): Int {
        return words.size
    }

    inner class WordViewHolder(v: View) : RecyclerView.ViewHolder(v) {}

    /**
     * The list is cleared and refilled rather than reassigned, and notifyDataSetChanged redraws
     * every row.
     */
    fun updateWords(newWords: List<Pair<String, String>>) {
        words.clear()
        words.addAll(newWords)
        notifyDataSetChanged()
    }
}
