/*
 * Checks that the writing-practice cloze masks the target word as a whole word and never matches
 * the same letters inside a longer word.
 */
package tiny.biscuit.assistant2.ui.practice

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.dictionary.WordRecord

@RunWith(RobolectricTestRunner::class)
class WritingPracticeViewTest {

    @Test
    fun theClozeHidesTheWholeWordNotALetterRunInsideAnotherWord() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The view is created directly inside a bare AppCompatActivity, so no practice screen is
        // involved.
        val view = WritingPracticeView(activity, Robolectric.buildAttributeSet().build())
        var passedOn: Boolean? = null
        // passedOn stays null unless the view skips the card and reports a result through
        // onNextListener.
        view.onNextListener = { correct, _ -> passedOn = correct }

        view.showPractice(WordRecord().apply {
            word = "car"
            sentence = """[{"en":"Oscar drove his car.","ch":"奧斯卡開他的車。"}]"""
        }, null)

        // The card is shown rather than passed on, and the mask covers "car", not "car" in "Oscar".
        assertNull(passedOn)
        val text = view.findViewById<TextView>(R.id.enSentence).text as Spanned
        // single() fails the test if the sentence carries zero mask spans or more than one.
        val mask = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals("car", text.substring(text.getSpanStart(mask), text.getSpanEnd(mask)))
        // In "Oscar drove his car.", the letters "car" first appear at index 2 inside "Oscar". The
        // standalone word starts at index 16, so 16 proves the whole-word match.
        assertEquals(16, text.getSpanStart(mask))
    }
}
