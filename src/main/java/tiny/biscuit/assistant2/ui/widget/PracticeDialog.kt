/*
 * Lets the user choose what to practice (an exam read from a bundled JSON asset, history words, or
 * a set of tags) and passes that choice to whichever of the three callback properties matches it.
 * Factory.newInstance stores a mode string in the arguments. On view creation, that mode decides
 * which settings area is shown, the exam radio group is filled, the tag list is loaded from Realm
 * and the listeners are wired. Pressing start first writes the spinner choices to Preferences and
 * then fires the matching callback. The inner TagAdapter keeps selection and filter state across
 * rebinds.
 */
package tiny.biscuit.assistant2.ui.widget

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm

import javax.inject.Inject

import org.json.JSONArray

import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.dao.TagDao

class PracticeDialog : DialogFragment() {

    @Inject
    lateinit var tagManager: TagDao
    @Inject
    lateinit var prefs: Preferences
    /**
     * Assigned only in loadExams, first from the first exam and then on each radio change, so
     * reading it assumes at least one exam was loaded.
     */
    private lateinit var currentExam: String

    /**
     * The three callbacks are set by the caller; a null callback means pressing start only saves
     * settings for that choice.
     */
    var historyCallback: (() -> Unit)? = null
    var examCallback: ((String) -> Unit)? = null
    var tagsCallback: ((String) -> Unit)? = null

