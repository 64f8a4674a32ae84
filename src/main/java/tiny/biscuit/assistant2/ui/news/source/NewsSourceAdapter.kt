/*
 * Binds each stored news source to a row that shows its trimmed URL and a checkbox. The checkbox
 * is ticked when the source's name is in selectedList. selectedList is shared with every
 * SourceClickListener the adapter creates; those listeners edit it in place, and the activity
 * reads it back when saving.
 */
package tiny.biscuit.assistant2.ui.news.source

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import io.realm.RealmResults
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.NewsSource

class NewsSourceAdapter(val selectedList: MutableList<String>, private val sources: RealmResults<NewsSource>) : RecyclerView.Adapter<NewsSourceAdapter.SourceViewHolder>() {

    private var inflater: LayoutInflater? = null

    override fun onBindViewHolder(holder: SourceViewHolder, position: Int) {
        // The !! expects a row at every position below getItemCount, which reads the same live
        // query's size.
        val source = sources.get(position)!!
        holder.itemView.findViewById<TextView>(R.id.vUrl).text = source.url.trim()
        val checkbox = holder.itemView.findViewById<AppCompatCheckBox>(R.id.vCheckbox)
        // Selection is keyed by the source's name, not its URL.
        checkbox.isChecked = selectedList.contains(source.name)

        // A fresh listener is made on every bind, so a recycled row acts on the source it
        // currently shows.
        val listener = SourceClickListener(holder.itemView, this@NewsSourceAdapter, source)
        holder.itemView.setOnClickListener(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceViewHolder {
        // The inflater is created once, from the first parent's context, and reused for later
        // rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        val view = inflater!!.inflate(R.layout.item_news_source, parent, false)
        return SourceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return sources.size
    }

    inner class SourceViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
