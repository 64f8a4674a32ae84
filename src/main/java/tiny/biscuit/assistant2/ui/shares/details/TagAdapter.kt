/*
 * Binds each Tag in a fixed list to an item_shared_tag row, showing its name and lastUsedAt. The
 * row's two button clicks are forwarded to callbacks the owner assigns. The list never changes
 * after construction, so the item count is always its size.
 */
package tiny.biscuit.assistant2.ui.shares.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag

class TagAdapter(

        private val tags: List<Tag>

) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    /**
     * While null, a click does nothing. The callback is read at click time, so assigning it after
     * binding still takes effect.
     */
    var onPrimaryClick: ((Tag) -> Unit)? = null

    var onSecondaryClick: ((Tag) -> Unit)? = null





    override fun onCreateViewHolder(

            parent: ViewGroup,

            viewType: Int

    ): TagViewHolder {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(

                R.layout.item_shared_tag,

                parent,

                false

        )

        return TagViewHolder(view)

    }






    override fun onBindViewHolder(

            holder: TagViewHolder,

            position: Int

    ) {

        val view = holder.itemView

        // The tag is captured per bind, so each listener reports the tag of the row it was last
        // bound to; re-binding a recycled row replaces both listeners.
        val tag = tags[position]



        view.findViewById<TextView>(R.id.tagName).text = tag.name

        view.findViewById<TextView>(R.id.count).text = tag.lastUsedAt.toString()



        view.findViewById<AppCompatButton>(R.id.tagPrimaryButton).setOnClickListener {

            onPrimaryClick?.invoke(tag)

        }



        view.findViewById<AppCompatButton>(R.id.tagSecondaryButton).setOnClickListener {

            onSecondaryClick?.invoke(tag)

        }

    }






    override fun getItemCount(): Int = tags.size














    class TagViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
