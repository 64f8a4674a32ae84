/*
 * Binds each User to a row and forwards its three taps (row, remove downloaded, delete) to
 * callbacks set by the owner. The adapter changes no data itself, and its list is fixed at
 * construction.
 */
package tiny.biscuit.assistant2.ui.shares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_share_user.view.*
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.user.User

/**
 * Rows of added users. "Remove downloaded" shows only for a user whose custom words were
 * downloaded, which SharesDetailsPresenter records under "shares_<uid>".
 */
class SharesAdapter(private val users: List<User>, private val prefs: Preferences) :
    RecyclerView.Adapter<SharesAdapter.UserViewHolder>() {

    /**
     * Each callback is null until set, and every listener calls it through ?., so a tap then does
     * nothing.
     */
    var onOpen: ((User) -> Unit)? = null
    var onRemoveDownloaded: ((User) -> Unit)? = null
    var onDelete: ((User) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        UserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_share_user, parent, false))

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        holder.itemView.run {
            userName.text = user.displayName
            // Checked only at bind time, so a row reflects the flag as of its last bind.
            // SharesActivity picks up changes by building a new adapter.
            removeDownloaded.visibility = if (prefs.contains("shares_${user.uid}")) View.VISIBLE else View.GONE
            setOnClickListener { onOpen?.invoke(user) }
            removeDownloaded.setOnClickListener { onRemoveDownloaded?.invoke(user) }
            deleteUser.setOnClickListener { onDelete?.invoke(user) }
        }
    }

    override fun getItemCount() = users.size

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
