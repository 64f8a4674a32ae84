/*
 * Runs a word-practice screen. A PracticeManager decides which word comes next, and the presenter
 * shows that word on a PracticeView as a review, learn or writing card. setWordList or
 * loadWordList must build that manager before anything else runs. showNextWord is the hub: each
 * answer, removal, undo or writing result updates the manager and then calls it again. currentWord
 * and mode are set by showNextWord and read by every other action, and refreshControls restores
 * the controls that showing a learn card disabled.
 */
package tiny.biscuit.assistant2.ui.practice

import android.content.Context
import android.text.format.DateUtils
import org.json.JSONArray
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.practice.PracticeManager
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.tts.TtsController
import tiny.biscuit.assistant2.util.WordDetailDisplaySettings
import java.util.Locale
import javax.inject.Inject

class PracticePresenter(context: Context) : BaseRealmPresenter<PracticeView>(context) {
    private enum class StudyMode {
        LEARN, REVIEW
    }

    @Inject
    lateinit var ttsManager: TtsController

    @Inject
    lateinit var wordManager: DictionaryRepository

    @Inject
    lateinit var prefs: Preferences

    @Inject
    lateinit var storage: TagDao

    /**
     * Lateinit, so calling showNextWord or an answer method before setWordList or loadWordList
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var ankiBrain: PracticeManager

    private var currentWord: WordRecord? = null
    private var mode = StudyMode.LEARN
    private var wordList: List<String> = emptyList()
    private var listName: String? = null

    init {
        // Injection runs in init so the @Inject fields are filled before any method reads them.
        ProjectApplication.appComponent.inject(this)
    }

    /**
     * Only a stored value equal to Locale.US.toString(), which is also the "en_US" default, maps
     * to US; any other value falls back to UK.
     */
    private val speechLocale: Locale
        get() = when (prefs.getString("auto_speak_language", "en_US")) {
            Locale.US.toString() -> Locale.US
            else -> Locale.UK
        }

    private val isSharedCustomWordsShown: Boolean
        get() = prefs.getBoolean("display_shared_custom_words", true)

    private val isCustomWordsShown: Boolean
        get() = prefs.getBoolean("display_custom_words", true)

    private val isEnExplainShown: Boolean
        get() = prefs.getBoolean("display_en_explain", true)

    private val isChExplainShown: Boolean
        get() = prefs.getBoolean("display_ch_explain", true)

    private val isTensesShown: Boolean
        get() = prefs.getBoolean("display_tenses", true)

    private val isSynonymsShown: Boolean
        get() = prefs.getBoolean("display_synonyms", true)

    private val isSentencesShown: Boolean
        get() = prefs.getBoolean("display_sentences", true)

    fun setWordList(value: List<String>) {
        // Each entry is parsed with toLong, so a non-numeric string throws NumberFormatException,
        // while wordList keeps the raw strings.
        ankiBrain = PracticeManager(wordManager, prefs, value.map { it.toLong() })
        wordList = value
    }

    fun loadWordList(name: String) {
        val words = ArrayList<String>()

        // Reads assets/<name>.json as a JSON array of strings; a missing asset throws IOException
        // and malformed text throws JSONException.
        val json = context.assets.open("$name.json").bufferedReader().use { it.readText() }
        val wordArray = JSONArray(json)

        for (i in 0 until wordArray.length()) {
            val word = wordArray.getString(i)
            words.add(word)
        }
        ankiBrain = PracticeManager(wordManager, prefs, emptyList(), words)
        listName = name
    }

    /**
     * Priority is review words, then new words, then writing words; only when all three come back
     * null is the temporary state cleared and the end screen shown.
     */
    fun showNextWord() {
        val reviewWord = ankiBrain.nextReviewWord()
        if (reviewWord != null) {
            // Review card
            mode = StudyMode.REVIEW
            currentWord = reviewWord.word
            // Converts the last practice time into relative text measured from now, such as "3
            // days ago".
            val lastPractice = DateUtils.getRelativeTimeSpanString(reviewWord.lastTime.time).toString()
            view.setReviewTagVisible(true, lastPractice)
            // currentWord was assigned a non-null record just above, so the !! cannot fail here.
            if (ankiBrain.isWritingEnabled() && ankiBrain.hasExample(currentWord!!)) {
                showWritingCard()
            } else {
                // Writing disabled or no example sentences: show word detail view
                showLearnCard()
            }
        } else {
            // Learn card: new words
            view.setReviewTagVisible(false)
            val nextWord = ankiBrain.nextWord()
            if (nextWord != null) {
                mode = StudyMode.LEARN
                currentWord = nextWord
                showLearnCard()
            } else if (ankiBrain.nextWritingWord().also { currentWord = it } != null) {
                mode = StudyMode.LEARN
                showWritingCard()
            } else {
                // reach the end of list
                currentWord = null
                ankiBrain.clearTemp()
                view.showPracticeOver()
            }
        }
    }

