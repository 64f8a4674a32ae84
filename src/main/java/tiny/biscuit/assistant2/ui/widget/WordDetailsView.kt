/*
 * Renders one dictionary entry into a scrolling set of sections: custom notes, Chinese and English
 * definitions, tenses, synonyms and example sentences. showWord is the only public entry point
 * that fills the view. It stores the language, picks the English or Chinese container and calls
 * one builder per section. Each builder clears its container, parses a JSON string from the record
 * into inflated rows, and hides the section when parsing throws. Views are fetched through a
 * lazily filled id-to-View cache. Text rows can report a selected substring, and sentence rows can
 * report a locale and sentence for playback, through two optional listener lambdas that the host
 * sets.
 */
package tiny.biscuit.assistant2.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zqc.opencc.android.lib.ChineseConverter
import com.zqc.opencc.android.lib.ConversionType
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.util.WordDetailDisplaySettings

/**
 * Custom FrameLayout meant to be created from XML, because the only constructor needs an
 * AttributeSet.
 */
class WordDetailsView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Injection runs before the layout is inflated, but prefs is not read here; it is first read
     * when a section builder checks selectToDisplayExplain.
     */
    init {
        ProjectApplication.appComponent.inject(this)
        inflateLayout()
    }

    @Inject lateinit var prefs: Preferences

    /**
     * Called with the selected substring from any text row that received a TextSelectionCallback;
     * when null, a selection is swallowed without effect.
     */
    var textSelectedListener: ((text: String) -> Unit)? = null

    /**
     * Called from the US/UK buttons on each example sentence with the chosen locale and the
     * untranslated English sentence.
     */
    var speakerListener: ((locale: Locale, text: String) -> Unit)? = null

    /**
     * Assigned only at the start of showWord; localizeText reads it, so no section builder may run
     * before the first showWord call.
     */
    private lateinit var language: String

    /**
     * Re-read from preferences on every access, defaulting to true, but only consulted while rows
     * are built, so a change applies from the next showWord.
     */
    private val selectToDisplayExplain get() = prefs.getBoolean("in_app_select_word_to_show_detail", true)

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.word_details_view, this, true)
    }

    // Converts Traditional Chinese to Simplified when the language is zh_CN.
    private fun localizeText(text : String) : String {
        // For any language other than exactly "zh_CN" the input string is returned unchanged.
        var localized = text
        if( language == "zh_CN" )
        localized = ChineseConverter.convert(
            text,
            ConversionType.TW2SP,
            ProjectApplication.appContext
        )
        return localized
    }

    /**
     * Rebuilds every section for a new record and then scrolls back to the top, so a fresh word
     * never opens at the previous scroll offset. It also makes the outer container visible again,
     * undoing hideContainer.
     */
    fun showWord(language: String, wordDict: WordRecord, displaySettings: WordDetailDisplaySettings) {
        this.language = language
        // Exactly one of the two language containers is shown; the sections of the hidden one keep
        // whatever they showed for the previous word.
        val isEnglish = !wordDict.isCh
        getCachedView(R.id.enContainer).visibility = if (isEnglish) VISIBLE else GONE
        getCachedView(R.id.chContainer).visibility = if (isEnglish) GONE else VISIBLE
        getCachedView(R.id.container).visibility = VISIBLE
        // Chinese headwords show only the two custom notes plus a bullet list built from
        // enExplain, and ignore the other display flags.
        if (wordDict.isCh) {
            showSharedCustomExplain(wordDict.sharedDetails, displaySettings.displaySharedCustomWords)
            showSelfCustomExplain(wordDict.details, displaySettings.displayCustomWords)
            showExplainBullets(wordDict.enExplain)
        } else {

            showSharedCustomExplain(wordDict.sharedDetails, displaySettings.displaySharedCustomWords)
            showSelfCustomExplain(wordDict.details, displaySettings.displayCustomWords)
            showChExplain(wordDict.chExplain, displaySettings.displayChExplain)
            showEnExplain(wordDict.enExplain, displaySettings.displayEnExplain)
            // Null tense or synonym data becomes an empty string, which fails JSON parsing and so
            // hides that section through the builder's catch block.
            showTenses(wordDict.tense ?: "", displaySettings.displayTenses)
            showSynonyms(wordDict.synonym ?: "", displaySettings.displaySynonyms)
            showSentences(wordDict.sentence, displaySettings.displaySentences)
        }
        (getCachedView(R.id.scrollView) as ScrollView).scrollTo(0, 0)
    }

    /**
     * Expects a JSON array of strings and writes one bullet row per element into chContainer. Any
     * exception, including a non-array input, hides chContainer; showWord makes it visible again
     * for the next word.
     */
    private fun showExplainBullets(text:String){
        try {
            (getCachedView(R.id.chContainer) as LinearLayout).removeAllViews()
            val enArray = JSONArray(text)
            // An empty array leaves chContainer cleared but still visible.
            if( enArray.length() > 0 ){
                for (i in 0 until enArray.length()) {
                    val cellRoot = LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_bullet_cell,
                            getCachedView(R.id.enExplainContainer) as LinearLayout,
                            false
                        )
                    val explain = cellRoot.findViewById<TextView>(R.id.explain)
                    if (selectToDisplayExplain) explain.customSelectionActionModeCallback = TextSelectionCallback(explain)
                    explain.text = localizeText(enArray.getString(i))
                    (getCachedView(R.id.chContainer) as LinearLayout).addView(cellRoot)
                }
            }
        } catch (e: Exception ) {
            (getCachedView(R.id.chContainer) as LinearLayout).visibility = GONE

        }
    }

    /**
     * The note stays hidden when it is blank or the setting is off, but its text is still assigned
     * in both cases.
     */
    private fun showSharedCustomExplain(text: String, show: Boolean) {
        getCachedView(R.id.sharedCustomExplain).visibility = if (text.isNotBlank() && show) VISIBLE else GONE
        (getCachedView(R.id.sharedCustomExplain) as TextView).text = text
    }

    private fun showSelfCustomExplain(text: String, show: Boolean) {
        getCachedView(R.id.selfCustomExplain).visibility = if (text.isNotBlank() && show) VISIBLE else GONE
        (getCachedView(R.id.selfCustomExplain) as TextView).text = text
    }

    /**
     * Expects a JSON object that maps a type label to an array of strings, and builds one row per
     * type with the type on the left and all of its strings on the right. Rows are built even when
     * show is false; only the container's visibility changes.
     */
    private fun showChExplain(text: String, show: Boolean) {
        (getCachedView(R.id.chExplainContainer) as LinearLayout).visibility = if (show) VISIBLE else GONE
        try {
            (getCachedView(R.id.chExplainContainer)as LinearLayout).removeAllViews()
            val json = JSONObject(text)
            for (type in json.keys()) {
                val explainArray = json.getJSONArray(type)
                if (explainArray.length() > 0) {
                    // Only the first element is checked, so a type whose first entry is blank is
                    // skipped entirely, even when later entries have text.
                    val explainTest = explainArray.getString(0)
                    if (explainTest.isNotBlank()) {
                        val list = mutableListOf<String>()
                        for (i in 0 until explainArray.length()) {
                            list.add(localizeText(explainArray.getString(i)))
                        }
                        val joined = localizeText(type)
                        // Entries are localized one by one and then joined with a full-width
                        // semicolon, e.g. {"n.":["a","b"]} gives type "n." and text "a；b".
                        val explain = list.joinToString("；")
                        val cellRoot = LayoutInflater.from(context)
                            .inflate(
                                R.layout.item_ch_explain,
                                getCachedView(R.id.chExplainContainer) as LinearLayout,
                                false
                            )
                        cellRoot.findViewById<TextView>(R.id.type).text = joined
                        cellRoot.findViewById<TextView>(R.id.explain).text = explain
                        (getCachedView(R.id.chExplainContainer) as LinearLayout).addView(cellRoot)
                    }
                }
            }
        } catch (e: Exception) {
            // Hide the section when the data can't be parsed.
            (getCachedView(R.id.chExplainContainer) as LinearLayout).visibility = GONE
        }
    }

    /**
     * Expects the same type-to-string-array object as the Chinese explanation, but gives each type
     * a header row with one selectable bullet per string.
     */
    private fun showEnExplain(text: String, show: Boolean) {
        try {
            (getCachedView(R.id.enExplainContainer)as LinearLayout).removeAllViews()
            val json = JSONObject(text)
            // Container visibility depends on whether the object has any key, so {"v.":[""]} keeps
            // the container visible while adding no rows.
            val typeIterator = json.keys()
            (getCachedView(R.id.enExplainContainer) as LinearLayout).visibility = if (show && typeIterator.hasNext()) VISIBLE else GONE
            while (typeIterator.hasNext()) {
                val type = typeIterator.next()
                val explainArray = json.getJSONArray(type)
                if (explainArray.length() > 0) {
                    val explainText = explainArray.getString(0)
                    if (explainText.isNotBlank()) {
                        val localizedType = localizeText(type)
                        val cellRoot = LayoutInflater.from(context)
                            .inflate(
                                R.layout.item_en_explain,
                                getCachedView(R.id.enExplainContainer) as LinearLayout,
                                false
                            )
                        cellRoot.findViewById<TextView>(R.id.type).text = localizedType
                        val explainContainer = cellRoot.findViewById<ViewGroup>(R.id.explainContainer)
                        for (i in 0 until explainArray.length()) {
                            val explainCellRoot = LayoutInflater.from(cellRoot.context)
                                .inflate(
                                    R.layout.item_bullet_cell,
                                    explainContainer,
                                    false
                                )
                            val explainView = explainCellRoot.findViewById<TextView>(R.id.explain)
                            if (selectToDisplayExplain) explainView.customSelectionActionModeCallback = TextSelectionCallback(explainView)
                            explainView.text = localizeText(explainArray.getString(i))
                            explainContainer.addView(explainCellRoot)
                        }
                        (getCachedView(R.id.enExplainContainer) as LinearLayout).addView(cellRoot)
                    }
                }
            }
            // The title is shown only when at least one type row was actually added, which covers
            // the case of keys whose arrays were all empty or began with a blank entry.
            getCachedView(R.id.enTitle).visibility = if (show && (getCachedView(R.id.enExplainContainer) as LinearLayout).childCount > 0) VISIBLE else GONE
        } catch (e: Exception) {
            // Hide the section when the data can't be parsed.
            getCachedView(R.id.enTitle).visibility = GONE
            (getCachedView(R.id.enExplainContainer) as LinearLayout).visibility = GONE
        }
    }

    /**
     * Expects a JSON array of objects with "title" and "content" and builds one selectable line
     * per object.
     */
    private fun showTenses(text: String, show: Boolean) {
        (getCachedView(R.id.tensesContainer) as LinearLayout).visibility = if (show) VISIBLE else GONE
        try {
            (getCachedView(R.id.tensesContainer) as LinearLayout).removeAllViews()
            JSONArray(text).let {
                if (it.length() > 0) {
                    for (i in 0 until it.length()) {
                        val json = it.getJSONObject(i)
                        // Missing keys fall back to an empty string through optString, and such an
                        // entry is then skipped by the blank check below rather than failing the
                        // section.
                        val title = json.optString("title", "")
                        val localizedTitle  = localizeText(title)
                        val content = json.optString("content", "")
                        val localizedContent = localizeText(content)
                        if (localizedTitle.isNotBlank() && localizedContent.isNotBlank()) {
                            val cellRoot = LayoutInflater.from(context)
                                .inflate(
                                    R.layout.item_tense,
                                    getCachedView(R.id.tensesContainer) as LinearLayout,
                                    false
                                )
                            val resultText = cellRoot.findViewById<TextView>(R.id.text)
                            if (selectToDisplayExplain) resultText.customSelectionActionModeCallback = TextSelectionCallback(resultText)
                            // Each row reads as a bullet, the title, a full-width colon and the
                            // content, e.g. "・past：went".
                            resultText.text = String.format("・$localizedTitle：$localizedContent")
                            (getCachedView(R.id.tensesContainer) as LinearLayout).addView(cellRoot)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Hide the section when the data can't be parsed.
            (getCachedView(R.id.tensesContainer) as LinearLayout).visibility = GONE
        }
    }

    /**
     * Expects a JSON object mapping a type label to an array of {"ch": text, "en": [words]} items.
     * Each type gets a header row, and every usable item becomes a bullet under it.
     */
    private fun showSynonyms(text: String, show: Boolean) {
        (getCachedView(R.id.synonymsContainer) as LinearLayout).visibility = if (show) VISIBLE else GONE
        try {
            (getCachedView(R.id.synonymsContainer) as LinearLayout).removeAllViews()
            val json = JSONObject(text)
            for (type in json.keys()) {
                val chineseArray = json.getJSONArray(type)
                // A type with an empty array gets no row. A type with items gets its row even when
                // none of the items pass the checks below.
                if (chineseArray.length() > 0) {
                    val localizedType = localizeText(type)
                    val cellRoot = LayoutInflater.from(context).inflate(R.layout.item_synonyms, getCachedView(R.id.synonymsContainer) as LinearLayout, false)
                    cellRoot.findViewById<TextView>(R.id.type).text = localizedType
                    val explainContainer = cellRoot.findViewById<ViewGroup>(R.id.contentContainer)
                    for (i in 0 until chineseArray.length()) {
                        val chineseItem = chineseArray.getJSONObject(i)
                        val ch = chineseItem.optString("ch", "")
                        // Items with a blank or missing "ch" are skipped; only the Chinese text is
                        // localized, and the English words are left as they are.
                        if (ch.isNotBlank()) {
                            val englishArray = chineseItem.optJSONArray("en")
                            if (englishArray.length() > 0) {
                                val englishList = mutableListOf<String>()
                                for (j in 0 until englishArray.length()) {
                                    englishList.add(englishArray.getString(j))
                                }
                                // Shows the Chinese text on the first line and the English words
                                // joined by " , " on the second, e.g. "快樂\nhappy , glad".
                                val explain = String.format("%s\n%s", localizeText(ch),
                                    englishList.joinToString(" , "))
                                val explainCellRoot = LayoutInflater.from(context)
                                    .inflate(
                                        R.layout.item_bullet_cell,
                                        getCachedView(R.id.synonymsContainer) as LinearLayout,
                                        false
                                    )
                                val explainView = explainCellRoot.findViewById<TextView>(R.id.explain)
                                if (selectToDisplayExplain) explainView.customSelectionActionModeCallback = TextSelectionCallback(explainView)
                                explainView.text = explain
                                explainContainer.addView(explainCellRoot)
                            }
                        }
                    }
                    (getCachedView(R.id.synonymsContainer) as LinearLayout).addView(cellRoot)
                }
            }
        } catch (e: Exception) {
            // Hide the section when the data can't be parsed.
            (getCachedView(R.id.synonymsContainer) as LinearLayout).visibility = GONE
        }
    }

    /**
     * Expects a JSON array of {"en", "ch"} objects; each sentence adds a two-line text row
     * followed by a row of speaker buttons.
     */
    private fun showSentences(text: String, show: Boolean) {
        try {
            (getCachedView(R.id.sentencesContainer) as LinearLayout).removeAllViews()
            val json = JSONArray(text)
            // The title and container share one rule: shown only when enabled and the array has at
            // least one sentence.
            getCachedView(R.id.sentenceTitle).visibility = if (show && json.length() > 0) VISIBLE else GONE
            (getCachedView(R.id.sentencesContainer) as LinearLayout).visibility = if (show && json.length() > 0) VISIBLE else GONE
            for (i in 0 until json.length()) {
                val obj = json.getJSONObject(i)
                // getString throws when a key is absent, which sends control to the catch block
                // and hides the whole section, including rows already added.
                val left = obj.getString("en")
                val right = localizeText(obj.getString("ch"))
                val explainCellRoot = LayoutInflater.from(context)
                    .inflate(
                        R.layout.item_bullet_cell,
                        getCachedView(R.id.synonymsContainer) as LinearLayout,
                        false
                    )
                val explainView = explainCellRoot.findViewById<TextView>(R.id.explain)
                if (selectToDisplayExplain) explainView.customSelectionActionModeCallback = TextSelectionCallback(explainView)
                explainView.text = String.format("%s\n%s", left, right)
                (getCachedView(R.id.sentencesContainer) as LinearLayout).addView(explainCellRoot)

                val speakerCellRoot = LayoutInflater.from(context)
                    .inflate(
                        R.layout.item_senetence_speaker,
                        getCachedView(R.id.synonymsContainer) as LinearLayout,
                        false
                    )
                // The US and UK buttons and their icons all pass only the English line, so
                // playback never receives the Chinese translation.
                speakerCellRoot.findViewById<View>(R.id.us).setOnClickListener { speakerListener?.invoke(Locale.US, left) }
                speakerCellRoot.findViewById<View>(R.id.usIcon).setOnClickListener { speakerListener?.invoke(Locale.US, left) }
                speakerCellRoot.findViewById<View>(R.id.uk).setOnClickListener { speakerListener?.invoke(Locale.UK, left) }
                speakerCellRoot.findViewById<View>(R.id.ukIcon).setOnClickListener { speakerListener?.invoke(Locale.UK, left) }
                (getCachedView(R.id.sentencesContainer) as LinearLayout).addView(speakerCellRoot)
            }
        } catch (e: Exception) {
            // Hide the section when the data can't be parsed.
            getCachedView(R.id.sentenceTitle).visibility = GONE
            (getCachedView(R.id.sentencesContainer) as LinearLayout).visibility = GONE
        }
    }

    /**
     * Hides only the outer container; the section contents stay in place until the next showWord
     * rebuilds them and shows the container again.
     */
    fun hideContainer() {
        getCachedView(R.id.container).visibility = GONE
    }

    /**
     * Created on first lookup and never cleared, so every id resolves to the same View object for
     * the life of this widget.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Returns a cached View or caches the result of findViewById. A missing id is not stored, so
     * the lookup repeats and the `!!` throws a NullPointerException.
     */
    private fun getCachedView(id: Int): View {
        if (viewCache == null) viewCache = HashMap()
        if (viewCache!![id] == null) viewCache!![id] = findViewById(id)
        return viewCache!![id]!!
    }

    /**
     * Attached as the selection action-mode callback of a row's TextView so that selecting text
     * reports it to textSelectedListener.
     */
    inner class TextSelectionCallback(private val textView: TextView) : ActionMode.Callback {

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            return false
        }

        /**
         * Reads the current selection range from the TextView and passes that substring to the
         * listener. Returning false stops Android from starting the action mode, so the default
         * copy/select menu never appears.
         */
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            val text = textView.text.subSequence(textView.selectionStart, textView.selectionEnd)
            textSelectedListener?.invoke(text.toString())
            return false
        }

        /**
         * Returns false because no menu is ever shown that would need preparing.
         */
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {

        }

    }
}
