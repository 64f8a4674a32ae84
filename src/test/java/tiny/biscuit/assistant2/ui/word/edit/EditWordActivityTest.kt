/*
 * Tests EditWordActivity in two ways of opening it. With type 0 it adds a word: the first save
 * stores a Notice, and a second save of the same word is refused. With type 1 and a word that has
 * a WordRecord, the screen shows that word's dictionary explanation. Both tests check the result
 * through Realm or through the views only.
 */
package tiny.biscuit.assistant2.ui.word.edit

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.dictionary.WordRecord

@RunWith(RobolectricTestRunner::class)
class EditWordActivityTest {

    @Test
    fun anAddedWordIsSavedWithItsNoteAndASecondAddIsRefused() {
        // Type 0 comes with no word extra, so the word and the note are typed into the fields.
        val intent = Intent(RuntimeEnvironment.getApplication(), EditWordActivity::class.java).putExtra("type", 0)
        val activity = Robolectric.buildActivity(EditWordActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.word).setText("gist")
        activity.findViewById<EditText>(R.id.detail).setText("the main point")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        // The word is still "gist" when the note changes. The second save must add no second
        // Notice and leave the first link as it was.
        activity.findViewById<EditText>(R.id.detail).setText("changed")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))

        Realm.getDefaultInstance().use { realm ->
            assertEquals(listOf("the main point"), realm.where(Notice::class.java).equalTo("title", "gist").findAll().map { it.link })
        }
    }

    @Test
    fun editingAWordsNoteShowsItsDictionaryExplanation() {
        // chExplain holds JSON keyed by part of speech, the form that WordJsonParserTest parses.
        // The shown text must contain its one meaning.
        Realm.getDefaultInstance().use { it.executeTransaction { r ->
            r.copyToRealm(WordRecord().apply { word = "gist"; wordLength = 4; chExplain = "{\"n.\":[\"要點\"]}" })
        } }
        // As the word detail menu's edit item opens it.
        val intent = Intent(RuntimeEnvironment.getApplication(), EditWordActivity::class.java).putExtra("type", 1).putExtra("word", "gist")
        val activity = Robolectric.buildActivity(EditWordActivity::class.java, intent).setup().get()

        // Both the title and the text of the dictionary part must be visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.detailFromDictTitle).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.detailFromDict).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.detailFromDict).text.contains("要點"))
    }
}
