/*
 * Shows a dictionary entry in a floating card. showWord scrolls back to the top, fills the word,
 * pronunciation and explanation sections according to stored preferences, and then builds the tag
 * spinner. User actions on the card are not handled here. They are forwarded to nullable callback
 * properties set by the owner, so an unset callback makes that action do nothing here. The only
 * shared state is wordText: it is written when a word is populated and read by the click handlers,
 * so showWord has to run before those handlers fire.
 */
package tiny.biscuit.assistant2.ui.widget

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.util.WordJsonParser
import java.util.Locale

/**
 * Inflates its layout into itself and wires listeners once, at construction. After that, the same
 * instance can be refilled by repeated showWord or showTags calls.
 */
class FloatingWordDetailView(context: Context) : FrameLayout(context) {

    /**
     * Each callback below is optional and is invoked through ?., so a null value silently drops
     * the event.
     */
    var onWordClicked: ((String) -> Unit)? = null
    var onCloseClickListener: (() -> Unit)? = null
    var onContainerClickListener: (() -> Unit)? = null
    var onAutoPlayCheckChanged: ((Boolean) -> Unit)? = null
    /**
     * Receives a locale and the text to speak. From the pronunciation rows this is the word with
     * Locale.US or Locale.UK; from the sentences view it is whatever text that view passes.
     */
    var onSpeakClickListener: ((Locale, String) -> Unit)? = null
    var onBackClickListener: (() -> Unit)? = null
    /**
     * Called with the current topic and the chosen tag, and never called when showTags received a
     * null topic.
     */
    var onAddTagListener: ((Topic, Tag) -> Unit)? = null

    /**
     * Trimmed copy of the displayed word, read by the word-click and speak handlers. It is
     * lateinit, so reading it before populateDetails has run throws.
     */
    private lateinit var wordText: String

    init {
        // Passing true attaches the inflated layout as a child of this FrameLayout, so the
        // findViewById calls resolve against it. For that reason setupListeners must come after
        // inflation.
        LayoutInflater.from(context).inflate(R.layout.floating_word_detail, this, true)
        setupListeners()
    }

    /**
     * The back listener runs once for each press, on the key's up event. The event still goes to
     * super afterwards, so it is never consumed here.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onBackClickListener?.invoke()
        }
        return super.dispatchKeyEvent(event)
    }

    private fun setupListeners() {
        findViewById<TextView>(R.id.word).setOnClickListener {
            onWordClicked?.invoke(wordText)
        }
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            onCloseClickListener?.invoke()
        }
        findViewById<LinearLayout>(R.id.container).setOnClickListener {
            onContainerClickListener?.invoke()
        }
        // CompoundButton also calls this listener on programmatic changes. The isChecked
        // assignment at the end of populateDetails therefore reports to onAutoPlayCheckChanged
        // whenever it actually changes the state.
        findViewById<CheckBox>(R.id.autoPlayCheckBox).setOnCheckedChangeListener { _, isChecked ->
            onAutoPlayCheckChanged?.invoke(isChecked)
        }
        findViewById<LinearLayout>(R.id.pronunciationContainer).setOnClickListener {
            onSpeakClickListener?.invoke(Locale.US, wordText)
        }
        findViewById<LinearLayout>(R.id.ukPronunciationContainer).setOnClickListener {
            onSpeakClickListener?.invoke(Locale.UK, wordText)
        }
    }

    fun showWord(prefs: Preferences, wordDict: WordRecord, tags: List<Tag>, topic: Topic?) {
        // Resets the scroll so a new word does not open at the previous word's scroll offset.
        findViewById<ScrollView>(R.id.scrollView).scrollY = 0
        populateDetails(prefs, wordDict)
        showTags(tags, topic)
    }

    /**
     * Public so tags can be refreshed without repopulating the word. Example: tags a, b, c with
     * topic tags b give availableTags a, c and spinner options prompt, a, c.
     */
    fun showTags(tags: List<Tag>, topic: Topic?) {
        if (tags.isNotEmpty()) {
            // A null topic is treated as having no tags, so every tag is offered.
            val topicTagNames = topic?.tags?.map { it.name } ?: emptyList()
            // Only tags not yet attached to the topic can be added
            val availableTags = tags.filter { tag ->
                tag.name !in topicTagNames
            }

            // First entry is the "add tag" prompt, followed by the selectable tags
            val options = mutableListOf<String>().apply {
                add(context.getString(R.string.add_tag))
                addAll(availableTags.map { it.name })
            }

            val adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                options
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }

            findViewById<Spinner>(R.id.tagList).adapter = adapter

            // A new listener is assigned on every call, so the captured availableTags and topic
            // always match the adapter just set.
            findViewById<Spinner>(R.id.tagList).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Position 0 is the prompt, so both the initial selection and the
                        // setSelection(0) reset below add nothing. Options are offset by one from
                        // availableTags: in the example above, position 2 maps to
                        // availableTags[1], which is c.
                        if (position != 0) {
                            val selectedTag = availableTags[position - 1]
                            // With a null topic the selection is dropped, but the spinner is still
                            // reset.
                            topic?.let { onAddTagListener?.invoke(it, selectedTag) }

                            // Reset back to the prompt entry
                            findViewById<Spinner>(R.id.tagList).setSelection(0)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

            findViewById<TextView>(R.id.tagsText).apply {
                // Lists the tags already on the topic, joined by commas. The text is written even
                // when that list is empty, but it is then hidden below.
                text = String.format("%s: %s", context.getString(R.string.tags), topicTagNames.joinToString(", "))
            }

            // The spinner disappears once every tag is already on the topic, since only the prompt
            // would remain.
            findViewById<Spinner>(R.id.tagList).visibility =
                if (availableTags.isNotEmpty()) View.VISIBLE else View.GONE

            findViewById<TextView>(R.id.tagsText).visibility =
                if (!topicTagNames.isEmpty()) View.VISIBLE else View.GONE

        } else {
            // With no tags at all, both tag widgets are hidden and the spinner keeps its previous
            // adapter and listener.
            findViewById<Spinner>(R.id.tagList).visibility = View.GONE
            findViewById<TextView>(R.id.tagsText).visibility = View.GONE
        }
    }

