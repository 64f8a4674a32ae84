/*
 * Binds a live Realm query result of articles to RecyclerView rows, one inflated item_article
 * layout per row. The owning screen can swap the articles property and call notifyDataSetChanged.
 * The row count always reads the size of the result held at that moment. Row taps and star toggles
 * are not handled here. They are forwarded through the two nullable callbacks, which the screen
 * assigns after it constructs the adapter.
 */
package tiny.biscuit.assistant2.ui.news

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import io.realm.RealmResults
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Article

class NewsListAdapter(var articles:RealmResults<Article>): RecyclerView.Adapter<ArticleViewHolder>() {

    /**
     * Called with the bound article when a row is tapped; while null, taps do nothing.
     */
    var onArticleClick: ((Article) -> Unit)? = null

    /**
     * Receives the article id and the new checked state of the star box; while null, toggles go
     * nowhere.
     */
    var onLikeChanged: ((Long, Boolean) -> Unit)? = null

    private var inflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {

        return createArticleHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        bindArticle(holder, position)
    }

    override fun getItemCount(): Int = articles.size

    private fun createArticleHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
        // The inflater is created lazily from the first parent's context and reused for every
        // later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params resolve.
        val view = inflater!!.inflate(R.layout.item_article, parent, false)
        return ArticleViewHolder(view)
    }

    private fun bindArticle(holder: ArticleViewHolder, position: Int) {
        // The `!!` throws if no item comes back for this position.
        val articleItem = articles.get(position)!!
        val itemView = holder.itemView
        // Glide loads the image URL with a cross-fade and a center crop, and the request is tied
        // to the row's context.
        Glide.with(itemView.context).load(Uri.parse(articleItem.imageUrl)).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(itemView.findViewById<ImageView>(R.id.image)!!)

        (itemView.findViewById<TextView>(R.id.title)!!).text = articleItem.title

        (itemView.findViewById<TextView>(R.id.name)!!).text = String.format("@%s",articleItem.source.name!!.trim())
        // The old listener is removed before isChecked is set. Otherwise a recycled row would fire
        // the previous article's listener with this article's read state.
        itemView.findViewById<CheckBox>(R.id.star)!!.setOnCheckedChangeListener(null)
        itemView.findViewById<CheckBox>(R.id.star)!!.isChecked = articleItem.isRead
        itemView.findViewById<CheckBox>(R.id.star)!!.setOnCheckedChangeListener { _, isChecked ->

            onLikeChanged?.invoke(articleItem.id, isChecked)
        }

        itemView.setOnClickListener {
            onArticleClick?.invoke(articleItem)
        }
    }
}
