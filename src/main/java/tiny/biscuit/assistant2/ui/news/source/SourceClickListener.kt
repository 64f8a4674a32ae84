/*
 * Toggles one source's membership in the adapter's selectedList when its row is tapped, and sets
 * the row's checkbox to match. The listener edits the adapter's list directly, so the choice
 * survives row rebinds and is what the activity saves.
 */
package tiny.biscuit.assistant2.ui.news.source

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.NewsSource

internal class SourceClickListener(private val itemView: View, private val adapter: NewsSourceAdapter, private val source: NewsSource) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Membership is tested by name. remove takes out only the first matching entry.
        if (adapter.selectedList.contains(source.name)) {
            adapter.selectedList.remove(source.name)
            val checkbox = itemView.findViewById<AppCompatCheckBox>(R.id.vCheckbox)
            checkbox.isChecked = false
        } else {
            adapter.selectedList.add(source.name)
            val checkbox = itemView.findViewById<AppCompatCheckBox>(R.id.vCheckbox)
            checkbox.isChecked = true
        }
    }
}