    private fun populateDetails(prefs: Preferences, d: WordRecord) {
        // Theme colours are reapplied on each call, so a day/night change in preferences takes
        // effect on the next word shown.
        applyTheme(prefs)

        // Settings are read on every call rather than cached, so preference changes apply to the
        // next word.
        val language = prefs.getString("language_settings", "zh_TW")
        val showCh = prefs.getBoolean("setting.floating.explanation.ch", true)
        val showEn = prefs.getBoolean("setting.floating.explanation.en", false)
        val showPronounces = prefs.getBoolean("setting.floating.explanation.pronounces", true)
        val autoSpeak = prefs.getBoolean("setting.floating.explanation.auto.speak", true)
        val showSentences = prefs.getBoolean("setting.floating.explanation.sentences", true)
        val showSynonyms = prefs.getBoolean("setting.floating.explanation.synonyms", false)
        val showTenses = prefs.getBoolean("setting.floating.explanation.tenses", false)

        findViewById<TextView>(R.id.word).text = d.word
        // The label shows d.word unchanged, while the callbacks receive the trimmed form.
        wordText = d.word.trim()

        // Every optional section starts hidden so a reused card drops sections left from the
        // previous word. The branches below turn back on only the sections that apply.
        findViewById<TextView>(R.id.chDetails).visibility = View.GONE
        findViewById<TextView>(R.id.enDetails).visibility = View.GONE
        findViewById<TextView>(R.id.synonymsDetails).visibility = View.GONE
        findViewById<TextView>(R.id.tensesDetails).visibility = View.GONE
        findViewById<FloatingWordSentencesView>(R.id.wordSentencesView).visibility = View.GONE
        findViewById<TextView>(R.id.chExplainDetails).visibility = View.GONE

        // The two custom-details boxes are shown for both kinds of record whenever their text is
        // non-blank; whitespace-only text counts as blank.
        findViewById<TextView>(R.id.sharedCustomDetails).visibility = if (d.sharedDetails.isBlank()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.sharedCustomDetails).text = d.sharedDetails
        findViewById<TextView>(R.id.selfCustomDetails).visibility = if (d.details.isBlank()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.selfCustomDetails).text = d.details

        // For records flagged isCh, all pronunciation controls are hidden and only
        // chExplainDetails is filled. The explanation, synonym, tense and sentence settings are
        // not consulted in this case.
        if (d.isCh) {
            findViewById<LinearLayout>(R.id.pronunciationContainer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ukPronunciationContainer).visibility = View.GONE
            findViewById<View>(R.id.pronounceDivider).visibility = View.GONE
            findViewById<CheckBox>(R.id.autoPlayCheckBox).visibility = View.GONE
            findViewById<TextView>(R.id.chExplainDetails).text = fromHtmlCompat(WordJsonParser.buildSentencesHtml(d.enExplain))
            findViewById<TextView>(R.id.chExplainDetails).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.pronunciationContainer).visibility = if (showPronounces) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.ukPronunciationContainer).visibility = if (showPronounces) View.VISIBLE else View.GONE
            findViewById<View>(R.id.pronounceDivider).visibility = if (showPronounces) View.VISIBLE else View.GONE
            // The auto-play checkbox follows its own setting, independently of showPronounces.
            findViewById<CheckBox>(R.id.autoPlayCheckBox).visibility = if (autoSpeak) View.VISIBLE else View.GONE

            if (showPronounces) {
                // Pronunciations are wrapped in square brackets, so ab becomes [ab]. A blank US
                // value, or a null or blank UK value, gives empty text. When showPronounces is
                // off, the old text is left in place but its rows are hidden.
                findViewById<TextView>(R.id.pronunciation).text = if (d.pronunciation.isNotBlank()) "[${d.pronunciation}]" else ""
                findViewById<TextView>(R.id.ukPronunciation).text = if (!d.ukPronunciation.isNullOrBlank()) "[${d.ukPronunciation}]" else ""
            }

