/*
 * Runs a flash-card drill over a list of words. The list is built on a background thread, and each
 * card shows a word with its US and UK pronunciations, with a details panel that can be revealed
 * under it. Words come from a saved session in preferences if one exists; otherwise they come from
 * a bundled exam JSON asset or from word IDs passed in the intent, shuffled and cut to a set
 * count. The position field, the title and the shown card move together through updateTitle and
 * showNextCard, which wrap around both ends of the list. Auto-play is an Rx chain that alternates
 * card and details at a chosen interval and saves the list and position to preferences; it is
 * stopped in onPause and restarted in onResume.
 */
package tiny.biscuit.assistant2.ui.practice.wordCard

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import org.json.JSONArray
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers
import timber.log.Timber
import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.tts.TtsController
import tiny.biscuit.assistant2.ui.settings.DisplaySettingsActivity
import tiny.biscuit.assistant2.ui.widget.WordDetailsView
import tiny.biscuit.assistant2.util.WordDetailDisplaySettings
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class WordCardPracticeActivity : BaseActivity() {

    /**
     * Injection runs at construction, so the injected fields are set before onCreate reads them.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    @Inject lateinit var wordManager: DictionaryRepository
    @Inject lateinit var prefs: Preferences
    @Inject lateinit var ttsManager: TtsController
    @Inject lateinit var trackingManager: EventTracker

    private lateinit var wordList: List<String>

    private lateinit var currentWord: WordRecord
    /**
     * Read once on first use, so a later change to this preference is not seen by this activity
     * instance.
     */
    private val languageProvider: String by lazy {
        prefs.getString("language_settings", "zh_TW")
    }

    /**
     * Index of the shown card; -1 means none yet, so the first advance lands on index 0.
     */
    private var position: Int = -1

    /**
     * Seconds between card and details, and again between details and the next card, during
     * auto-play.
     */
    private var durationSeconds: Long = 2L
    private var autoPlayTimer: Subscription? = null
    private var playing: Boolean = false
    private var voiceOn: Boolean = false
    /**
     * Set by onPause when auto-play was running, so onResume knows to restart it.
     */
    private var resumeAfterPause: Boolean = false

    private val language: String get() = languageProvider

    /**
     * Besides swapping the icon, starting subscribes a fresh auto-play chain and stopping
     * unsubscribes the current one.
     */
    private fun setPlaying(play: Boolean) {
        findViewById<ImageView>(R.id.playButton).setImageResource(
            if (play) R.drawable.ic_pause_24 else R.drawable.ic_play_arrow_24
        )
        if (play) startAutoPlay() else {
            autoPlayTimer?.unsubscribe()
            autoPlayTimer = null
        }
        playing = play
    }

    /**
     * The default "en_US" equals Locale.US.toString(), so the default and that exact value give
     * US; any other stored string falls back to UK.
     */
    private val speechLocale: Locale
        get() = when (prefs.getString("auto_speak_language", "en_US")) {
            Locale.US.toString() -> Locale.US
            else -> Locale.UK
        }

    private fun updateVolumeIcon(on: Boolean) {
        findViewById<ImageView>(R.id.voiceButton).setImageResource(
            if (on) R.drawable.ic_volume_up_24 else R.drawable.ic_volume_off_24
        )
        voiceOn = on
    }

    private fun updateDurationLabel(sec: Long) {
        findViewById<AppCompatTextView>(R.id.durationTime).text =
            getString(R.string.interval_time, sec)
        durationSeconds = sec
    }

    /**
     * The title shows a one-based count: pos 4 of 20 words gives "5 / 20". Callers clamp or wrap
     * by calling again, which overwrites an out-of-range title.
     */
    private fun updateTitle(pos: Int) {
        title = String.format("%s / %s", pos + 1, wordList.size)
        position = pos
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_word_card_review_view")
        setContentView(R.layout.activity_word_card_practice)
        setupToolbar()
        loadWordList()
    }

    override fun onResume() {
        super.onResume()
        // Restarting steps back one card first, so the card shown at pause is shown again.
        if (resumeAfterPause) {
            resumeAfterPause = false
            setPlaying(true)
        }
    }

    override fun onPause() {
        super.onPause()
        if (playing) {
            resumeAfterPause = true
            setPlaying(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (autoPlayTimer?.isUnsubscribed == false) autoPlayTimer?.unsubscribe()
        autoPlayTimer = null
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.review_card_practice, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_display_settings -> {
                val intent = Intent(this, DisplaySettingsActivity::class.java)
                intent.putExtra("settings_type", "type_review_card")
                startActivityForResult(intent, 9523)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Display settings may have changed, and buildDisplaySettings rereads them. Visible
        // details are redrawn now, while a hidden panel picks up the settings the next time it is
        // shown.
        if (requestCode == 9523) {
            val view = findViewById<WordDetailsView>(R.id.wordDetailsView)
            if (view.visibility == View.VISIBLE) showDetails()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
    }

    private fun loadWordList() {
        // Word selection reads preferences, assets and the repository off the main thread. The
        // result and any error, such as a bad tag ID or a missing asset, are handled on the main
        // thread.
        Observable.just(null)
            .map { selectWords() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An empty list, including a saved session of "[]", ends the activity before any
                // card view is bound.
                if (it.isEmpty()) {
                    Toast.makeText(this, R.string.word_list_empty, Toast.LENGTH_SHORT).show()
                    finish()
                    return@subscribe
                }
                wordList = it
                // Resuming restores the stored position, and showNextCard then advances it. A
                // saved 4 shows index 5, and the default -1 shows index 0.
                if (prefs.contains("review_temp")) {
                    updateTitle(prefs.getInt("review_temp_position", -1))
                }
                bindListeners()
                showNextCard()
                updateVolumeIcon(prefs.getBoolean("auto_play_card_voice", false))
            }, {
                Timber.e(it)
                Toast.makeText(this, it.localizedMessage, Toast.LENGTH_SHORT).show()
                finish()
            })
    }

    private fun selectWords(): List<String> {
        return if (prefs.contains("review_temp")) {
            loadTempWords()
        } else {
            val count = prefs.getInt("review_card_settings_count", 20)
            pickNewWords(count)
        }
    }

    private fun loadTempWords(): List<String> {
        val json = JSONArray(prefs.getString("review_temp", "[]"))
        return (0 until json.length()).map { json.getString(it) }
    }

    private fun pickNewWords(count: Int): List<String> {
        return if (intent.hasExtra("practice_exam")) {
            val exam = intent.getStringExtra("practice_exam")!!
            loadExamWords(exam, count)
        } else {
            // Tags arrive as comma-separated numeric IDs; a non-number throws and reaches the
            // error branch of loadWordList.
            val ids: List<Long> =
                if (intent.hasExtra("practice_tags")) {
                    intent.getStringExtra("practice_tags")!!
                        .split(",")
                        .map { it.toLong() }
                } else emptyList()
            val words = wordManager.getWordsByIds(ids).let {
                // Shuffled in both cases. With 50 words and a count of 20, a random 20 are kept.
                if (it.size > count) it.shuffled().subList(0, count) else it.shuffled()
            }
            words.map { it.name }
        }
    }

    private fun loadExamWords(exam: String, count: Int): List<String> {
        val list = ArrayList<String>()
        val json = assets.open("$exam.json").bufferedReader().use { it.readText() }
        val arr = JSONArray(json)
        (0 until arr.length()).forEach { list.add(arr.getString(it)) }
        // Unlike the tag path, a list no longer than count keeps the asset's order unshuffled.
        return if (list.size > count) list.shuffled().subList(0, count) else list
    }

    private fun bindListeners() {
        findViewById<TextView>(R.id.usLabel).setOnClickListener {
            speak(Locale.US, currentWord.word)
        }
        findViewById<AppCompatTextView>(R.id.usPronunciation).setOnClickListener {
            speak(Locale.US, currentWord.word)
        }
        findViewById<ImageButton>(R.id.usSpeaker).setOnClickListener {
            speak(Locale.US, currentWord.word)
        }
        findViewById<TextView>(R.id.ukLabel).setOnClickListener {
            speak(Locale.UK, currentWord.word)
        }
        findViewById<AppCompatTextView>(R.id.ukPronunciation).setOnClickListener {
            speak(Locale.UK, currentWord.word)
        }
        findViewById<ImageButton>(R.id.ukSpeaker).setOnClickListener {
            speak(Locale.UK, currentWord.word)
        }
        findViewById<ImageView>(R.id.playButton).setOnClickListener {
            setPlaying(!playing)
        }
        findViewById<ImageView>(R.id.voiceButton).setOnClickListener {
            updateVolumeIcon(!voiceOn)
            prefs.putBoolean("auto_play_card_voice", voiceOn)
        }
        // Restores the saved interval before auto-play can read it.
        updateDurationLabel(prefs.getLong("auto_play_card_duration", 2L))
        findViewById<AppCompatTextView>(R.id.durationTime).setOnClickListener {
            setPlaying(false)
            // Playback is stopped first because the interval is fixed into the chain when it is
            // built, so the next start uses the new value.
            MaterialDialog(this)
                .title(R.string.duration_title)
                .listItems(R.array.card_auto_play_duration) { _, which, _ ->
                    val sec = when (which) {
                        // Maps the dialog index to seconds: index 1 is 3, index 2 is 4, and any
                        // other index is 2.
                        1 -> 3L
                        2 -> 4L
                        else -> 2L
                    }
                    updateDurationLabel(sec)
                    prefs.putLong("auto_play_card_duration", sec)
                }.show()
        }
        // Manual stepping stops auto-play and opens the details at once.
        findViewById<AppCompatButton>(R.id.previousButton).setOnClickListener {
            setPlaying(false)
            updateTitle(position - 1)
            // Wraps from before the first card to the last; index -1 becomes size - 1.
            if (position < 0) updateTitle(wordList.size - 1)
            // If the repository finds no record, the title and position move but the card keeps
            // showing the previous word.
            wordManager.searchWord(wordList[position])?.let {
                currentWord = it
                updateWordViews()
                showDetails()
            }
        }
        findViewById<AppCompatButton>(R.id.nextButton).setOnClickListener {
            setPlaying(false)
            updateTitle(position + 1)
            // Stepping past the end wraps back to index 0.
            if (position >= wordList.size) updateTitle(0)
            wordManager.searchWord(wordList[position])?.let {
                currentWord = it
                updateWordViews()
                showDetails()
            }
        }
        // Speaker taps inside the details panel use the same speak path as the pronunciation
        // views.
        findViewById<WordDetailsView>(R.id.wordDetailsView).speakerListener = { locale, text ->
            speak(locale, text)
        }
    }

    /**
     * The list is saved first so a later launch can resume it. Each round of the chain shows the
     * next card, waits durationSeconds, shows the details on the main thread, waits again and
     * saves the position, then repeat resubscribes. With a 3 second interval each card takes about
     * 6 seconds.
     */
    private fun startAutoPlay() {
        saveTempWords()
        // Any earlier chain is cancelled so an old timer does not keep advancing cards alongside
        // the new one.
        if (autoPlayTimer?.isUnsubscribed == false) autoPlayTimer?.unsubscribe()
        autoPlayTimer = null
        // Step back one card, since each round starts by moving to the next card
        updateTitle(position - 1)
        // From -1 the step back gives -2, which is clamped so the first round shows index 0.
        if (position < -1) updateTitle(-1)
        // Next card, its details after the interval, then the position is saved
        autoPlayTimer = Observable.just(null)
            .observeOn(AndroidSchedulers.mainThread())
            .map { showNextCard() }
            .delay(durationSeconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map { showDetails() }
            .delay(durationSeconds, TimeUnit.SECONDS)
            .map { savePosition() }
            .repeat()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnCompleted(Action0 {
                showNextCard()
                setPlaying(false)
                prefs.remove("review_temp")
                prefs.remove("review_temp_position")
            })
            .subscribe()
    }

    private fun showNextCard() {
        // Hides the details so each new card starts with only the word showing.
        findViewById<WordDetailsView>(R.id.wordDetailsView).visibility = View.GONE
        updateTitle(position + 1)
        // With 20 words, index 19 advances to 20 and wraps to 0, titled "1 / 20".
        if (position >= wordList.size) updateTitle(0)
        wordManager.searchWord(wordList[position])?.let {
            currentWord = it
            updateWordViews()
            // The word is spoken only when the voice toggle is on, in the locale chosen by
            // auto_speak_language.
            if (voiceOn) speak(speechLocale, it.word)
        }
    }

    private fun showDetails() {
        findViewById<WordDetailsView>(R.id.wordDetailsView).apply {
            visibility = View.VISIBLE
            // Uses the record held in currentWord, so it shows whichever card was last found.
            showWord(language, currentWord, buildDisplaySettings())
        }
    }

    /**
     * Every flag is reread from preferences on each call; by default the first three flags are on
     * and the other four are off.
     */
    private fun buildDisplaySettings() = WordDetailDisplaySettings(
        prefs.getBoolean("card_display_shared_custom_words", true),
        prefs.getBoolean("card_display_custom_words", true),
        prefs.getBoolean("card_display_ch_explain", true),
        prefs.getBoolean("card_display_en_explain", false),
        prefs.getBoolean("card_display_tenses", false),
        prefs.getBoolean("card_display_synonyms", false),
        prefs.getBoolean("card_display_sentences", false)
    )

    private fun saveTempWords() {
        val json = JSONArray().apply {
            for (word in wordList) put(word)
        }
        // Its presence is what selectWords checks to resume a session.
        prefs.putString("review_temp", json.toString())
    }

    private fun savePosition() {
        // Runs after the second delay of each round, so the saved index is always a card whose
        // details were shown.
        prefs.putInt("review_temp_position", position)
    }

    private fun updateWordViews() {
        val word = currentWord
        findViewById<AppCompatTextView>(R.id.word).text = word.word
        // Brackets are added only around non-blank text; the UK value may also be null.
        findViewById<AppCompatTextView>(R.id.usPronunciation).text = if (word.pronunciation.isNotBlank()) "[${word.pronunciation}]" else ""
        findViewById<AppCompatTextView>(R.id.ukPronunciation).text = if (word.ukPronunciation.isNullOrBlank()) "" else "[${word.ukPronunciation}]"
    }

    private fun speak(locale: Locale, text: String) {
        // When the US voice is ready, the text is spoken at once. Otherwise the callback given to
        // configure first calls configure(null) and then speaks, and initEngines is called after
        // the callback is registered.
        if (ttsManager.isUsReady()) {
            ttsManager.speak(locale, text)
        } else {
            ttsManager.configure {
                ttsManager.configure(null)
                ttsManager.speak(locale, text)
            }
            ttsManager.initEngines()
        }
    }

    companion object
}
