package tiny.biscuit.assistant2.ui.word.edit

import android.content.Intent
import android.widget.EditText
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Notice

@RunWith(RobolectricTestRunner::class)
class EditWordActivityTest {

    @Test
    fun anAddedWordIsSavedWithItsNoteAndASecondAddIsRefused() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditWordActivity::class.java).putExtra("type", 0)
        val activity = Robolectric.buildActivity(EditWordActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.word).setText("gist")
        activity.findViewById<EditText>(R.id.detail).setText("the main point")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        activity.findViewById<EditText>(R.id.detail).setText("changed")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_save))

        Realm.getDefaultInstance().use { realm ->
            assertEquals(listOf("the main point"), realm.where(Notice::class.java).equalTo("title", "gist").findAll().map { it.link })
        }
    }
}
