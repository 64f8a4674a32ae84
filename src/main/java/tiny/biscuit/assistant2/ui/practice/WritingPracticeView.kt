/*
 * Runs a fill-in-the-word writing drill: it shows a Chinese sentence alongside its English
 * counterpart, hides the target word inside the English text, and checks what the user types
 * against that word. showPractice must run first for each word, because it sets the word, its
 * record and the chosen sentence that every handler reads later. Handlers are bound once at
 * construction. The hint buttons reveal part of the word or its details. A correct answer marks
 * the word, then reports true through onNextListener after two seconds. A wrong answer reveals
 * both answers and waits for the next button, which reports false. If the record has no usable
 * sentence, showPractice reports true at once and leaves the screen as it was.
 */
package tiny.biscuit.assistant2.ui.practice

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.android.synthetic.main.writing_practice_view.view.*

import org.json.JSONArray
import org.json.JSONObject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import timber.log.Timber

import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.util.WordDetailDisplaySettings
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.practice.PracticeManager
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.tts.TtsController
import tiny.biscuit.assistant2.ui.widget.TagView

/**
 * Built from layout inflation with attrs; the init block injects dependencies before inflating, so
 * the injected fields are set before any handler can fire.
 */
class WritingPracticeView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    @Inject
    lateinit var ttsManager: TtsController

    @Inject
    lateinit var prefs: Preferences

    /**
     * Looked up once on first use and reused by showPractice and hideKeyboard; showSentenceReview
     * does its own lookup instead.
     */
    private val inputMethodManager: InputMethodManager by lazy {
        this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * word, wordDict and sentenceJSON are reassigned by each showPractice call, and handlers read
     * them at click time, so they always act on the latest word.
     */
    private lateinit var word: String
    private lateinit var wordDict: WordRecord
    /**
     * Assigned only when a matching sentence exists; on the early-return path it keeps the
     * previous word's sentence.
     */
    private lateinit var sentenceJSON: JSONObject
    /**
     * Only a stored value equal to Locale.US's string form "en_US" selects US; anything else, such
     * as "en_GB" or "fr_FR", falls back to UK.
     */
    private val autoSpeakLanguage: Locale
        get() {
            val autoSpeakLanguage = prefs.getString("auto_speak_language", "en_US")
            return (if (autoSpeakLanguage == Locale.US.toString()) Locale.US else Locale.UK)
        }
    /**
     * The Boolean is true after a correct answer or a skipped word, and false when the user
     * presses next.
     */
    var onNextListener: ((Boolean, WordRecord) -> Unit)? = null

    fun showPractice(wordRecord: WordRecord, topic: Topic?) {
        wordDict = wordRecord
        word = wordDict.word

        // The record's sentence field is parsed as a JSON array; malformed JSON throws
        // JSONException out of showPractice.
        val matchedSentence = findMatchingSentence(JSONArray(wordDict.sentence))
        // No sentence fits, so the listener is invoked synchronously and no view state is touched.
        if (matchedSentence == null) {
            Timber.d("WritingPracticeView:$word")
            onNextListener?.invoke(true, wordDict)
            return
        }
        sentenceJSON = matchedSentence

        // Caps typing at the word's length, for example 5 characters for "apple", the same limit
        // the counter shows.
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(word.length))
        textInputLayout.counterMaxLength = word.length
        highlightWordInSentence()

        // Show prompt card
        wordHint.visibility = View.VISIBLE
        explainHint.visibility = View.VISIBLE

        tip.visibility = View.VISIBLE
        tipButtonsContainer.visibility = View.VISIBLE

        inputContainer.visibility = View.VISIBLE

        // Hide answer reveal
        next.visibility = View.GONE

        correctAnswerTitle.visibility = View.GONE
        correctAnswer.visibility = View.GONE
        inputAnswerTitle.visibility = View.GONE
        inputAnswer.visibility = View.GONE


        // Set Tags
        updateTags(topic)

        // Hide word details
        wordDetails.hideContainer()

        // Posted to the view's queue, so the keyboard request runs after showPractice returns.
        input.post {
            inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideKeyboard() {
        input.post {
            inputMethodManager.hideSoftInputFromWindow(input.windowToken, 0)
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a colour string it cannot read.
     */
    private fun updateTags(topic: Topic?) {
        if (topic == null) {
            tagGroup.visibility = View.GONE
            return
        }
        val tags = topic.tags
        if (tags.size > 0) {
            tagGroup.visibility = View.VISIBLE
            tagGroup.setTags(tags.map { TagView.Tag(it.name, Color.parseColor(it.color)) }.toTypedArray(), " ")
        } else {
            tagGroup.visibility = View.GONE
        }
    }

    /**
     * Returns the first entry, in array order, whose "en" text matches the whole-word pattern and
     * whose "ch" text is not blank. getString throws if either key is missing, even on entries
     * that would not match.
     */
    private fun findMatchingSentence(array: JSONArray): JSONObject? {
        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)
            val en = obj.getString("en")
            val ch = obj.getString("ch")

            if (PracticeManager.wordPattern(word).containsMatchIn(en)) {
                if (ch.isNotBlank()) {
                    return obj
                }
            }
        }
        return null
    }

    /** Where the word starts in the sentence, as the whole-word pattern finds it; -1 if absent. */
    private fun wordStart(sentence: String): Int =
        PracticeManager.wordPattern(word).find(sentence)?.let { it.range.first + if (it.value.startsWith(" ")) 1 else 0 } ?: -1

    /**
     * Text and background get the same accent colour, so the word shows only as a solid block
     * marking its position.
     */
    private fun highlightWordInSentence() {
        val sentence = sentenceJSON.getString("en")
        val start = wordStart(sentence)
        // If the word is absent, start is -1 and end is word.length - 1; for a 4-letter word, the
        // highlight after clamping covers 0..3.
        val end = start + word.length
        applySentenceHighlight(start, end, ContextCompat.getColor(context, R.color.colorAccent), false)
        chSentence.text = sentenceJSON.getString("ch")
    }

    /**
     * Called once from init; each handler reads the current fields when clicked.
     */
    private fun bindListeners() {
        wordHint.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                val sentence = sentenceJSON.getString("en")
                // Shifting start forward by one and keeping end at start plus length minus one
                // leaves the first letter readable. For "apple" found at 10, the span is 11..15,
                // which hides "pple" and shows "a".
                val offset = 1 // For showing first char
                val start = wordStart(sentence) + offset
                val end = start + word.length - offset
                applySentenceHighlight(start, end, ContextCompat.getColor(context, R.color.colorAccent), false)
                wordHint.visibility = View.GONE
            }
        })
        explainHint.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                loadWordDetails()
                explainHint.visibility = View.GONE
            }
        })
        speak.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                ttsManager.speak(autoSpeakLanguage, word)
            }
        })
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty input shows showAnswer and hides confirm, and any text swaps them.
                // Clearing input with setText("") also fires this handler.
                showAnswer.visibility = if (s?.length == 0) View.VISIBLE else View.GONE
                confirm.visibility = if (s?.length == 0) View.GONE else View.VISIBLE
            }
        })
        showAnswer.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                speakWord()
                showSentenceReview()
            }
        })
        confirm.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Exact, case-sensitive comparison against the word.
                if (input.text.toString() == word) {
                    // map runs the review steps on the main thread. next is hidden right after
                    // showSentenceReview shows it, so this path advances on its own instead of
                    // waiting for the button.
                    Observable.just(null as Void?).observeOn(AndroidSchedulers.mainThread()).map { _ ->
                        showSentenceReview()
                        next.visibility = View.GONE

                        input.setText("")
                        markWordCorrect()
                        speakWord()
                    }.delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(object : Action0 {
                        override fun call() {
                            onNextListener?.invoke(true, wordDict)
                        }

                    }).subscribe()

                } else {
                    // The answers are revealed before input is cleared, so revealCorrectAnswer can
                    // still copy the typed text into inputAnswer.
                    speakWord()
                    revealCorrectAnswer()
                    input.setText("")
                }
            }
        })
        next.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                onNextListener?.invoke(false, wordDict)
            }
        })
        input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes every editor action; only Done is routed to confirm.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirm.callOnClick()
                }
                return true
            }
        })
    }

    private fun speakWord() {
        val locale = autoSpeakLanguage
        ttsManager.speak(locale, word)
    }

    /**
     * With reveal set, only the lighter background is applied, so the word becomes readable.
     */
    private fun revealCorrectAnswer() {
        correctAnswerTitle.visibility = View.VISIBLE
        correctAnswer.visibility = View.VISIBLE
        correctAnswer.text = word
        inputAnswerTitle.visibility = View.VISIBLE
        inputAnswer.text = input.text.toString()
        inputAnswer.visibility = View.VISIBLE

        showSentenceReview()

        val sentence = sentenceJSON.getString("en")
        val start = wordStart(sentence)
        val end = start + word.length
        applySentenceHighlight(start, end, ContextCompat.getColor(context, R.color.colorAccentLight), true);
    }

    /**
     * Setting enSentence to plain text drops any span. revealCorrectAnswer and markWordCorrect
     * therefore highlight after calling this, while the showAnswer path leaves the sentence
     * unmarked.
     */
    private fun showSentenceReview() {
        loadWordDetails()
        enSentence.text = sentenceJSON.getString("en")
        tip.visibility = View.GONE
        tipButtonsContainer.visibility = View.GONE
        inputContainer.visibility = View.GONE
        next.visibility = View.VISIBLE
        input.post {
            val inputMethodManager: InputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(input.windowToken, 0)
        }
    }

    private fun loadWordDetails() {
        // Defaults to "zh_TW" when no language is stored.
        val lang = prefs.getString("language_settings", "zh_TW")
        wordDetails.showWord(lang, wordDict, WordDetailDisplaySettings(false, false, true, false, false, false, false))
    }

    /**
     * A start or end of -1 is mapped to 0, and spans use flags 0. When reveal is false, a matching
     * foreground span makes the text blend into its background.
     */
    private fun applySentenceHighlight(start: Int, end: Int, @ColorInt color: Int, reveal: Boolean) {
        val sentence = sentenceJSON.getString("en")

        val spannable = SpannableString(sentence)
        // A start of -1, from the word not being found, is clamped to 0 so setSpan gets a valid
        // offset.
        spannable.setSpan(
            BackgroundColorSpan(color),
            if (start == -1) 0 else start,
            if (end == -1) 0 else end,
            0
        )
        if (!reveal) {
            spannable.setSpan(
                ForegroundColorSpan(color),
                if (start == -1) 0 else start,
                if (end == -1) 0 else end,
                0
            )
        }
        enSentence.text = spannable
    }

    /**
     * The primary light background marks success, and the word's text stays readable.
     */
    private fun markWordCorrect() {
        val sentence = sentenceJSON.getString("en")
        val start = wordStart(sentence)
        val end = start + word.length
        applySentenceHighlight(start, end, ContextCompat.getColor(context, R.color.colorPrimaryLight), true);
    }

    private fun inflateView() {
        LayoutInflater.from(context).inflate(R.layout.writing_practice_view, this, true)
        bindListeners()
    }


    /**
     * Injection must come before inflateView so that ttsManager and prefs exist before any handler
     * runs.
     */
    init {
        ProjectApplication.appComponent.inject(this)
        inflateView()
    }

}
