/*
 * Displays example sentences parsed from a JSON string, each row showing the English line above
 * its Chinese translation, with US and UK speaker controls. The layout is inflated into this frame
 * at construction, so showSentences can find the sentences container right away. Each call to
 * showSentences clears the container and rebuilds it. Tapping a speaker icon or its label hands
 * the English text to the matching listener, and the Chinese text is converted first when the
 * language asks for it.
 */
package tiny.biscuit.assistant2.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.zqc.opencc.android.lib.ChineseConverter
import com.zqc.opencc.android.lib.ConversionType
import org.json.JSONArray
import timber.log.Timber
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R

class FloatingWordSentencesView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    var onUsSpeakerClickListener: ((String)->Unit)? = null
    var onUkSpeakerClickListener: ((String)->Unit)? = null

    /**
     * sentenceStr must be a JSON array of objects with "en" and "ch" strings. Rows are added one
     * at a time, so if the third element lacks "ch", the first two rows stay on screen and the
     * error is only logged. An empty or malformed string leaves the container empty.
     */
    fun showSentences(theme: Int, language: String, sentenceStr: String) {
        findViewById<LinearLayout>(R.id.sentences).removeAllViews()
        try {
            val sentencesArr = JSONArray(sentenceStr)
            val inflater = LayoutInflater.from(context)
            for (i in 0 until sentencesArr.length()) {
                val json = sentencesArr.getJSONObject(i)
                val en = json.getString("en")
                val ch = convertSentence(language, json.getString("ch"))
                val v = inflater.inflate(R.layout.item_floating_sentence, findViewById<LinearLayout>(R.id.sentences), false)
                val sentence = v.findViewById<TextView>(R.id.sentence)
                sentence.text = en + "\n" + ch
                sentence.setTextColor(
                    ContextCompat.getColor(sentence.context,
                            (if (theme == AppCompatDelegate.MODE_NIGHT_YES) R.color.white_100
                                else R.color.darkPrimaryText))
                )
                v.findViewById<View>(R.id.usIcon).setOnClickListener { onUsSpeakerClickListener?.invoke(en) }
                v.findViewById<View>(R.id.us).setOnClickListener { onUsSpeakerClickListener?.invoke(en) }
                v.findViewById<View>(R.id.ukIcon).setOnClickListener { onUkSpeakerClickListener?.invoke(en) }
                v.findViewById<View>(R.id.uk).setOnClickListener { onUkSpeakerClickListener?.invoke(en) }
                findViewById<LinearLayout>(R.id.sentences).addView(v)
            }
        } catch (e: Exception) {
            // no sentence loaded
            Timber.e(e)
        }
    }

    private fun convertSentence(language: String, s: String): String {
        var sentence = s
        // Only the exact value "zh_CN" triggers the TW2SP conversion; any other language returns
        // the text unchanged.
        if (language == "zh_CN") {
            sentence = ChineseConverter.convert(sentence, ConversionType.TW2SP, ProjectApplication.appContext)
        }
        return sentence
    }

    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.floating_word_sentences, this, true)
    }

    init {
        inflateLayout()
    }

}
