package tiny.biscuit.assistant2.ui.practice

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.ViewIds
import tiny.biscuit.assistant2.model.entity.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.ui.widget.TagView
import tiny.biscuit.assistant2.ui.widget.WordDetailsView
import tiny.biscuit.assistant2.util.WordDetailDisplaySettings
import java.util.HashMap
import java.util.Locale

class AnkiPracticeView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * This must stay declared above the init block. Kotlin runs initializers in order, so a later
     * declaration would still be null when initView runs.
     */
    private val viewCache = HashMap<Int, View>()

    init {
        initView()
    }

    private fun initView() {
        // Attaches the layout to this view. This must come before bindClickListeners, because the
        // lookups there need the inflated children.
        LayoutInflater.from(context).inflate(R.layout.anki_practice_view, this, true)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        // Each lambda reads its listener property at click time, so listeners can be assigned
        // after construction. While a listener is null, the click does nothing. The title,
        // pronunciation text and speaker icon all trigger the same callback.
        findCachedView<TextView>(ViewIds.Id.usTitle).setOnClickListener { usSpeakerClickListener?.invoke() }
        findCachedView<AppCompatTextView>(ViewIds.Id.usPronunciation).setOnClickListener { usSpeakerClickListener?.invoke() }
        findCachedView<ImageButton>(ViewIds.Id.usSpeaker).setOnClickListener { usSpeakerClickListener?.invoke() }
        findCachedView<TextView>(ViewIds.Id.ukTitle).setOnClickListener { ukSpeakerClickListener?.invoke() }
        findCachedView<AppCompatTextView>(ViewIds.Id.ukPronunciation).setOnClickListener { ukSpeakerClickListener?.invoke() }
        findCachedView<ImageButton>(ViewIds.Id.ukSpeaker).setOnClickListener { ukSpeakerClickListener?.invoke() }
        findCachedView<AppCompatButton>(ViewIds.Id.showAnswer).setOnClickListener { showAnswerClickListener?.invoke() }
        findCachedView<AppCompatButton>(ViewIds.Id.learnAgain).setOnClickListener { learnAgainClickListener?.invoke() }
        findCachedView<AppCompatButton>(ViewIds.Id.learnMedium).setOnClickListener { learnMediumClickListener?.invoke() }
        findCachedView<AppCompatButton>(ViewIds.Id.learnEasy).setOnClickListener { learnEasyClickListener?.invoke() }
        findCachedView<AppCompatButton>(ViewIds.Id.reviewForgot).setOnClickListener { reviewForgotClickListener?.invoke() }
        findCachedView<AppCompatButton>(ViewIds.Id.reviewMedium).setOnClickListener { reviewMediumClickListener?.invoke() }
        findCachedView<AppCompatButton>(ViewIds.Id.reviewEasy).setOnClickListener { reviewEasyClickListener?.invoke() }
    }

    /**
     * These initializers run after the init block. That is harmless because the listeners are only
     * read when a click happens.
     */
    var usSpeakerClickListener: (() -> Unit)? = null
    var ukSpeakerClickListener: (() -> Unit)? = null
    var showAnswerClickListener: (() -> Unit)? = null
    var learnAgainClickListener: (() -> Unit)? = null
    var learnMediumClickListener: (() -> Unit)? = null
    var learnEasyClickListener: (() -> Unit)? = null
    var reviewForgotClickListener: (() -> Unit)? = null
    var reviewMediumClickListener: (() -> Unit)? = null
    var reviewEasyClickListener: (() -> Unit)? = null

    fun setTags(topic: Topic?) {
        // A null topic and a topic with no tags both hide the tag group.
        if (topic != null) {
            if (topic.tags.size > 0) {
                findCachedView<TagView>(ViewIds.Id.tagGroup).visibility = VISIBLE
                // Color.parseColor throws IllegalArgumentException if a tag's color string cannot
                // be parsed.
                findCachedView<TagView>(ViewIds.Id.tagGroup).setTags(topic.tags.map { tag: Tag ->
                    TagView.Tag(tag.name, Color.parseColor(tag.color))
                }.toTypedArray(), " ")
            } else {
                findCachedView<TagView>(ViewIds.Id.tagGroup).visibility = GONE
            }
        } else {
            findCachedView<TagView>(ViewIds.Id.tagGroup).visibility = GONE
        }
    }

    fun setWord(w: String) {
        findCachedView<TextView>(ViewIds.Id.word).text = w
    }

    fun setPronunciationVisibility(visible: Boolean) {
        findCachedView<LinearLayout>(ViewIds.Id.pronunciationContainer).visibility = if (visible) VISIBLE else GONE
    }

    fun setUSPronunciation(str: String) {
        // An empty string clears the text instead of showing "[]". For example, "tɛst" becomes
        // "[tɛst]".
        findCachedView<AppCompatTextView>(ViewIds.Id.usPronunciation).text = if (str.length > 0) "[$str]" else ""
    }

    fun setUKPronunciation(str: String) {
        findCachedView<AppCompatTextView>(ViewIds.Id.ukPronunciation).text = if (str.length > 0) "[$str]" else ""
    }

    fun showWordDetails(language: String, wordDict: WordRecord, displaySettings: WordDetailDisplaySettings) {
        findCachedView<WordDetailsView>(ViewIds.Id.wordDetails).showWord(language, wordDict, displaySettings)
    }

    fun setOnSpeakerListener(listener: (Locale, String) -> Unit) {
        findCachedView<WordDetailsView>(ViewIds.Id.wordDetails).setSpeakerListener(listener)
    }

    fun setOnTextSelectedListener(listener: (text: String) -> Unit) {
        findCachedView<WordDetailsView>(ViewIds.Id.wordDetails).setTextSelectedListener(listener)
    }

    fun clearWordDetails() {
        findCachedView<WordDetailsView>(ViewIds.Id.wordDetails).hideContainer()
    }

    fun setShowAnswerBtnVisibility(visible: Boolean) {
        findCachedView<AppCompatButton>(ViewIds.Id.showAnswer).visibility = if (visible) VISIBLE else GONE
    }

    fun setLearnButtonsVisible(visible: Boolean) {
        findCachedView<LinearLayout>(ViewIds.Id.learnButtonsContainer).visibility = if (visible) VISIBLE else GONE
    }

    fun setReviewButtonsVisible(visible: Boolean) {
        findCachedView<LinearLayout>(ViewIds.Id.reviewButtonsContainer).visibility = if (visible) VISIBLE else GONE
    }

    fun setSpeakerProgress(locale: Locale, visible: Boolean) {
        // Only Locale.US and Locale.UK are handled, and any other locale is ignored. The progress
        // bar and speaker button swap places, so only one of the two is shown.
        if (locale == Locale.US) {
            if (visible) {
                findCachedView<ProgressBar>(ViewIds.Id.usProgressBar).visibility = VISIBLE
                findCachedView<ImageButton>(ViewIds.Id.usSpeaker).visibility = GONE
            } else {
                findCachedView<ProgressBar>(ViewIds.Id.usProgressBar).visibility = GONE
                findCachedView<ImageButton>(ViewIds.Id.usSpeaker).visibility = VISIBLE
            }
        } else if (locale == Locale.UK) {
            if (visible) {
                findCachedView<ProgressBar>(ViewIds.Id.ukProgressBar).visibility = VISIBLE
                findCachedView<ImageButton>(ViewIds.Id.ukSpeaker).visibility = GONE
            } else {
                findCachedView<ProgressBar>(ViewIds.Id.ukProgressBar).visibility = GONE
                findCachedView<ImageButton>(ViewIds.Id.ukSpeaker).visibility = VISIBLE
            }
        }
    }

    // Looks a child view up once and keeps it for later calls.
    private fun <T : View> findCachedView(id: Int): T {
        // Results are cached by id alone, so each id must always be requested as the same view
        // type. The unchecked cast means a wrong type fails where the caller uses the result, not
        // here.
        return viewCache.getOrPut(id) {
            this.findViewById<T>(id)
        } as T
    }
}
