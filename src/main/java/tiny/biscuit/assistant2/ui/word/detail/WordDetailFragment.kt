/*
 * Shows the detail screen for one dictionary word. It reads the word from its arguments, looks up
 * the stored topic through the repository (adding the word to history first if no topic is found),
 * loads the full record on an IO thread and renders it on the main thread using seven display
 * flags read from preferences. A change to any of those preference keys refreshes its flag and
 * reloads the record. A change to the stored topic redraws the tag strip. Pronunciation taps and
 * the auto-play option both go through speak, which starts text-to-speech on demand, and the view
 * count is incremented at most once per fragment instance.
 */
package tiny.biscuit.assistant2.ui.word.detail

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmModel

import java.util.Locale

import javax.inject.Inject

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.tts.TtsController
import tiny.biscuit.assistant2.ui.contribute.WordContributeActivity
import tiny.biscuit.assistant2.ui.settings.DisplaySettingsActivity
import tiny.biscuit.assistant2.ui.tag.add.AddTagActivity
import tiny.biscuit.assistant2.ui.widget.TagView
import tiny.biscuit.assistant2.ui.widget.WordDetailsView
import tiny.biscuit.assistant2.ui.word.edit.EditWordActivity
import tiny.biscuit.assistant2.util.SystemUtils
import tiny.biscuit.assistant2.util.WordDetailDisplaySettings

/**
 * Listens to preferences from onCreate until onDestroy, so the display flags outlive each view.
 * Everything tied to a view (the load subscription, topic listeners, the TTS ready listener) is
 * released in onDestroyView.
 */
class WordDetailFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    init {
        // Injection runs at construction, so the four @Inject fields are set before onCreate first
        // reads prefs.
        ProjectApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var ttsManager: TtsController

    @Inject
    lateinit var trackingManager: EventTracker

    @Inject
    lateinit var wordManager: DictionaryRepository

    @Inject
    lateinit var prefs: Preferences

