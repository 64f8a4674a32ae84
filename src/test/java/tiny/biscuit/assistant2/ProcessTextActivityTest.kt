package tiny.biscuit.assistant2

import android.content.Intent
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord

@RunWith(RobolectricTestRunner::class)
class ProcessTextActivityTest {

    @Test
    fun anInflectedSelectionOpensAndRecordsTheFoundWord() {
        Realm.getDefaultInstance().use { it.executeTransaction { r -> r.copyToRealm(WordRecord().apply { word = "wolf"; wordLength = 4 }) } }
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "wolves")
        val activity = Robolectric.buildActivity(ProcessTextActivity::class.java, intent).setup().get()

        assertEquals("wolf", shadowOf(activity).nextStartedActivity.getStringExtra("word"))
        Realm.getDefaultInstance().use { assertEquals(listOf("wolf"), it.where(Topic::class.java).findAll().map { t -> t.name }) }
    }
}
