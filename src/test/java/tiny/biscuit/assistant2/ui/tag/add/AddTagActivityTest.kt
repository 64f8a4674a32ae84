/*
 * Checks that a tag checked on the add-tag screen is saved on the word and that the screen then
 * closes with RESULT_OK. One Tag and one Topic are stored first, and the "word" extra names that
 * Topic. The test clicks the only row in the list, calls the save handler directly and reads the
 * Topic back from Realm.
 */
package tiny.biscuit.assistant2.ui.tag.add

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class AddTagActivityTest {

    @Test
    fun aCheckedTagIsSavedOnTheWord() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.copyToRealm(Tag().apply { id = 1; name = "fruit"; color = "#FF0000" })
                r.copyToRealm(Topic().apply { name = "apple" })
            }
        }
        // The "word" extra must equal the stored Topic's name, because the saved tags are read
        // back from the Topic with that name.
        val intent = Intent(RuntimeEnvironment.getApplication(), AddTagActivity::class.java).putExtra("word", "apple")
        val activity = Robolectric.buildActivity(AddTagActivity::class.java, intent).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.tagList)
        // Row 0 is the only row because a single Tag exists, and the click on it checks that tag.
        waitFor { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        // Calling onOptionsItemSelected with a RoboMenuItem that carries the action_save id runs
        // the save without showing a menu.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))

        // A fresh Realm instance reads back what the activity committed.
        Realm.getDefaultInstance().use { realm ->
            val apple = realm.where(Topic::class.java).equalTo("name", "apple").findFirst()!!
            assertEquals(listOf("fruit"), apple.tags.map { it.name })
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
