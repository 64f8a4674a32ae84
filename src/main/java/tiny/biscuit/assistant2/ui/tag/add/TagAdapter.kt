/*
 * Shows every tag as a row with a checkbox. The checked state lives in the shared selectedTags
 * list, not in the views. Row clicks add tags to that list or remove them, and the activity reads
 * the same list through getSelectedTags when saving. addTag puts a new tag at the top and selects
 * it.
 */
package tiny.biscuit.assistant2.ui.tag.add

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag

class TagAdapter(private val tags: MutableList<Tag>, private val selectedTags: MutableList<Tag>) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    private var inflater: LayoutInflater? = null
    private var context: Context? = null
    class TagViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.name).text = tag.name
            // A row is checked only when its tag is in selectedTags, so a reused row never keeps
            // an old check state.
            findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = selectedTags.find { it == tag } != null
            // A new listener is attached on every bind, so a recycled row toggles the tag it now
            // shows.
            setOnClickListener(TagClickListener(this, this@TagAdapter, tag))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        // The Context and inflater are taken from the first parent and then reused for all later
        // rows.
        if (context == null) context = parent.context
        if (inflater == null) inflater = LayoutInflater.from(context)
        val view = inflater!!.inflate(R.layout.item_tag, parent, false)
        return TagViewHolder(view)
    }

    override fun getItemCount(): Int = tags.size

    /**
     * Returns the live list, not a copy, so the click listeners and the activity all see the same
     * selection.
     */
    fun getSelectedTags() = selectedTags

    fun addTag(name: String) {
        // Names are compared exactly, so "Food" and "food" count as different tags, while a second
        // "food" is ignored.
        val tag = tags.find { it.name == name }
        if (tag == null) {
            val newTag = Tag()
            newTag.name = name
            // Index 0 puts the new tag at the top. For example, with tags [a, b], adding c gives
            // [c, a, b], and c starts out checked.
            tags.add(0, newTag)
            selectedTags.add(newTag)
            notifyDataSetChanged()
        }
    }

    /**
     * Keeps the row view so it can flip the checkbox directly, without waiting for a rebind.
     */
    class TagClickListener(private val itemView: View, private val adapter: TagAdapter, private val tag: Tag) : View.OnClickListener {

        override fun onClick(view: View?) {
            val result = adapter.getSelectedTags().find { it == tag }
            // Toggles the tag: an unchecked tag is added and checked, and a checked one is removed
            // and unchecked.
            if (result == null) {
                adapter.getSelectedTags().add(tag)
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = true
            } else {
                adapter.getSelectedTags().remove(tag)
                itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = false
            }
        }
    }
}
