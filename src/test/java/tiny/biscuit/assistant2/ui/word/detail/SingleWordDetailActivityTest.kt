/*
 * Checks that the single-word detail screen shows the word given in its "word" extra with both of
 * its pronunciations. A WordRecord with a US and a UK pronunciation is stored first. The test
 * waits until the word is on screen and then checks that each pronunciation is shown in square
 * brackets.
 */
package tiny.biscuit.assistant2.ui.word.detail

import android.content.Intent
import android.widget.TextView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class SingleWordDetailActivityTest {

    @Test
    fun theWordOpensWithItsPronunciations() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.copyToRealm(WordRecord().apply {
                    // chExplain here is plain text, not the JSON that WordJsonParserTest parses;
                    // this test checks only the word and its pronunciations.
                    word = "apple"; wordLength = 5; pronunciation = "ˈæpəl"; ukPronunciation = "ˈæp.əl"; chExplain = "蘋果"
                })
            }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), SingleWordDetailActivity::class.java).putExtra("word", "apple")
        val activity = Robolectric.buildActivity(SingleWordDetailActivity::class.java, intent).setup().get()

        // The safe calls make the lambda give null, so the wait goes on, while the word view or
        // its text is still missing.
        waitFor { activity.findViewById<TextView>(R.id.word)?.text?.toString()?.takeIf { it == "apple" } }
        // The stored "ˈæpəl" must appear as "[ˈæpəl]", and the UK form below is wrapped the same
        // way.
        assertEquals("[ˈæpəl]", activity.findViewById<TextView>(R.id.usPronunciation).text.toString())
        assertEquals("[ˈæp.əl]", activity.findViewById<TextView>(R.id.ukPronunciation).text.toString())
    }
}
