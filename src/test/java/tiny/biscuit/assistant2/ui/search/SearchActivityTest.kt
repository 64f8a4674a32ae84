/*
 * Checks that prefix search in SearchActivity lists matches shortest first and opens the chosen
 * word. Words are seeded into the default Realm with a JSON chExplain. Typing is followed by
 * idleFor before the adapter is read. Opening a word starts WordDetailActivity with a "word" extra
 * and records a Topic row for it.
 */
package tiny.biscuit.assistant2.ui.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.ui.idleFor
import tiny.biscuit.assistant2.ui.word.detail.WordDetailActivity

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Test
    fun typedPrefixListsShortestFirstAndOpensTheChosenWord() {
        // The words are inserted longest first, so insertion order alone cannot satisfy the
        // shortest-first assertion.
        Realm.getDefaultInstance().use { it.executeTransaction { r ->
            for (w in listOf("zebrafish", "zebra", "zeb")) r.copyToRealm(WordRecord().apply { word = w; wordLength = w.length; chExplain = "{\"n\":[\"$w\"]}" })
        } }
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.keyword).setText("zeb")
        // Results are read only after idleFor(1200) has waited out the delay between typing and
        // the list update.
        idleFor(1200)
        val adapter = activity.findViewById<RecyclerView>(R.id.wordList).adapter as WordAdapter
        // The order follows word length: zeb has 3 letters, zebra 5, zebrafish 9.
        assertEquals(listOf("zeb", "zebra", "zebrafish"), adapter.words.map { it.first })

        // The click callback is invoked directly with the word, so no row layout is needed.
        adapter.onWordClick!!.invoke("zebra")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(WordDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("zebra", opened.getStringExtra("word"))
        // Opening a word also stores it as a Topic, which shows that it was added to the history.
        assertTrue(Realm.getDefaultInstance().use { r -> r.where(Topic::class.java).equalTo("name", "zebra").findFirst() != null })
    }

    @Test
    fun aTrailingSpaceStillListsThePrefixAndTheSearchKeyOpensTheWord() {
        Realm.getDefaultInstance().use { it.executeTransaction { r ->
            for (w in listOf("zebrafish", "zebra")) r.copyToRealm(WordRecord().apply { word = w; wordLength = w.length; chExplain = "{\"n\":[\"$w\"]}" })
        } }
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val keyword = activity.findViewById<EditText>(R.id.keyword)
        // The trailing space must not stop "zebra" from matching as a prefix.
        keyword.setText("zebra ")
        idleFor(1200)
        val adapter = activity.findViewById<RecyclerView>(R.id.wordList).adapter as WordAdapter
        assertEquals(listOf("zebra", "zebrafish"), adapter.words.map { it.first })

        // The search action opens the top match, "zebra", without a row being tapped.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("zebra", shadowOf(activity).nextStartedActivity.getStringExtra("word"))
    }
}
