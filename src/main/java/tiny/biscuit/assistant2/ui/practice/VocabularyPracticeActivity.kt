/*
 * Runs a vocabulary practice screen that shows each word either as a typed writing exercise or as
 * a flashcard with pronunciations, answer buttons and a details panel. The activity implements
 * PracticeView for PracticePresenter: user input from the menu, buttons, speakers and selected
 * text goes to the presenter, and the presenter calls back to fill the screen. In onCreate, intent
 * extras choose the word list before the first word is requested. The ankiMode flag, set by
 * whichever display method ran last, decides which options menu is inflated. Editing and tagging
 * open other screens for a result, and a RESULT_OK there makes the presenter refresh the current
 * word.
 */
package tiny.biscuit.assistant2.ui.practice

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Locale
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.practice.PracticeManager
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.ui.contribute.WordContributeActivity
import tiny.biscuit.assistant2.ui.settings.DisplaySettingsActivity
import tiny.biscuit.assistant2.ui.tag.add.AddTagActivity
import tiny.biscuit.assistant2.ui.word.detail.SingleWordDetailActivity
import tiny.biscuit.assistant2.ui.word.edit.EditWordActivity
import tiny.biscuit.assistant2.util.WordDetailDisplaySettings

class VocabularyPracticeActivity : BaseMvpActivity<PracticeView, PracticePresenter>(), PracticeView {
    @Inject
    lateinit var trackingManager: EventTracker
    @Inject
    lateinit var wordManager: DictionaryRepository
    @Inject
    lateinit var prefs: Preferences
    @Inject
    lateinit var adsManager: AdsManager

    init {
        ProjectApplication.appComponent.inject(this)
    }

    private var ankiMode = false
    override val layoutId = R.layout.activity_vocabulary_practice

    override fun createPresenter() = PracticePresenter(this)

    /**
     * onCreateOptionsMenu reads ankiMode to pick the menu, so the flag and the menu refresh are
     * handled together here.
     */
    private fun setAnkiMode(enabled: Boolean) {
        invalidateOptionsMenu()
        ankiMode = enabled
    }

    /**
     * The view listeners are bound before loadPracticeWords asks the presenter for the first word.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_anki_practice_view")

        setupToolbar()
        bindAnkiListeners()
        loadPracticeWords()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The flashcard mode gets R.menu.anki_practice, and the writing mode gets
        // R.menu.writing_practice.
        val menuRes = if (ankiMode) R.menu.anki_practice else R.menu.writing_practice
        menuInflater.inflate(menuRes, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_add_tags -> presenter.addTags()
            R.id.action_delete -> {
                trackingManager.logEvent("delete_word_from_practice")
                presenter.removeWord()
            }

            R.id.action_display_settings -> {
                trackingManager.logEvent("open_word_display_settings_from_practice")
                startActivity(Intent(this, DisplaySettingsActivity::class.java))
            }

            R.id.action_edit -> presenter.editWord()
            R.id.action_word_report -> presenter.reportWord()
        }
        // The super result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called when the presenter picks a writing exercise; it hides the flashcard view and shows
     * the writing view.
     */
    override fun showWritingPractice(wordDict: WordRecord, topic: Topic?) {
        setAnkiMode(false)
        findViewById<AnkiPracticeView>(R.id.ankiPracticeView).visibility = View.GONE
        findViewById<WritingPracticeView>(R.id.writingPracticeView).apply {
            visibility = View.VISIBLE
            // Each answer in the writing view goes back to the presenter as a correct flag plus
            // the word.
            onNextListener = { correct: Boolean, word: WordRecord ->
                this@VocabularyPracticeActivity.presenter.recordResult(correct, word)
            }
            showPractice(wordDict, topic)
        }
    }