    /**
     * Injection runs at construction, so tagManager and prefs are ready before any lifecycle
     * method, including when the framework recreates the fragment through its no-argument
     * constructor.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Remove the dialog's default title bar.
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the dialog gets its content, which is why it is called
        // here rather than after the view is inflated.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_practice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All four steps use requireView, so they can only run once the view exists. setupTagList
        // must run before a start click, because that click casts the list's adapter to
        // TagAdapter.
        setupMode()
        loadExams()
        setupTagList()
        setupListeners()
    }

    private fun setupMode() {
        // The argument is read as Any? and compared with the two mode strings; a missing or
        // unknown mode leaves both settings containers as the layout defines them.
        val mode = arguments?.get(Factory.PRACTICE_DIALOG_MODE)
        if (mode == "practice_from_history_mode") {
            setupPracticeSettings()
        } else if (mode == "review_card_mode") {
            setupReviewSettings()
        }
    }

    private fun loadExams() {
        // Load exams from JSON in assets
        val json =
            context?.assets?.open("exams.json")?.bufferedReader().use { it?.readText() }
        json?.let { jsonString ->
            val exams = JSONArray(jsonString)
            for (i in 0 until exams.length()) {
                val exam = exams.getJSONObject(i)
                // Each exam object must have "node" and "name" strings, or getString throws a
                // JSONException.
                val node = exam.getString("node")
                val radioButton = RadioButton(context).apply {
                    // The node is stored as the button's view tag so the checked-change listener
                    // can read it back.
                    tag = node
                    text = exam.getString("name")
                }
                requireView().findViewById<RadioGroup>(R.id.examRadioGroup).addView(radioButton)
                // The first exam is preselected and currentExam is assigned directly, because the
                // listener is attached only after the loop and so does not fire for this check.
                if (i == 0) {
                    currentExam = node
                    (requireView().findViewById<RadioGroup>(R.id.examRadioGroup).getChildAt(0) as RadioButton).isChecked = true
                }
            }
            // RadioGroup gives an id to each added child that lacks one, so checkedId resolves to
            // the button and its tag.
            requireView().findViewById<RadioGroup>(R.id.examRadioGroup)
                .setOnCheckedChangeListener { group, checkedId ->
                    currentExam = group.findViewById<RadioButton>(checkedId).tag.toString()
                }
        }
    }

    private fun setupPracticeSettings()
    {
        val context = context ?: return
        val adapter: ArrayAdapter<CharSequence?> = ArrayAdapter.createFromResource(
            context,
            R.array.practice_words_array,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.practiceNewWordsCountSpinner).setAdapter(adapter)
        // The stored number is turned into text and looked up in the string array; a stored 20
        // selects the entry "20", while a value missing from the array gives index -1.
        val count = prefs.getInt("anki_settings_practice_count_everyday", 20).toString()
        val pos = resources.getStringArray(R.array.practice_words_array).indexOf(count)
        requireView().findViewById<AppCompatSpinner>(R.id.practiceNewWordsCountSpinner).setSelection(pos)

        val maxReviewAdapter =
            ArrayAdapter.createFromResource(context, R.array.review_practice_words_array, android.R.layout.simple_spinner_item)
        maxReviewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.practiceReviewWordsCountSpinner).setAdapter(maxReviewAdapter)
        val maxReviewCount = prefs.getInt("anki_settings_max_review_count_everyday", 100).toString()
        val maxReviewPos = resources.getStringArray(R.array.review_practice_words_array).indexOf(maxReviewCount)
        requireView().findViewById<AppCompatSpinner>(R.id.practiceReviewWordsCountSpinner).setSelection(maxReviewPos)
        requireView().findViewById<AppCompatCheckBox>(R.id.writingPracticeCheckbox).isChecked = prefs.getBoolean("practice_with_writing", true)
        // The writing checkbox is saved as soon as it is toggled, whereas the spinner values are
        // saved only by saveSettings when start is pressed.
        requireView().findViewById<AppCompatCheckBox>(R.id.writingPracticeCheckbox).setOnCheckedChangeListener { _, isChecked ->
            prefs.putBoolean("practice_with_writing", isChecked)
        }

        // The practice settings become visible only in practice-from-history mode.
        requireView().findViewById<LinearLayout>(R.id.practiceSettingsContainer).visibility = View.VISIBLE
        requireView().findViewById<AppCompatCheckBox>(R.id.writingPracticeCheckbox).visibility = View.VISIBLE
    }

    private fun setupReviewSettings()
    {
        val context = context ?: return
        val adapter: ArrayAdapter<CharSequence?> = ArrayAdapter.createFromResource(
            context,
            R.array.practice_words_array,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.reviewCardCountSpinner).setAdapter(adapter)
        val count = prefs.getInt("review_card_settings_count", 20).toString()
        val pos = resources.getStringArray(R.array.practice_words_array).indexOf(count)
        requireView().findViewById<AppCompatSpinner>(R.id.reviewCardCountSpinner).setSelection(pos)

        requireView().findViewById<LinearLayout>(R.id.reviewCardSettingsContainer).visibility = View.VISIBLE
        // Review mode hides the writing checkbox.
        requireView().findViewById<AppCompatCheckBox>(R.id.writingPracticeCheckbox).visibility = View.GONE
    }

    private fun setupTagList() {
        val realm = Realm.getDefaultInstance()
        // copyFromRealm turns the results into unmanaged objects, so the adapter can still read
        // them after realm.close().
        val tags = realm.copyFromRealm(tagManager.findAllSorted(realm))
        realm.close()
        requireView().findViewById<RecyclerView>(R.id.tagList).apply {
            layoutManager = LinearLayoutManager(this@PracticeDialog.context)
            adapter = TagAdapter(tags)
        }

        // Clearing rebinds every row, so all checkboxes are unticked.
        requireView().findViewById<TextView>(R.id.clearAll).setOnClickListener {
            (requireView().findViewById<RecyclerView>(R.id.tagList).adapter as TagAdapter).clearSelection()
        }

        requireView().findViewById<EditText>(R.id.tagSearchEditText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // On each edit the filter text is passed to the adapter and the whole list is redrawn,
            // because setFilterText does not notify the adapter itself.
            override fun afterTextChanged(s: Editable?) {
                val adapter = (requireView().findViewById<RecyclerView>(R.id.tagList).adapter as TagAdapter)
                adapter.setFilterText(s.toString())
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun setupListeners() {
        // Exam shows the exam list, tags shows the tag list and its clear link, and history words
        // hides both areas.
        requireView().findViewById<RadioGroup>(R.id.practiceTypeRadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.examRadio -> {
                    requireView().findViewById<LinearLayout>(R.id.tagsListContainer).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.clearAll).visibility = View.GONE
                    requireView().findViewById<RadioGroup>(R.id.examRadioGroup).visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.examRadioScrollView).visibility = View.VISIBLE
                }
                R.id.historyWordsRadio -> {
                    requireView().findViewById<LinearLayout>(R.id.tagsListContainer).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.clearAll).visibility = View.GONE
                    requireView().findViewById<RadioGroup>(R.id.examRadioGroup).visibility = View.GONE
                    requireView().findViewById<ScrollView>(R.id.examRadioScrollView).visibility = View.GONE
                }
                R.id.tagsRadio -> {
                    requireView().findViewById<LinearLayout>(R.id.tagsListContainer).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.clearAll).visibility = View.VISIBLE
                    requireView().findViewById<RadioGroup>(R.id.examRadioGroup).visibility = View.GONE
                    requireView().findViewById<ScrollView>(R.id.examRadioScrollView).visibility = View.GONE
                }
            }
        }

        requireView().findViewById<TextView>(R.id.startPracticeButton).setOnClickListener {
            // Settings are saved before a callback runs, so the receiver sees the new counts in
            // Preferences. The else branch covers the tags choice and also the case where no type
            // is checked.
            saveSettings()
            val adapter = requireView().findViewById<RecyclerView>(R.id.tagList).adapter as TagAdapter
            when (requireView().findViewById<RadioGroup>(R.id.practiceTypeRadioGroup).checkedRadioButtonId) {
                R.id.examRadio -> examCallback?.invoke(currentExam)
                R.id.historyWordsRadio -> historyCallback?.invoke()
                else -> tagsCallback?.invoke(adapter.getSelectedTagIds())
            }
        }
    }

    /**
     * Uses the same mode test as setupMode. Each spinner position indexes the same array that
     * filled that spinner, so position 0 maps to values[0]; an entry that is not a number would
     * make toInt throw.
     */
    private fun saveSettings() {
        val mode = arguments?.get(Factory.PRACTICE_DIALOG_MODE)
        if (mode == "practice_from_history_mode") {
            val values = resources.getStringArray(R.array.practice_words_array)
            val value = values[requireView().findViewById<AppCompatSpinner>(R.id.practiceNewWordsCountSpinner).selectedItemPosition]
            val maxReviewValues = resources.getStringArray(R.array.review_practice_words_array)
            val maxReviewValue = maxReviewValues[requireView().findViewById<AppCompatSpinner>(R.id.practiceReviewWordsCountSpinner).selectedItemPosition]
            prefs.putInt("anki_settings_practice_count_everyday", value.toInt())
            prefs.putInt("anki_settings_max_review_count_everyday", maxReviewValue.toInt())
        } else if (mode == "review_card_mode") {
            val values = resources.getStringArray(R.array.practice_words_array)
            val value = values[requireView().findViewById<AppCompatSpinner>(R.id.reviewCardCountSpinner).selectedItemPosition]
            prefs.putInt("review_card_settings_count", value.toInt())
        }
    }

