/*
 * Checks that the word-card screen steps through the history words and wraps from the last card
 * back to the first. The title shows the position as "current / total".
 */
package tiny.biscuit.assistant2.ui.practice.wordCard

import android.view.View
import android.widget.TextView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class WordCardPracticeActivityTest {

    @Test
    fun cardsStepThroughTheHistoryWordsAndWrapAround() {
        // Each word gets both a WordRecord and a Topic with the same name. The Topic rows make up
        // the history that the cards are built from.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                for (w in listOf("walk", "bake")) {
                    r.copyToRealm(WordRecord().apply { word = w; wordLength = w.length })
                    r.copyToRealm(Topic().apply { name = w })
                }
            }
        }
        val activity = Robolectric.buildActivity(WordCardPracticeActivity::class.java).setup().get()
        // Polls until the title reads "1 / 2". takeIf yields null until then, which shows that
        // both words have loaded.
        waitFor { activity.title?.toString()?.takeIf { it == "1 / 2" } }
        val first = activity.findViewById<TextView>(R.id.word).text.toString()

        activity.findViewById<View>(R.id.nextButton).performClick()
        assertEquals("2 / 2", activity.title.toString())
        val second = activity.findViewById<TextView>(R.id.word).text.toString()
        // The two words may come in either order, so they are compared as a set.
        assertEquals(setOf("walk", "bake"), setOf(first, second))

        // Going next from "2 / 2" wraps to "1 / 2" and shows the first word again.
        activity.findViewById<View>(R.id.nextButton).performClick()
        assertEquals("1 / 2", activity.title.toString())
        assertEquals(first, activity.findViewById<TextView>(R.id.word).text.toString())
    }
}