    private fun showWritingCard() {
        currentWord?.let {
            val detail = wordManager.findWord(realmForUI, it.word)

            view.showWritingPractice(it, detail)
        }
    }

    private fun showLearnCard() {
        currentWord?.let { record ->
            val detail = wordManager.findWord(realmForUI, record.word)
            if (record.isCh) {
                view.displayWord(detail, record.word, "", "", true)
            } else {
                speakCurrentWord(speechLocale)
                view.displayWord(detail, record.word, record.pronunciation, record.ukPronunciation)
            }
        }

        // Runs even when currentWord is null, blanking the word panel and blocking both buttons
        // until refreshControls runs.
        view.showWord(null, null)
        view.setProgressVisible(true)
        view.setNextEnabled(false)
        view.setAnswerEnabled(false)
    }

    fun refreshControls() {
        currentWord?.let {
            view.showWord(
                it, WordDetailDisplaySettings(
                    isSharedCustomWordsShown,
                    isCustomWordsShown,
                    isChExplainShown,
                    isEnExplainShown,
                    isTensesShown,
                    isSynonymsShown,
                    isSentencesShown
                )
            )
        }

        view.setProgressVisible(false)
        // Learn cards advance with Next, while review cards need an answer rating before moving
        // on.
        when (mode) {
            StudyMode.LEARN -> {
                view.setNextEnabled(true)
                view.setAnswerEnabled(false)
            }
            StudyMode.REVIEW -> {
                view.setNextEnabled(false)
                view.setAnswerEnabled(true)
            }
        }
    }

    fun speakWord(loc: Locale, word: String) {
        // Only the US engine's readiness is checked, whatever loc is. Otherwise a one-shot
        // callback, cleared on its first call, hides the speaking indicator and speaks once
        // initEngines finishes.
        if (ttsManager.isUsReady()) {
            ttsManager.speak(loc, word)
        } else {
            view.setSpeaking(loc, true)
            ttsManager.setTtsCallback {
                ttsManager.setTtsCallback(null)
                view.setSpeaking(loc, false)
                ttsManager.speak(loc, word)
            }
            ttsManager.initEngines()
        }
    }

    fun speakCurrentWord(locale: Locale) {
        currentWord?.let { speakWord(locale, it.word) }
    }

    fun answerRating(answer: PracticeManager.ReviewAnswer) {
        // The rating is recorded only when a word is current, but the next card is requested
        // either way.
        currentWord?.let { ankiBrain.recordReviewAnswer(it, answer) }
        showNextWord()
    }

    fun answerTyped(answer: PracticeManager.LearnAnswer) {
        // Record word
        currentWord?.let {
            ankiBrain.recordLearnAnswer(it.word, answer)
            showNextWord()
        }
    }

    fun editWord() {
        currentWord?.let { view.openEditWord(it.word) }
    }

    fun reloadWord() {
        currentWord?.let {
            // Re-fetches the record so edits made elsewhere are shown, replacing currentWord with
            // the search result.
            currentWord = wordManager.searchWord(it.word)
            refreshControls()
        }
    }

    fun showCurrentDetails() {
        currentWord?.let {
            val detail = wordManager.findWord(realmForUI, it.word)
            if (it.isCh) {
                view.displayWord(detail, it.word, "", "", true)
            } else {
                view.displayWord(detail, it.word, it.pronunciation, it.ukPronunciation)
            }
        }
    }

    fun removeWord() {
        currentWord?.let {
            ankiBrain.removeWord(it.word)
            // The word leaves the practice queue before it is deleted from the dictionary, then
            // the next card is picked.
            wordManager.deleteWord(it.word, true)
            showNextWord()
        }
    }

    fun addTags() {
        currentWord?.let { view.openAddTags(it.word) }
    }

    fun undoAnswer() {
        // Reloads the manager's word state and picks the next card from what it now holds.
        ankiBrain.loadWords()
        showNextWord()
    }

    fun recordResult(correct: Boolean, wordDict: WordRecord) {
        // Uses the passed record rather than currentWord; the flag tells the manager whether the
        // result came from a review card.
        ankiBrain.updateWritingResult(wordDict.word, correct, mode == StudyMode.REVIEW)
        showNextWord()
    }

    fun reportWord() {
        currentWord?.let {
            view.openContribute(it.word)
        }
    }
}
