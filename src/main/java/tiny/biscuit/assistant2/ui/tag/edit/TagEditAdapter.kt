/*
 * Shows an array of tags as editable rows, each with a color swatch, its name and buttons that
 * pass the row's tag to caller-set callbacks for edit, delete and color actions. A touch-down on
 * the drag handle passes the row's holder to onDragStartListener instead of a tag. A row's view is
 * inflated once per holder and rebound for each position, so every listener is reassigned on each
 * bind and a recycled row always reports its current tag.
 */
package tiny.biscuit.assistant2.ui.tag.edit

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag

/**
 * Reassigning tags does not refresh the list by itself; RecyclerView still needs a notify call
 * after the array changes.
 */
class TagEditAdapter(var tags: Array<Tag>) : RecyclerView.Adapter<TagEditAdapter.TagViewHolder>() {

    var onEditClickListener: ((Tag)->Unit)? = null
    var onDeleteClickListener: ((Tag)->Unit)? = null
    var onColorClickListener: ((Tag)->Unit)? = null
    var onDragStartListener: ((TagViewHolder)->Unit)? = null

    private var context: Context? = null
    private var inflater : LayoutInflater? = null

    override fun getItemCount(): Int {
        return tags.size
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        
        // tag.color must be a string that Color.parseColor accepts, such as "#FF5722"; any other
        // value throws during binding.
        holder.itemView.findViewById<View>(R.id.tagColor).setBackgroundColor(Color.parseColor(tag.color))

        holder.itemView.findViewById<TextView>(R.id.name).text = tag.name
        holder.itemView.findViewById<ImageView>(R.id.moveButton).setOnClickListener { onColorClickListener?.invoke(tag) }
        holder.itemView.findViewById<ImageView>(R.id.editButton).setOnClickListener { onEditClickListener?.invoke(tag) }
        holder.itemView.findViewById<ImageView>(R.id.deleteButton).setOnClickListener { onDeleteClickListener?.invoke(tag) }
        holder.itemView.findViewById<ImageView>(R.id.dragHandle).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                onDragStartListener?.invoke(holder)
            }
            // Returning false leaves the touch unconsumed; the drag-start callback fires once per
            // gesture, on ACTION_DOWN only.
            false
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        if (context == null) {
            context = parent.context
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
        // attachToRoot is false because RecyclerView attaches the row itself; the cached inflater
        // comes from the first parent's context and is reused for every later row.
        val view = inflater!!.inflate(R.layout.item_edit_tag, parent, false)
        return TagViewHolder(view)
    }

    class TagViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
