/*
 * Checks that uploading the custom words from the share screen shows their upload time and the
 * delete control. One Notice is stored in Realm before the activity starts, so the custom word
 * count should read "1". The upload click opens a MaterialDialog, and the test confirms it with
 * the positive button. It then waits for the delete control to turn visible and checks the share
 * time and the activity result.
 */
package tiny.biscuit.assistant2.ui.shares.manager

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class ShareDataActivityTest {

    @After
    fun tearDown() {
        // Signing out and writing null at the database root after each test keep one test's
        // signed-in user and uploaded data from reaching the next.
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @Test
    fun uploadingTheCustomWordsShowsTheUploadTimeAndDelete() {
        FirebaseAuth.signInForTest("u1", "ann@example.com")
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r -> r.copyToRealm(Notice().apply { title = "gist"; link = "the main point" }) }
        }
        // setup() takes the activity through create, start and resume, but the count can still be
        // filled in later, so it is waited for.
        val activity = Robolectric.buildActivity(ShareDataActivity::class.java).setup().get()
        // The lambda gives null, and so keeps the wait going, until the count text reads "1" for
        // the one Notice stored above.
        waitFor { activity.findViewById<TextView>(R.id.customWordsCount).text.toString().takeIf { it == "1" } }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.customWordsDelete).visibility)

        // ShadowDialog.getLatestDialog() returns the dialog this click opened, since no other
        // dialog is shown in this test.
        activity.findViewById<View>(R.id.customWordsUpload).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        // The delete control turning visible marks the end of the upload, so the later checks run
        // only after it.
        waitFor { activity.findViewById<View>(R.id.customWordsDelete).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.customWordShareTime).visibility)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
