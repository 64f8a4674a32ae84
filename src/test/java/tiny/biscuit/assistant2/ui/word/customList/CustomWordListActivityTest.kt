/*
 * Checks that tapping a listed custom word opens EditWordActivity for that word. One Notice is
 * stored, and the test waits for its row and clicks the row's item view. It then inspects the
 * Intent that the click started.
 */
package tiny.biscuit.assistant2.ui.word.customList

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.ui.waitFor
import tiny.biscuit.assistant2.ui.word.edit.EditWordActivity

@RunWith(RobolectricTestRunner::class)
class CustomWordListActivityTest {

    @Test
    fun aListedWordOpensItsEditor() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r -> r.copyToRealm(Notice().apply { title = "gist"; link = "the main point" }) }
        }
        val activity = Robolectric.buildActivity(CustomWordListActivity::class.java).setup().get()
        // The wait ends once row 0 is bound; before that findViewHolderForAdapterPosition gives
        // null.
        val row = waitFor { activity.findViewById<RecyclerView>(R.id.wordList).findViewHolderForAdapterPosition(0) }
        row.itemView.findViewById<View>(R.id.item).performClick()

        // Robolectric records the Intent passed to startActivity without launching it, so its
        // extras can be checked directly.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EditWordActivity::class.java.name, started.component!!.className)
        // The default 0 equals the type that EditWordActivityTest uses for adding a word, so an
        // Intent without this extra fails the check.
        assertEquals(1, started.getIntExtra("type", 0))
        assertEquals("gist", started.getStringExtra("word"))
    }
}
