/*
 * Binds a list of contributors to rows inflated from item_contributor, in the order given. A row's
 * position plus one is shown as its rank. The adapter only reads the list, and the item count is
 * its size.
 */
package tiny.biscuit.assistant2.ui.contribute

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.contribute.Contributor

class ContributorAdapter(private val contributors: List<Contributor>)
    : RecyclerView.Adapter<ContributorAdapter.ContributorViewHolder>(){

    override fun onBindViewHolder(holder: ContributorViewHolder, position: Int) {

        holder.itemView.apply {

            val contributor = contributors[position]
            // Ranks are 1-based: position 0 shows "1.", and position 3 shows rank 4, the first row
            // whose top icon is hidden.
            val rank = position + 1

            findViewById<TextView>(R.id.rankText).text = String.format("%s.", rank.toString())
            findViewById<TextView>(R.id.name).text = contributor.name
            // The times count is passed as a string argument to the contributor_times format
            // resource.
            findViewById<TextView>(R.id.content).text = context.getString(R.string.contributor_times, contributor.times.toString())
            // only the top three get the icon
            findViewById<AppCompatImageView>(R.id.topIcon).visibility = if (rank > 3) View.GONE else View.VISIBLE

        }
    }

    inner class ContributorViewHolder(v: View): RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContributorViewHolder {

        /**
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        return ContributorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contributor, parent, false))
    }

    override fun getItemCount(): Int {

        return contributors.size
    }
}