    override fun onStart() {
        // The layout is set in onStart, once the dialog window exists, so the dialog fills the
        // screen width and wraps its content height.
        super.onStart()
        // Safety check: Ensures the dialog and its window exist
        // before attempting to resize it.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        const val PRACTICE_DIALOG_MODE = "mode"
        /**
         * The mode is expected to be "practice_from_history_mode" or "review_card_mode". Because
         * it is kept in the arguments bundle, it is still available when the fragment is
         * recreated.
         */
        fun newInstance(mode: String): PracticeDialog {
            val dialog = PracticeDialog()
            val args = Bundle()
            args.putString(PRACTICE_DIALOG_MODE, mode)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Holds the full tag list and works out the filtered list on demand; selection is kept by tag
     * id, not by row position.
     */
    inner class TagAdapter(private val tags: List<Tag>) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {
        /**
         * Because selection is keyed by id, a tag stays selected while a filter hides it and is
         * shown ticked again when it reappears.
         */
        private val selectedIds = mutableSetOf<Long>() // Track selected tag IDs
        private var filterText: String = "" // Text for filtering

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_practice_tag, parent, false)
            return TagViewHolder(view)
        }

        /**
         * The count is recomputed by filtering on every call, so it always matches the current
         * filter text.
         */
        override fun getItemCount(): Int = getFilteredTags().size

        override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
            val tag = getFilteredTags()[position]
            holder.itemView.findViewById<TextView>(R.id.tagName).text = tag.name
            // Holders are recycled, so the checkbox is set from selectedIds on every bind rather
            // than keeping a state from an earlier row.
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.tagCheckbox).isChecked = selectedIds.contains(tag.id)

            // A row tap toggles the id and updates this row's checkbox directly, without notifying
            // the adapter.
            holder.itemView.findViewById<LinearLayout>(R.id.tagItemContainer).setOnClickListener {
                if (selectedIds.contains(tag.id)) {
                    selectedIds.remove(tag.id)
                    holder.itemView.findViewById<AppCompatCheckBox>(R.id.tagCheckbox).isChecked = false
                } else {
                    selectedIds.add(tag.id)
                    holder.itemView.findViewById<AppCompatCheckBox>(R.id.tagCheckbox).isChecked = true
                }
            }
        }

        private fun getFilteredTags(): List<Tag> {
            return if (filterText.isEmpty()) {
                tags
            } else {
                // The match is case-sensitive, so a filter of "verb" does not match a tag named
                // "Verbs".
                tags.filter { it.name.contains(filterText) } // Filter by search text
            }
        }

        fun setFilterText(text: String) {
            // Only stores the text; the caller must call notifyDataSetChanged for the list to
            // change.
            filterText = text
        }

        fun clearSelection() {
            selectedIds.clear()
            notifyDataSetChanged()
        }

        fun getSelectedTagIds(): String {
            // Ids are joined in the order of the full tags list and include selected tags hidden
            // by the filter. For example, selected ids 7 and 3 stored in that list order give
            // "7,3", and no selection gives an empty string.
            return tags.filter { selectedIds.contains(it.id) }
                .map { it.id }
                .joinToString(",")
        }

        inner class TagViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

}