            if (showCh) {
                findViewById<TextView>(R.id.chDetails).text = fromHtmlCompat(WordJsonParser.buildExplainHtml(language, d.chExplain, d.word))
                findViewById<TextView>(R.id.chDetails).visibility = View.VISIBLE
            }

            if (showEn) {
                findViewById<TextView>(R.id.enDetails).text = fromHtmlCompat(WordJsonParser.buildExplainHtml(language, d.enExplain, d.word))
                findViewById<TextView>(R.id.enDetails).visibility = View.VISIBLE
            }

            // The synonym and tense sections need both their setting on and data present;
            // otherwise they stay hidden from the reset above.
            if (showSynonyms && d.synonym != null) {
                val content = WordJsonParser.buildSynonymHtml(language, d.synonym!!, d.word)
                findViewById<TextView>(R.id.synonymsDetails).text = fromHtmlCompat(content)
                findViewById<TextView>(R.id.synonymsDetails).visibility = View.VISIBLE
            }

            if (showTenses && d.tense != null) {
                val content = WordJsonParser.buildTenseHtml(language, d.tense!!, d.word)
                findViewById<TextView>(R.id.tensesDetails).text = fromHtmlCompat(content)
                findViewById<TextView>(R.id.tensesDetails).visibility = View.VISIBLE
            }

            if (showSentences) {
                // The sentences view receives the raw stored day/night mode, not the isDark flag
                // derived in applyTheme.
                val theme = prefs.getInt("day_night_mode", AppCompatDelegate.MODE_NIGHT_NO)
                findViewById<FloatingWordSentencesView>(R.id.wordSentencesView).apply {
                    showSentences(theme, language, d.sentence)
                    // Speaker taps inside the sentences view are routed to the same
                    // onSpeakClickListener, tagged with the US or UK locale.
                    onUsSpeakerClickListener = {
                        onSpeakClickListener?.invoke(Locale.US, it)
                    }
                    onUkSpeakerClickListener = {
                        onSpeakClickListener?.invoke(Locale.UK, it)
                    }
                    visibility = View.VISIBLE
                }
            }

            // Only non-isCh records restore the checkbox from setting.auto_play_word. For isCh
            // records the checkbox keeps its last state while hidden.
            findViewById<CheckBox>(R.id.autoPlayCheckBox).isChecked =
                prefs.getBoolean("setting.auto_play_word", false)
        }
    }

    /**
     * API 24 and above pass FROM_HTML_MODE_LEGACY; older releases use the single-argument form,
     * which behaves like legacy mode.
     */
    private fun fromHtmlCompat(source: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(source)
        }

    private fun applyTheme(prefs: Preferences) {
        val dayNight = prefs.getInt("day_night_mode", AppCompatDelegate.MODE_NIGHT_NO)
        // Only MODE_NIGHT_YES counts as dark. Any other stored value, including the default
        // MODE_NIGHT_NO, gets the light palette.
        val isDark = dayNight == AppCompatDelegate.MODE_NIGHT_YES

        // Each line picks a colour resource for dark or light mode. Text colours are resolved with
        // ContextCompat.getColor, while backgrounds take the resource id directly.
        val primaryText = if (isDark) R.color.white_100 else R.color.darkPrimaryText
        val tertiaryText = if (isDark) R.color.white_100 else R.color.black_54
        val accentText = if (isDark) R.color.white_100 else R.color.black_87
        val primaryBg = if (isDark) R.color.colorDarkFloatingCard else R.color.white_100
        val dividerColor = if (isDark) R.color.white_12 else R.color.darkDivider
        val contentBg = if (isDark) R.color.white_12 else R.color.white_100

        findViewById<TextView>(R.id.selfCustomDetails).setTextColor(ContextCompat.getColor(context, primaryText))
        findViewById<LinearLayout>(R.id.cardLayout).setBackgroundResource(primaryBg)
        findViewById<TextView>(R.id.word).setTextColor(ContextCompat.getColor(context, primaryText))
        findViewById<TextView>(R.id.chExplainDetails).setTextColor(ContextCompat.getColor(context, primaryText))
        findViewById<TextView>(R.id.chDetails).setTextColor(ContextCompat.getColor(context, primaryText))
        findViewById<TextView>(R.id.enDetails).setTextColor(ContextCompat.getColor(context, primaryText))
        findViewById<TextView>(R.id.synonymsDetails).setTextColor(ContextCompat.getColor(context, primaryText))
        findViewById<TextView>(R.id.tagsText).setTextColor(ContextCompat.getColor(context, accentText))
        findViewById<TextView>(R.id.pronunciation).setTextColor(ContextCompat.getColor(context, tertiaryText))
        findViewById<TextView>(R.id.ukPronunciation).setTextColor(ContextCompat.getColor(context, tertiaryText))
        findViewById<TextView>(R.id.usTitle).setTextColor(ContextCompat.getColor(context, tertiaryText))
        findViewById<TextView>(R.id.ukTitle).setTextColor(ContextCompat.getColor(context, tertiaryText))
        findViewById<View>(R.id.divider).setBackgroundResource(dividerColor)
        findViewById<FrameLayout>(R.id.tagListContainer).setBackgroundResource(contentBg)
    }
}
