/*
 * Checks the anki-style practice card for a word that is new to the history. One word record is
 * stored in the default Realm and added to the history, and then the practice activity is opened.
 * Opening it shows the word with the learn buttons hidden. Tapping show-answer swaps the
 * show-answer button for the learn buttons.
 */
package tiny.biscuit.assistant2.ui.practice

import android.view.View
import android.widget.TextView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.dictionary.cache.RealmWordRepository
import tiny.biscuit.assistant2.model.repository.HistoryWordRepository
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class VocabularyPracticeActivityTest {

    @Test
    fun aNewWordShowsItsCardThenTheLearnButtonsAfterTheAnswer() {
        val prefs = PreferencesImpl(RuntimeEnvironment.getApplication())
        // The record has to exist in Realm before addToHistory runs, so that the history entry
        // refers to a stored word.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r -> r.copyToRealm(WordRecord().apply { word = "walk"; wordLength = 4; chExplain = "走" }) }
        }
        // The history repository is built from the same PreferencesImpl as the Realm and tag
        // layers, so all three read the same settings.
        HistoryWordRepository(RealmWordRepository(prefs), TagDaoImpl(prefs), prefs).addToHistory("walk")

        val activity = Robolectric.buildActivity(VocabularyPracticeActivity::class.java).setup().get()
        val card = activity.findViewById<AnkiPracticeView>(R.id.ankiPracticeView)
        assertEquals("walk", card.findViewById<TextView>(R.id.word).text.toString())
        // Before the answer is shown, only the show-answer control is offered.
        assertEquals(View.GONE, card.findViewById<View>(R.id.learnButtonsContainer).visibility)

        card.findViewById<View>(R.id.showAnswer).performClick()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.learnButtonsContainer).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.showAnswer).visibility)
    }
}