    override fun displayWord(
        topic: Topic?,
        word: String,
        pronunciation: String,
        ukPronunciation: String?,
        pronunciationHidden: Boolean
    ) {
        // Switches to flashcard mode for the word being asked.
        setAnkiMode(true)

        // The keyboard is hidden before the writing view is hidden.
        findViewById<WritingPracticeView>(R.id.writingPracticeView).hideKeyboard()
        findViewById<WritingPracticeView>(R.id.writingPracticeView).visibility = View.GONE

        findViewById<AnkiPracticeView>(R.id.ankiPracticeView).apply {
            visibility = View.VISIBLE
            setTags(topic)
            setWord(word)
            setPronunciationVisibility(!pronunciationHidden)
            setUSPronunciation(pronunciation)
            // A missing UK pronunciation is shown as an empty string.
            setUKPronunciation(ukPronunciation ?: "")
        }
    }

    /**
     * Both arguments are needed to fill the details panel; if either is null, the panel is
     * cleared.
     */
    override fun showWord(wordRecord: WordRecord?, settings: WordDetailDisplaySettings?) {
        if (wordRecord != null && settings != null) {
            findViewById<AnkiPracticeView>(R.id.ankiPracticeView).apply {
                showWordDetails(
                    prefs.getString("language_settings", "zh_TW"),
                    wordRecord,
                    settings
                )
                setOnSpeakerListener { speakerType: Locale, sentence: String ->
                    this@VocabularyPracticeActivity.presenter.speakWord(speakerType, sentence)
                }
                setOnTextSelectedListener { text: String ->
                    openWordDetail(text)
                }
            }
        } else {
            findViewById<AnkiPracticeView>(R.id.ankiPracticeView).clearWordDetails()
        }
    }

    override fun setProgressVisible(visible: Boolean) {
        findViewById<AnkiPracticeView>(R.id.ankiPracticeView).setShowAnswerBtnVisibility(visible)
    }

    override fun setNextEnabled(enabled: Boolean) {
        findViewById<AnkiPracticeView>(R.id.ankiPracticeView).setLearnButtonsVisible(enabled)
    }

    override fun setAnswerEnabled(enabled: Boolean) {
        findViewById<AnkiPracticeView>(R.id.ankiPracticeView).setReviewButtonsVisible(enabled)
    }

    override fun setReviewTagVisible(visible: Boolean, date: String) {
        // When visible, the title is R.string.review_date formatted with the date; otherwise the
        // title is blank.
        title = if (visible) getString(R.string.review_date, date) else ""
    }

    override fun showPracticeOver() {
        val dialog = MaterialDialog(this)
        // With auto-dismiss off, each button closes the dialog itself. cancelable(false) means a
        // button has to be chosen.
        dialog.noAutoDismiss()
        dialog.title(R.string.practice_over)
        dialog.positiveButton(
            R.string.finish,
            null,
            {
                dialog.dismiss()
                trackingManager.logEvent("daily_practice_completed")
                // RESULT_OK tells the caller that the practice was finished.
                setResult(RESULT_OK)
                finish()
            })
        dialog.negativeButton(R.string.continue_practice, null) {
            dialog.dismiss()
            // Continuing closes the dialog and asks the presenter to undo the answer.
            this@VocabularyPracticeActivity.presenter.undoAnswer()
        }
        dialog.cancelable(false)
        dialog.show()
    }

    override fun openEditWord(word: String) {
        trackingManager.logEvent("open_edit_word_from_practice")
        val callback = Intent(this, EditWordActivity::class.java)
        // A RESULT_OK from this screen makes the presenter reload the current word.
        callback.putExtra("type", 1)
        callback.putExtra("word", word)
        // The request code routes the result to presenter.reloadWord in onActivityResult.
        startActivityForResult(callback, REQUEST_CODE_ADD_WORD)
    }