    /**
     * Stored topic for the word. It stays null if both lookups in onViewCreated fail, so every use
     * goes through ?.
     */
    private var currentWord: Topic? = null
    /**
     * Set from the arguments in onViewCreated and null before that. This is why the preference
     * handler checks it before reloading.
     */
    private var word: String? = null
    /**
     * The seven display flags each default to true when their preference key is missing. They are
     * passed to WordDetailsView on every render.
     */
    private var showSharedCustomWords = false
    private var showCustomWords = false
    private var showChExplain = false
    private var showEnExplain = false
    private var showTenses = false
    private var showSynonyms = false
    private var showSentences = false
    /**
     * Guards syncWord so the view count goes up at most once per instance, even though both
     * onViewCreated and setUserVisibleHint call it.
     */
    private var wordSubscribed = false
    /**
     * Holds only the most recent load. onDestroyView cancels it so showWord does not call
     * requireView after the view is gone.
     */
    private var loadSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the word_detail menu does not
        // appear.
        setHasOptionsMenu(true)
        // Flags must be read here, before onViewCreated calls loadWord, or the first render would
        // use the all-false field defaults.
        loadDisplayFlags()
        prefs.registerListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Each display key updates only its own flag and then reruns the full search through
        // loadWord. Keys not listed here are ignored.
        when (key) {
            "display_shared_custom_words" -> {
                showSharedCustomWords = prefs.getBoolean("display_shared_custom_words", true)
                if (word != null) {
                    loadWord(word!!)
                }
            }

            "display_custom_words" -> {
                showCustomWords = prefs.getBoolean("display_custom_words", true)
                if (word != null) {
                    loadWord(word!!)
                }
            }

            "display_ch_explain" -> {
                showChExplain = prefs.getBoolean("display_ch_explain", true)
                if (word != null) {
                    loadWord(word!!)
                }
            }
            "display_en_explain" -> {
                showEnExplain = prefs.getBoolean("display_en_explain", true)
                if (word != null) {
                    loadWord(word!!)
                }
            }
            "display_synonyms" -> {
                showSynonyms = prefs.getBoolean("display_synonyms", true)
                if (word != null) {
                    loadWord(word!!)
                }
            }
            "display_tenses" -> {
                showTenses = prefs.getBoolean("display_tenses", true)
                if (word != null) {
                    loadWord(word!!)
                }
            }
            "display_sentences" -> {
                showSentences = prefs.getBoolean("display_sentences", true)
                if (word != null) {
                    loadWord(word!!)
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_word_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The word comes only from the bundle built by newInstance. With no argument, nothing is
        // looked up, loaded or bound.
        word = arguments?.getString(ARG_WORD)
        word?.let { word ->
            currentWord = wordManager.findWord(Realm.getDefaultInstance(), word)
            // A second lookup follows addToHistory. currentWord can still be null, so every later
            // use goes through ?.
            if(currentWord == null){
                wordManager.addToHistory(word)
                currentWord = wordManager.findWord(Realm.getDefaultInstance(), word)
            }
            // Tags are redrawn whenever the stored topic changes. The listener is removed in
            // onDestroyView and added again with the next view.
            currentWord?.addChangeListener(RealmChangeListener<RealmModel> { showTags() })
            showTags()
            // loadWord depends on the flags loaded in onCreate, and bindSpeakButtons needs the
            // inflated view, so both must run here rather than earlier.
            loadWord(word)
            bindSpeakButtons(word)

            //lazy load when user visible
            word.let {
                // setUserVisibleHint can run before the view exists, while currentWord is still
                // null. In that case syncWord does nothing and leaves wordSubscribed false, and
                // this call covers the missed count.
                if(userVisibleHint){
                    syncWord()
                }
            }
        }

        // The checkbox shows the stored auto-play setting, which defaults to false.
        requireView().findViewById<AppCompatCheckBox?>(R.id.autoSpeakCheckBox)?.apply {
            isChecked = prefs.getBoolean("setting.auto_play_word", false)
        }
        requireView().findViewById<AppCompatCheckBox?>(R.id.autoSpeakCheckBox)?.setOnClickListener {
            // The click flips the stored value rather than reading the box's own state. The box is
            // then set again from the store so the two cannot drift apart.
            val isChecked = prefs.getBoolean("setting.auto_play_word", false)
            prefs.putBoolean("setting.auto_play_word", !isChecked)
            requireView().findViewById<AppCompatCheckBox?>(R.id.autoSpeakCheckBox)?.apply {
                this.isChecked = prefs.getBoolean("setting.auto_play_word", false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A pending ready callback from speak would otherwise toggle icons and speak after this
        // view is destroyed.
        ttsManager.setOnReadyListener(null)
        loadSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe()
            }
        }
        // Pairs with the listener added in onViewCreated, so a recreated view does not stack a
        // second tag listener.
        currentWord?.removeAllChangeListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate.
        prefs.unregisterListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.word_detail, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Add-tags and edit are started for a result and handled in onActivityResult. Contribute,
        // display settings and report are fire-and-forget.
        when (item.itemId) {
            R.id.action_add_tags -> {
                word?.let {
                    val intent = Intent(activity, AddTagActivity::class.java)
                    intent.putExtra("word", it)
                    startActivityForResult(intent, REQUEST_ADD_TAGS)
                    trackingManager.logEvent("open_add_tag_from_word_detail")
                }
            }

            R.id.action_contribute -> {
                contribute()
            }
            R.id.action_display_settings -> {
                startActivity(Intent(activity, DisplaySettingsActivity::class.java))
            }
            R.id.action_word_edit -> {
                word?.let {
                    val intent = Intent(activity, EditWordActivity::class.java)
                    intent.putExtra("type", 1)
                    intent.putExtra("word", it)
                    startActivityForResult(intent, REQUEST_WORD_EDIT)
                }
            }

            R.id.action_word_report -> {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App report")

                // The report body holds the word and the device info from SystemUtils, separated
                // by a blank line.
                emailIntent.putExtra(Intent.EXTRA_TEXT, """
$word

${SystemUtils.getDeviceInfo(context!!)}
                    """.trimIndent())
                val contextRun = context
                if (contextRun != null) {
                    // The email screen opens only if some app handles ACTION_SENDTO. Otherwise the
                    // tap does nothing.
                    if (emailIntent.resolveActivity(contextRun.packageManager) != null) {
                        startActivity(emailIntent)
                    }
                }

            }
        }
        // Every item, handled here or not, returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful edit reloads the record from the repository. A successful tag change only
        // redraws tags from the current topic.
        when (requestCode) {
            REQUEST_WORD_EDIT -> {
                if (resultCode == Activity.RESULT_OK) {
                    loadWord(word!!)
                }
            }
            REQUEST_ADD_TAGS -> {
                if (resultCode == Activity.RESULT_OK) {
                    showTags()
                }
            }
        }
    }

    /**
     * Each time the fragment becomes visible, it counts the view (once per instance), may
     * auto-speak the word, and re-syncs the auto-play checkbox in case the setting changed on
     * another page.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            syncWord()

            if (prefs.getBoolean("setting.auto_play_word")) {
                val word1 = arguments?.getString(ARG_WORD)!!
                // The skip key silences auto-play once, for one matching word. For example, if the
                // key holds "apple" and this page is "apple", the key is removed and nothing is
                // spoken; the next time the page becomes visible, "apple" is spoken. For a
                // different word, the word is spoken and the key is left in place.
                if (prefs.contains("skip_first_auto_speak_word")) {
                    if (prefs.getString("skip_first_auto_speak_word") == word1) {
                        prefs.remove("skip_first_auto_speak_word")
                    } else {
                        speak(getAutoSpeakLocale(), word1)
                    }
                } else {
                    speak(getAutoSpeakLocale(), word1)
                }
            }

            view?.findViewById<AppCompatCheckBox?>(R.id.autoSpeakCheckBox)?.apply {
                isChecked = prefs.getBoolean("setting.auto_play_word", false)
            }
        }
    }

    private fun getAutoSpeakLocale(): Locale {
        // Only an exact match with Locale.US.toString() gives US; any other stored value gives UK.
        // A missing key falls back to the US string, so it picks US.
        return if (prefs.getString("auto_speak_language", Locale.US.toString()) == Locale.US.toString()) {
            Locale.US
        } else {
            Locale.UK
        }
    }

    private fun syncWord() {
        if (!wordSubscribed) {
            currentWord?.let { topic ->
                wordSubscribed = true
                // The count is incremented on an IO thread. The result of incrementViewCount is
                // discarded, and the subscription is not kept.
                Observable.just(topic.name)
                        .subscribeOn(Schedulers.io())
                        .map { s: String ->
                            wordManager.incrementViewCount(s)
                        }.subscribe()
            }
        }
    }

    /**
     * Uses the same keys and true defaults as onSharedPreferenceChanged, so the initial values and
     * later updates agree.
     */
    private fun loadDisplayFlags() {
        showSharedCustomWords = prefs.getBoolean("display_shared_custom_words", true)
        showCustomWords = prefs.getBoolean("display_custom_words", true)
        showChExplain = prefs.getBoolean("display_ch_explain", true)
        showEnExplain = prefs.getBoolean("display_en_explain", true)
        showTenses = prefs.getBoolean("display_tenses", true)
        showSynonyms = prefs.getBoolean("display_synonyms", true)
        showSentences = prefs.getBoolean("display_sentences", true)
    }

    /**
     * Each accent has three tap targets (label, pronunciation text, speaker icon), and all three
     * speak the same locale.
     */
    private fun bindSpeakButtons(word: String) {
        requireView().findViewById<View>(R.id.usPronunciationLabel).setOnClickListener { speak(Locale.US, word) }
        requireView().findViewById<View>(R.id.usPronunciation).setOnClickListener { speak(Locale.US, word) }
        requireView().findViewById<View>(R.id.usSpeaker).setOnClickListener { speak(Locale.US, word) }
        requireView().findViewById<View>(R.id.ukPronunciationLabel).setOnClickListener { speak(Locale.UK, word) }
        requireView().findViewById<View>(R.id.ukPronunciation).setOnClickListener { speak(Locale.UK, word) }
        requireView().findViewById<View>(R.id.ukSpeaker).setOnClickListener { speak(Locale.UK, word) }
    }

    private fun speak(locale: Locale, word: String) {
        // Readiness is checked through isUsReady for both US and UK requests.
        if (ttsManager.isUsReady()) {
            ttsManager.speak(locale, word)
        } else {
            when (locale) {
                Locale.US -> {
                    view?.findViewById<View>(R.id.usPronunciationProcess)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.usSpeaker)?.visibility = View.GONE
                }

                Locale.UK -> {
                    view?.findViewById<View>(R.id.ukPronunciationProcess)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.ukSpeaker)?.visibility = View.GONE
                }
            }
            // The progress indicator for the tapped accent replaces its speaker icon until
            // text-to-speech reports ready. The listener clears itself first so it runs once, then
            // restores the icons and speaks.
            ttsManager.setOnReadyListener {
                ttsManager.setOnReadyListener(null)
                when (locale) {
                    Locale.US -> {
                        view?.findViewById<View>(R.id.usPronunciationProcess)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.usSpeaker)?.visibility = View.VISIBLE
                    }
                    Locale.UK -> {
                        view?.findViewById<View>(R.id.ukPronunciationProcess)?.visibility = View.GONE
                        view?.findViewById<View>(R.id.ukSpeaker)?.visibility = View.VISIBLE
                    }
                }
                ttsManager.speak(locale, word)
            }
            ttsManager.initialize()
        }
    }

