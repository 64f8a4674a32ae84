/*
 * Checks what another user's share looks like once it is opened. In setUp, Bob signs in and
 * uploads one custom word, and then Ann signs in. SharesDetailsActivity shows the word count, and
 * downloading stores the words in prefs under shares_u2, adds u2 to the downloaded list and marks
 * the share as downloaded. CustomWordsDetailsActivity lists the shared word. Auth and the database
 * are reset after each test.
 */
package tiny.biscuit.assistant2.ui.shares.details

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.await
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.dictionary.cache.RealmWordRepository
import tiny.biscuit.assistant2.model.repository.HistoryWordRepository
import tiny.biscuit.assistant2.model.settings.PreferencesImpl
import tiny.biscuit.assistant2.model.sharing.FirebaseSharingRepository
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class SharesDetailsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * prefs is the same PreferencesImpl that setUp and the assertions use, so the downloaded data
     * is read from where it was stored.
     */
    private val prefs = PreferencesImpl(app)

    /** Bob (u2) shares one custom word; Ann (u1) is signed in. */
    @Before
    fun setUp() {
        val tags = TagDaoImpl(prefs)
        // The upload runs while u2 is signed in, so the word is stored under u2.
        FirebaseAuth.signInForTest("u2", "bob@example.com")
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r -> r.copyToRealm(Notice().apply { title = "gist"; link = "the main point" }) }
        }
        // The upload is awaited before Ann signs in, so Bob's share already exists when the
        // screens open.
        FirebaseSharingRepository(tags, HistoryWordRepository(RealmWordRepository(prefs), tags, prefs), prefs).uploadCustomWords().await()
        FirebaseAuth.signInForTest("u1", "ann@example.com")
    }

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    /**
     * Both screens are opened with Bob's uid and display name as extras.
     */
    private fun intent(activity: Class<*>) = Intent(app, activity).putExtra("uid", "u2").putExtra("display_name", "Bob")

    @Test
    fun downloadingAShareKeepsItsWordsAndMarksItDownloaded() {
        val activity = Robolectric.buildActivity(SharesDetailsActivity::class.java, intent(SharesDetailsActivity::class.java)).setup().get()
        // A count of "1" means Bob's share has loaded.
        waitFor { activity.findViewById<TextView>(R.id.customWordsCount).text.toString().takeIf { it == "1" } }

        // Downloading asks for confirmation, and the dialog's positive button is clicked to go
        // ahead.
        activity.findViewById<View>(R.id.downloadCustomWords).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        // Polls until u2 is listed among the downloaded shares.
        waitFor { prefs.getStringSet("shares_custom_words_list").takeIf { "u2" in it } }
        // The stored share holds the word's text, "the main point".
        assertTrue(prefs.getString("shares_u2").contains("the main point"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.customWordsDownloadIcon).visibility)
        // A completed download also sets RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun theSharedWordsAreListed() {
        val activity = Robolectric.buildActivity(CustomWordsDetailsActivity::class.java, intent(CustomWordsDetailsActivity::class.java)).setup().get()
        // The list shows exactly the one word Bob shared.
        waitFor { activity.findViewById<RecyclerView>(R.id.wordList).adapter?.itemCount?.takeIf { it == 1 } }
    }
}
