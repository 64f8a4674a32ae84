/*
 * Opens MainActivity with the dictionary marked as downloaded, so the history tab is the one
 * loaded. It then writes two Topics and checks the history list against Realm before and after
 * deleting one. Counting against names() ties the adapter's size to whatever Topics the store
 * holds.
 */
package tiny.biscuit.assistant2.ui.history

import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.ui.confirmLatestDialog
import tiny.biscuit.assistant2.ui.idleFor
import tiny.biscuit.assistant2.ui.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun names() = Realm.getDefaultInstance().use { r -> r.where(Topic::class.java).findAll().map { it.name }.sorted() }

    @Test
    fun lookedUpWordsAreListedAndDeletedWithOneSpacing() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_dictionary_v3_downloaded", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The Topics are written after launch, and the sort order change below reloads the list so
        // that they appear.
        Realm.getDefaultInstance().use { it.executeTransaction { r -> for (w in listOf("kiwi", "banana")) r.copyToRealm(Topic().apply { name = w }) } }
        val history = activity.supportFragmentManager.findFragmentById(R.id.container) as HistoryFragment
        history.presenter.setSortOrder("sort_by_acronym")
        idleFor()
        val list = history.requireView().findViewById<RecyclerView>(R.id.historyList)
        assertEquals(names().size, list.adapter!!.itemCount)
        // Reloading the list must not add a second spacing decoration.
        assertEquals(1, list.itemDecorationCount)

        (list.adapter as HistoryAdapter).onDelete!!.invoke("kiwi")
        confirmLatestDialog()
        idleFor()
        assertEquals(false, names().contains("kiwi"))
        assertEquals(true, names().contains("banana"))
        assertEquals(names().size, list.adapter!!.itemCount)
    }
}
