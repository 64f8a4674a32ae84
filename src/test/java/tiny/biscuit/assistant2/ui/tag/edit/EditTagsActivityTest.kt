/*
 * Checks that deleting a tag, with its words included, removes both from Realm and leaves one row
 * in the list. Two tags are stored, and only "plants" is linked to the Topic "moss". The test
 * finds the row for "plants", presses its delete button, checks the dialog's checkbox prompt and
 * confirms with the positive button. It then waits for the list to drop to one row before it
 * checks what is stored.
 */
package tiny.biscuit.assistant2.ui.tag.edit

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.checkbox.getCheckBoxPrompt
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class EditTagsActivityTest {

    @Test
    fun deletingATagWithItsWordsRemovesBothAndRefreshesTheList() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                val moss = r.copyToRealm(Tag().apply { id = 5; name = "plants"; color = "#00FF00" })
                r.copyToRealm(Tag().apply { id = 6; name = "rocks"; color = "#808080" })
                r.copyToRealm(Topic().apply { name = "moss"; tags.add(moss) })
            }
        }
        val activity = Robolectric.buildActivity(EditTagsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.tagList)
        // The wait lasts until both rows are bound. The "plants" row is then picked by name
        // through the adapter's tags, so the test does not rely on the order of the list.
        val row = waitFor { (0 until 2).mapNotNull { list.findViewHolderForAdapterPosition(it) }.takeIf { it.size == 2 } }
            .first { (list.adapter as TagEditAdapter).tags[it.adapterPosition].name == "plants" }

        row.itemView.findViewById<View>(R.id.deleteButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // With the checkbox prompt checked, the delete also takes the words that carry the tag,
        // which the count of "moss" below checks.
        dialog.getCheckBoxPrompt().isChecked = true
        dialog.getActionButton(WhichButton.POSITIVE).performClick()

        // Reading Realm only after the item count falls to 1 makes sure the delete has finished
        // and the list has reloaded.
        waitFor { list.adapter?.itemCount?.takeIf { it == 1 } }
        Realm.getDefaultInstance().use { realm ->
            assertEquals(listOf("rocks"), realm.where(Tag::class.java).findAll().map { it.name })
            assertEquals(0, realm.where(Topic::class.java).equalTo("name", "moss").count())
        }
    }
}
