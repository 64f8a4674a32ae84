/*
 * RecyclerView adapter that lists tags with their name, last upload time, and upload and delete
 * buttons whose visibility depends on the tag's state. Button clicks go to optional lambdas that
 * the activity sets after creating the adapter. The list is fixed when the adapter is built, so a
 * refresh means creating a new adapter.
 */
package tiny.biscuit.assistant2.ui.shares.manager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_share_tag.view.*
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag
import java.text.SimpleDateFormat
import java.util.Locale

class ShareTagAdapter(
        private val tags: List<Tag>
) : RecyclerView.Adapter<ShareTagAdapter.TagViewHolder>() {

    /**
     * If a listener is null, its button click does nothing because of the safe call.
     */
    var uploadListener: ((tag: Tag) -> Unit)? = null
    var deleteListener: ((tag: Tag) -> Unit)? = null

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_share_tag, parent, false))

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.itemView.run {
            val tag = tags[position]
            tagName.text = tag.name
            // The text is empty when the tag has no upload time, which also clears any text left
            // from a recycled row.
            updatedTime.text = if (tag.updatedAt != null) holder.itemView.context.getString(R.string.last_upload_at, dateFormat.format(tag.updatedAt)) else ""
            // There are three cases: no updatedAt shows upload only; updatedAt with id 0 shows
            // delete only; updatedAt with any other id shows both. Both views are set in every
            // branch because holders are reused.
            if (tag.updatedAt == null) {
                upload.visibility = View.VISIBLE
                delete.visibility = View.GONE
            } else {
                if (tag.id == 0L) {
                    delete.visibility = View.VISIBLE
                    upload.visibility = View.GONE
                } else {
                    upload.visibility = View.VISIBLE
                    delete.visibility = View.VISIBLE
                }
            }

            // Listeners are set again on every bind, so a recycled row always passes its current
            // tag.
            upload.setOnClickListener { uploadListener?.invoke(tag) }
            delete.setOnClickListener { deleteListener?.invoke(tag) }

        }

    }

    override fun getItemCount(): Int = tags.size

    class TagViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
