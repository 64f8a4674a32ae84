package tiny.biscuit.assistant2.ui.recommendedApps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

/**
 * Lists apps given as {"name", "description", "packageName", "link"} objects. Opening a link
 * stores the app's package name as not yet rewarded (false), which RecommendedAppsActivity reads
 * back once the app is installed.
 */
class RecommendedAppsAdapter(var items: JSONArray) : RecyclerView.Adapter<RecommendedAppsAdapter.AppViewHolder>() {

    interface OnLinkClickListener {
        fun onLinkClick(link: String)
    }

    private var onLinkClickListener: OnLinkClickListener? = null

    fun setOnLinkClickListener(listener: OnLinkClickListener) {
        onLinkClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return AppViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = items.getJSONObject(position)
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = app.optString("name")
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = app.optString("description")
        holder.itemView.setOnClickListener {
            val packageName = app.optString("packageName", "")
            val prefs = PreferencesImpl(it.context)
            // A package already rewarded keeps its true flag.
            if (packageName.isNotBlank() && !prefs.contains(packageName)) prefs.putBoolean(packageName, false)
            onLinkClickListener?.onLinkClick(app.optString("link"))
        }
    }

    override fun getItemCount(): Int = items.length()

    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
