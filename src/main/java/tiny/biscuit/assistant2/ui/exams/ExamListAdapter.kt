package tiny.biscuit.assistant2.ui.exams

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray

/**
 * Lists the exams of a JSON array of {"node", "name", "count"} objects, the form of the exams.json
 * asset; a tap reports the exam's node and name. The names come in the app's language, so isZH
 * changes nothing here.
 */
class ExamListAdapter(private val exams: JSONArray, isZH: Boolean) : RecyclerView.Adapter<ExamListAdapter.ExamViewHolder>() {

    private var onExamClick: ((String, String) -> Unit)? = null

    fun setOnExamClickListener(listener: (node: String, name: String) -> Unit) {
        onExamClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamViewHolder {
        return ExamViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
    }

    override fun onBindViewHolder(holder: ExamViewHolder, position: Int) {
        val exam = exams.getJSONObject(position)
        val node = exam.getString("node")
        val name = exam.getString("name")
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = name
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = exam.optString("count")
        holder.itemView.setOnClickListener { onExamClick?.invoke(node, name) }
    }

    override fun getItemCount(): Int = exams.length()

    class ExamViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
