/*
 * Shows one practice card on screen. It inflates its layout and routes clicks on child views to
 * nullable callback properties that the host assigns. It also offers setters that change the text
 * or visibility of those children, so the host decides which of the show-answer button and the
 * learn and review button rows appear. Every child lookup goes through findCachedView, which keeps
 * each view in viewCache after the first search.
 */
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
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.ui.widget.TagView
import tiny.biscuit.assistant2.ui.widget.WordDetailsView
import tiny.biscuit.assistant2.util.WordDetailDisplaySettings
import java.util.HashMap
import java.util.Locale

/**
 * Only the two-argument constructor exists, so the view can be inflated from layout XML or built
 * with a non-null AttributeSet, but not created from code with a context alone.
 */
class AnkiPracticeView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Maps a layout id to the child view found for it. Entries are added lazily and never removed.
     */
    private val viewCache = HashMap<Int, View>()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so viewCache is
     * already created here. If viewCache were declared below this block, findCachedView would hit
     * a null map during construction.
     */
    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.anki_practice_view, this, true)
        bindClickListeners()
    }

    /**
     * Each lambda reads its callback property at click time, so a listener assigned after
     * construction still takes effect, and a null one makes the click do nothing. The title, the
     * pronunciation text and the speaker button all trigger the same callback for their accent.
     */
    private fun bindClickListeners() {
        findCachedView<TextView>(R.id.usTitle).setOnClickListener { usSpeakerClickListener?.invoke() }
        findCachedView<AppCompatTextView>(R.id.usPronunciation).setOnClickListener { usSpeakerClickListener?.invoke() }
        findCachedView<ImageButton>(R.id.usSpeaker).setOnClickListener { usSpeakerClickListener?.invoke() }
        findCachedView<TextView>(R.id.ukTitle).setOnClickListener { ukSpeakerClickListener?.invoke() }
        findCachedView<AppCompatTextView>(R.id.ukPronunciation).setOnClickListener { ukSpeakerClickListener?.invoke() }
        findCachedView<ImageButton>(R.id.ukSpeaker).setOnClickListener { ukSpeakerClickListener?.invoke() }
        findCachedView<AppCompatButton>(R.id.showAnswer).setOnClickListener { showAnswerClickListener?.invoke() }
        findCachedView<AppCompatButton>(R.id.learnAgain).setOnClickListener { learnAgainClickListener?.invoke() }
        findCachedView<AppCompatButton>(R.id.learnMedium).setOnClickListener { learnMediumClickListener?.invoke() }
        findCachedView<AppCompatButton>(R.id.learnEasy).setOnClickListener { learnEasyClickListener?.invoke() }
        findCachedView<AppCompatButton>(R.id.reviewForgot).setOnClickListener { reviewForgotClickListener?.invoke() }
        findCachedView<AppCompatButton>(R.id.reviewMedium).setOnClickListener { reviewMediumClickListener?.invoke() }
        findCachedView<AppCompatButton>(R.id.reviewEasy).setOnClickListener { reviewEasyClickListener?.invoke() }
    }

    var usSpeakerClickListener: (() -> Unit)? = null
    var ukSpeakerClickListener: (() -> Unit)? = null
    var showAnswerClickListener: (() -> Unit)? = null
    var learnAgainClickListener: (() -> Unit)? = null
    var learnMediumClickListener: (() -> Unit)? = null
    var learnEasyClickListener: (() -> Unit)? = null
    var reviewForgotClickListener: (() -> Unit)? = null
    var reviewMediumClickListener: (() -> Unit)? = null
    var reviewEasyClickListener: (() -> Unit)? = null

    /**
     * A null topic and a topic with no tags give the same result: the tag group is hidden.
     * Otherwise each tag becomes a TagView.Tag, and the tags are passed with a single space as
     * separator. Color.parseColor throws IllegalArgumentException for a color string it cannot
     * parse.
     */
    fun setTags(topic: Topic?) {
        if (topic != null) {
            if (topic.tags.size > 0) {
                findCachedView<TagView>(R.id.tagGroup).visibility = VISIBLE
                findCachedView<TagView>(R.id.tagGroup).setTags(topic.tags.map { tag: Tag ->
                    TagView.Tag(tag.name, Color.parseColor(tag.color))
                }.toTypedArray(), " ")
            } else {
                findCachedView<TagView>(R.id.tagGroup).visibility = GONE
            }
        } else {
            findCachedView<TagView>(R.id.tagGroup).visibility = GONE
        }
    }

    fun setWord(word: String) {
        findCachedView<TextView>(R.id.word).text = word
    }

    fun setPronunciationVisibility(visible: Boolean) {
        findCachedView<LinearLayout>(R.id.pronunciationContainer).visibility = if (visible) VISIBLE else GONE
    }

    fun setUSPronunciation(str: String) {
        // A non-empty value is wrapped in brackets, so "abc" is shown as "[abc]". An empty value
        // clears the text rather than showing "[]".
        findCachedView<AppCompatTextView>(R.id.usPronunciation).text = if (str.length > 0) "[$str]" else ""
    }

    fun setUKPronunciation(str: String) {
        findCachedView<AppCompatTextView>(R.id.ukPronunciation).text = if (str.length > 0) "[$str]" else ""
    }

    fun showWordDetails(language: String, wordDict: WordRecord, displaySettings: WordDetailDisplaySettings) {
        findCachedView<WordDetailsView>(R.id.wordDetails).showWord(language, wordDict, displaySettings)
    }

    /**
     * Stores the listener on the word-details child. This view does not call it itself.
     */
    fun setOnSpeakerListener(listener: (Locale, String) -> Unit) {
        findCachedView<WordDetailsView>(R.id.wordDetails).speakerListener = listener
    }

    fun setOnTextSelectedListener(listener: (text: String) -> Unit) {
        findCachedView<WordDetailsView>(R.id.wordDetails).textSelectedListener = listener
    }

    fun clearWordDetails() {
        findCachedView<WordDetailsView>(R.id.wordDetails).hideContainer()
    }

    fun setShowAnswerBtnVisibility(visible: Boolean) {
        findCachedView<AppCompatButton>(R.id.showAnswer).visibility = if (visible) VISIBLE else GONE
    }

    fun setLearnButtonsVisible(visible: Boolean) {
        findCachedView<LinearLayout>(R.id.learnButtonsContainer).visibility = if (visible) VISIBLE else GONE
    }

    fun setReviewButtonsVisible(visible: Boolean) {
        findCachedView<LinearLayout>(R.id.reviewButtonsContainer).visibility = if (visible) VISIBLE else GONE
    }

    /**
     * The progress bar and the speaker button for one accent are swapped, so exactly one of them
     * is visible. Any locale other than Locale.US or Locale.UK, compared with equals, changes
     * nothing.
     */
    fun setSpeakerProgress(locale: Locale, visible: Boolean) {
        if (locale == Locale.US) {
            if (visible) {
                findCachedView<ProgressBar>(R.id.usProgressBar).visibility = VISIBLE
                findCachedView<ImageButton>(R.id.usSpeaker).visibility = GONE
            } else {
                findCachedView<ProgressBar>(R.id.usProgressBar).visibility = GONE
                findCachedView<ImageButton>(R.id.usSpeaker).visibility = VISIBLE
            }
        } else if (locale == Locale.UK) {
            if (visible) {
                findCachedView<ProgressBar>(R.id.ukProgressBar).visibility = VISIBLE
                findCachedView<ImageButton>(R.id.ukSpeaker).visibility = GONE
            } else {
                findCachedView<ProgressBar>(R.id.ukProgressBar).visibility = GONE
                findCachedView<ImageButton>(R.id.ukSpeaker).visibility = VISIBLE
            }
        }
    }

    // Looks a child view up once and keeps it for later calls.
    private fun <T : View> findCachedView(id: Int): T {
        // The cast to T is unchecked because T is erased. A caller asking for the wrong type gets
        // a ClassCastException where the result is used, not here.
        return viewCache.getOrPut(id) {
            this.findViewById<T>(id)
        } as T
    }
}