    override fun openAddTags(word: String) {
        trackingManager.logEvent("open_add_tags_from_practice")
        val addTagIntent = Intent(this, AddTagActivity::class.java)
        addTagIntent.putExtra("word", word)
        // A RESULT_OK from the tag screen makes the presenter show the current word's details
        // again.
        startActivityForResult(addTagIntent, REQUEST_CODE_ADD_TAGS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Unknown request codes and non-OK results are ignored.
        when (requestCode) {
            REQUEST_CODE_ADD_WORD -> if (resultCode == RESULT_OK) presenter.reloadWord()
            REQUEST_CODE_ADD_TAGS -> if (resultCode == RESULT_OK) presenter.showCurrentDetails()
            else -> {}
        }
    }

    override fun setSpeaking(locale: Locale, speaking: Boolean) {
        findViewById<AnkiPracticeView>(R.id.ankiPracticeView).setSpeakerProgress(locale, speaking)
    }

    override fun openContribute(word: String) {
        startActivity(Intent(this, WordContributeActivity::class.java).apply {
            putExtra("word", word)
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
    }

    /**
     * "practice_exam" takes priority over "practice_tags". With neither extra, the presenter gets
     * an empty list. In every case, showNextWord then starts the practice.
     */
    private fun loadPracticeWords() {
        when {
            intent.hasExtra("practice_exam") -> presenter.loadWordList(intent.getStringExtra("practice_exam")!!)

            intent.hasExtra("practice_tags") -> {
                // The tags string is split on commas, so "food,travel" gives ["food", "travel"].
                val tags = intent.getStringExtra("practice_tags")!!.split(",")
                presenter.setWordList(tags)
            }

            else -> presenter.setWordList(listOf())
        }
        presenter.showNextWord()
    }

    private fun bindAnkiListeners() {
        // Each button is logged with its own event name before the presenter is called.
        findViewById<AnkiPracticeView>(R.id.ankiPracticeView).apply {
            usSpeakerClickListener = {
                this@VocabularyPracticeActivity.presenter.speakCurrentWord(Locale.US)
            }
            ukSpeakerClickListener = {
                this@VocabularyPracticeActivity.presenter.speakCurrentWord(Locale.UK)
            }
            // Revealing the answer only logs the event and asks the presenter to update the
            // controls.
            showAnswerClickListener = {
                trackingManager.logEvent("show_answer")
                this@VocabularyPracticeActivity.presenter.refreshControls()
            }
            // The learn buttons send a ReviewAnswer through answerRating. The review buttons below
            // send a LearnAnswer through answerTyped.
            learnAgainClickListener = {
                trackingManager.logEvent("learn_again")
                this@VocabularyPracticeActivity.presenter
                    .answerRating(PracticeManager.ReviewAnswer.AGAIN)
            }
            learnMediumClickListener = {
                trackingManager.logEvent("learn_medium")
                this@VocabularyPracticeActivity.presenter
                    .answerRating(PracticeManager.ReviewAnswer.MEDIUM)
            }
            learnEasyClickListener = {
                trackingManager.logEvent("learn_easy")
                this@VocabularyPracticeActivity.presenter
                    .answerRating(PracticeManager.ReviewAnswer.EASY)
            }
            reviewForgotClickListener = {
                trackingManager.logEvent("review_forgot")
                this@VocabularyPracticeActivity.presenter
                    .answerTyped(PracticeManager.LearnAnswer.FORGOT)
            }
            reviewMediumClickListener = {
                trackingManager.logEvent("review_medium")
                this@VocabularyPracticeActivity.presenter
                    .answerTyped(PracticeManager.LearnAnswer.MEDIUM)
            }
            reviewEasyClickListener = {
                trackingManager.logEvent("review_easy")
                this@VocabularyPracticeActivity.presenter
                    .answerTyped(PracticeManager.LearnAnswer.EASY)
            }
        }
    }

    /**
     * Handles text selected in the details panel by opening that word in the single-word screen.
     */
    private fun openWordDetail(text: String) {
        // Only double quotes at the ends are removed, so "\"apple\"" becomes apple.
        val word = text.trim('"')
        if (word.isNotBlank()) {
            // If the repository has no entry, nothing opens. If it has one, the record's own word
            // is passed on, not the selected text.
            wordManager.getWordDetail(word)?.let { wordRecord: WordRecord ->
                startActivity(Intent(this, SingleWordDetailActivity::class.java).apply {
                    putExtra("word", wordRecord.word)
                })
            }
        }
    }

    companion object {
        /**
         * Two different codes let onActivityResult tell the edit screen's result apart from the
         * tag screen's result.
         */
        private const val REQUEST_CODE_ADD_WORD = 1232
        private const val REQUEST_CODE_ADD_TAGS = 2340
    }
}