    private fun openSingleWord(text: String) {
        // Surrounding quotes are stripped before the lookup, so a selection of "run" in quotes
        // becomes run. A blank result, or a word with no detail in the repository, opens nothing.
        // The opened screen gets the record's word, not the selected text.
        text.trimStart('"').trimEnd('"').let { word ->
            if (!word.isBlank()) {
                wordManager.getWordDetail(word)?.let { wordRecord ->
                    // open single word
                    val intent = Intent(activity, SingleWordDetailActivity::class.java)
                    intent.putExtra("word", wordRecord.word)
                    startActivity(intent)
                }
            }

        }
    }

    private fun showTags() {
        // Each tag colour string is parsed with Color.parseColor, so a value like "#FF0000"
        // becomes the tag's colour int. With no topic the tag strip is left as it is.
        currentWord?.let { topic ->
            val tags = topic.tags.map { tag ->
                TagView.Tag(tag.name, Color.parseColor(tag.color))
            }
            requireView().findViewById<TagView>(R.id.tagView).setTags(tags.toTypedArray(), " ")
        }
    }

    private fun loadWord(word: String) {
        // The default search runs first. If it yields null, searchWord(word, false) is tried. A
        // null from both reaches showWord, which leaves the view unchanged. Errors are only
        // logged.
        loadSubscription = Observable.just(word)
                .subscribeOn(Schedulers.io())
                .map { _: String ->
                    wordManager.searchWord(word)
                }
                .map { wordDetail: WordRecord? ->
                    wordDetail ?: wordManager.searchWord(word, false)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wordRecord: WordRecord? ->
                    showWord(wordRecord)
                }) { throwable: Throwable ->
                    Timber.e(throwable)
                }
    }

    private fun showWord(wordRecord: WordRecord?) {
        // Nothing is cleared on a null record, so the previous render, if any, stays on screen.
        if (wordRecord != null) {
            requireView().findViewById<AppCompatTextView>(R.id.word).text = wordRecord.word

            // Records flagged isCh hide the whole pronunciation row, including the speaker
            // buttons.
            if (wordRecord.isCh) {
                requireView().findViewById<LinearLayout>(R.id.pronunciationContainer).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.pronunciationContainer).visibility = View.VISIBLE
                // Brackets are added only around non-blank text. For example, "abc" shows as
                // "[abc]", while a blank or missing value shows an empty string.
                requireView().findViewById<AppCompatTextView>(R.id.usPronunciation).text =
                        if (wordRecord.pronunciation.isNotBlank()) "[${wordRecord.pronunciation}]" else ""
                requireView().findViewById<AppCompatTextView>(R.id.ukPronunciation).text =
                        if (wordRecord.ukPronunciation?.isNotBlank() == true) "[${wordRecord.ukPronunciation}]" else ""
            }

            // The language setting, defaulting to "zh_TW", is passed to WordDetailsView together
            // with the current flags.
            val localPrefer = prefs.getString("language_settings", "zh_TW")
            requireView().findViewById<WordDetailsView>(R.id.detailsView).apply {

                showWord(localPrefer, wordRecord, WordDetailDisplaySettings(
                        displaySharedCustomWords = showSharedCustomWords,
                        displayCustomWords = showCustomWords,
                        displayChExplain = showChExplain,
                        displayEnExplain = showEnExplain,
                        displayTenses = showTenses,
                        displaySynonyms = showSynonyms,
                        displaySentences = showSentences
                ))

                // Both listeners are set again on every render. Selected text opens a single-word
                // screen, and in-detail speaker taps go through the same speak path as the header
                // buttons.
                textSelectedListener = ::openSingleWord

                speakerListener = { locale, word ->
                    speak(locale, word)
                }

            }

        }

    }

    private fun contribute() {
        // The local copy is checked once for null, so the Intent and startActivity use the same
        // context.
        val context = context
        if (context != null) {
            word?.let { word ->
                val intent = Intent(context, WordContributeActivity::class.java)
                intent.putExtra("word", word)
                startActivity(intent)
            }
        }
    }

    companion object {

        private const val ARG_WORD = "word"

        /**
         * These request codes let onActivityResult tell the tag and edit results apart.
         */
        private const val REQUEST_ADD_TAGS = 8220
        private const val REQUEST_WORD_EDIT = 3213

        /**
         * Stores the word under ARG_WORD, which is the only way onViewCreated and
         * setUserVisibleHint receive it.
         */
        fun newInstance(word: String): WordDetailFragment {
            val fragment = WordDetailFragment()
            val bundle = Bundle()
            bundle.putString(ARG_WORD, word)
            fragment.arguments = bundle
            return fragment
        }
    }
}
