/*
 * Opens the exams screen with the bundled exams.json passed as a JSON string extra, taps the first
 * exam, confirms the import dialog and waits up to five seconds for a toast. The import must
 * report import_success. It must also leave Topics tagged "TOEIC basics" with the six expected
 * names, compared sorted so that insertion order does not matter.
 */
package tiny.biscuit.assistant2.ui.exams

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Topic

@RunWith(RobolectricTestRunner::class)
class ExamsVocabulariesActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Realm is initialised and given a default configuration before each test, because the
        // screen and the assertions both use the default instance.
        Realm.init(app)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().build())
    }

    @Test
    fun chosenExamIsImportedUnderItsName() {
        val exams = app.assets.open("exams.json").bufferedReader().use { it.readText() }
        val intent = Intent(app, ExamsVocabulariesActivity::class.java).putExtra("json_arr_str", exams)
        val activity = Robolectric.buildActivity(ExamsVocabulariesActivity::class.java, intent).setup().get()
        // Idling lets the list bind its rows before the first child is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<RecyclerView>(R.id.examList).getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        val deadline = System.currentTimeMillis() + 5000
        // The import finishes asynchronously. The loop sleeps and idles until a toast appears or
        // 5000 ms pass, whichever comes first.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(app.getString(R.string.import_success), ShadowToast.getTextOfLatestToast())
        Realm.getDefaultInstance().use { realm ->
            val words = realm.where(Topic::class.java).equalTo("tags.name", "TOEIC basics").findAll().map { it.name }.sorted()
            assertEquals(listOf("budget", "contract", "deadline", "invoice", "schedule", "shipment"), words)
        }
    }
}
