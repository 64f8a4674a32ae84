/*
 * Bare RecyclerView holder for an article row; the adapter binds it.
 */
package tiny.biscuit.assistant2.ui.news

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ArticleViewHolder(view: View): RecyclerView.ViewHolder(view)
