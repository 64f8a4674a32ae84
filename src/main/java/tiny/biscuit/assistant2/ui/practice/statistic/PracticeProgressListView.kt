/*
 * Lists practice progress rows for either exams or tags, switched by the
 * PracticeProgressHeaderWidget in its layout. Exam rows come from the bundled exams.json asset and
 * tag rows from TagDao, and both read their counts from Preferences. Each row is a
 * PracticeItemView tagged with its exam node or tag id string, and onSharedPreferenceChanged uses
 * that tag to find and refresh the matching row. The view registers itself as a preference
 * listener while it is built and unregisters when it is detached from the window.
 */
package tiny.biscuit.assistant2.ui.practice.statistic

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import javax.inject.Inject

import org.json.JSONArray
import org.json.JSONObject

import java.util.LinkedHashMap

import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.ui.widget.PracticeProgressHeaderWidget
import tiny.biscuit.assistant2.ui.widget.PracticeProgressHeaderWidget.ProgressTab

class PracticeProgressListView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject
    lateinit var prefs: Preferences

    @Inject
    lateinit var tagManager: TagDao

    private lateinit var examJsonArray: JSONArray
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Exam JSON objects keyed by node name, filled as exam rows are built;
     * onSharedPreferenceChanged checks this map to tell exam progress keys apart from other keys.
     */
    private val examJsonByNode = LinkedHashMap<String, JSONObject>()

    init {
        // Injection has to come before setupView, because setupView registers with prefs and reads
        // from it while building rows.
        ProjectApplication.appComponent.inject(this)
        setupView()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Only the first matching branch runs, so a key that is an exam node is never handled as a
        // tag key.
        when {
            examJsonByNode.containsKey(key) -> {
                val examJson = examJsonByNode[key]!!
                // Progress is read from the preferences argument and defaults to 0 when that
                // argument is null.
                val progress = preferences?.getInt(key, 0) ?: 0
                val total = examJson.getString("count").toInt()
                val p: Float = (1f * progress) / total
                (findCachedViewById(R.id.practiceList) as LinearLayout).findViewWithTag<PracticeItemView>(key)?.let {
                    it.setLeftText("$progress / $total")
                    // The percentage is truncated: 2 of 3 gives p of about 0.667, which shows as
                    // 66%.
                    it.setRightText("${(100 * p).toInt()}%")
                    it.setProgressBar(p)
                }
            }

            key != null && (key.startsWith("tag_statistic_progress_prefix") || key.startsWith("tag_statistic_total_prefix")) -> {
                // Both prefixes are stripped to recover the tag id, so
                // tag_statistic_total_prefix12 gives 12. Both counters are then read again through
                // the injected prefs, so a change to either key refreshes the whole row.
                val tag = key.replace("tag_statistic_progress_prefix", "")
                        .replace("tag_statistic_total_prefix", "")
                val progress = prefs.getInt("tag_statistic_progress_prefix$tag", 0)
                val total = prefs.getInt("tag_statistic_total_prefix$tag", 0)

                val p: Float = (1f * progress) / total
                (findCachedViewById(R.id.practiceList) as LinearLayout).findViewWithTag<PracticeItemView>(tag)?.let {
                    it.setLeftText("$progress / $total")
                    it.setRightText("${(100 * p).toInt()}%")
                    it.setProgressBar(p)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This pairs with the registration in setupView.
        prefs.unregisterListener(this)
    }

    private fun setupView() {
        LayoutInflater.from(context).inflate(R.layout.exams_practice_list_view, this, true)
        prefs.registerListener(this)
        // The first list follows the header's current tab, and the callback below reloads the list
        // whenever the tab changes.
        if ((findCachedViewById(R.id.practiceProgressHeader) as PracticeProgressHeaderWidget).currentState == ProgressTab.EXAM) {
            loadExamItems()
        } else {
            loadTagItems()
        }

        (findCachedViewById(R.id.practiceProgressHeader) as PracticeProgressHeaderWidget).callback = {
            if (it == ProgressTab.EXAM) {
                loadExamItems()
            } else {
                loadTagItems()
            }
        }
    }

    private fun loadTagItems() {
        (findCachedViewById(R.id.practiceList) as LinearLayout).removeAllViews()
        val tags = tagManager.findAllDetached()
        // With no tags, only the noTagsHint text shows and the list stays empty.
        if (tags.isEmpty()) {
            (findCachedViewById(R.id.noTagsHint) as TextView).visibility = View.VISIBLE
        } else {
            (findCachedViewById(R.id.noTagsHint) as TextView).visibility = View.GONE
            for (tag in tags) {
                val progress = prefs.getInt("tag_statistic_progress_prefix" + tag.id, 0)
                val total = prefs.getInt("tag_statistic_total_prefix" + tag.id, 0)
                val p: Float = (1f * progress) / total

                (findCachedViewById(R.id.practiceList) as LinearLayout).addView(
                        PracticeItemView(context).apply {
                            // onSharedPreferenceChanged matches this id string after it strips the
                            // key prefix.
                            this.tag = tag.id.toString()
                            setTitle(tag.name)
                            setLeftText("$progress / $total")
                            setRightText("${(100 * p).toInt()}%")
                            setProgressBar(p)
                        }
                )
            }

        }
    }

    private fun loadExamItems() {
        (findCachedViewById(R.id.practiceList) as LinearLayout).removeAllViews()
        (findCachedViewById(R.id.noTagsHint) as TextView).visibility = View.GONE
        // The asset is read and parsed again on every switch to the exam tab.
        examJsonArray = readExamsJson()
        for (i in 0 until examJsonArray.length()) {
            val examJson = examJsonArray.getJSONObject(i)
            val node = examJson.getString("node")
            // Exam progress is stored under the node name itself as the preference key.
            val progress = prefs.getInt(node, 0)
            val total = examJson.getString("count").toInt()
            val p: Float = (1f * progress) / total
            (findCachedViewById(R.id.practiceList) as LinearLayout).addView(
                    PracticeItemView(context).apply {
                        tag = node
                        setTitle(examJson.getString("name"))
                        setLeftText("$progress / $total")
                        setRightText("${(100 * p).toInt()}%")
                        setProgressBar(p)
                    }
            )
            // Registering the node lets later preference changes for it reach the first branch of
            // onSharedPreferenceChanged.
            examJsonByNode[node] = examJson
        }
    }

    private fun readExamsJson(): JSONArray {
        val inputStream = context.assets.open("exams.json")
        // use closes the reader, and with it the asset stream, once the whole file has been read
        // as text.
        val text = inputStream.bufferedReader().use { it.readText() }
        return JSONArray(text)
    }

    // Looks up a child view once and keeps it by id for later calls
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A stored null counts as a miss, so an id with no matching child is searched again.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
