/*
 * Exercises the profile screen against Firebase auth and the realtime database. The tests cover
 * loading the name and email from users/<uid>, logging out, renaming through an input dialog, and
 * a rename that fails. tearDown signs out and clears the database root after each test, so one
 * test's user record and auth state never reach the next.
 */
package tiny.biscuit.assistant2.ui

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputField
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.Observable
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.user.UserManager

@RunWith(RobolectricTestRunner::class)
class UserProfileActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @Test
    fun showsTheUserAndClosesOnLogout() {
        FirebaseAuth.signInForTest("profile-user", "p@example.com")
        FirebaseDatabase.getInstance().reference.child("users/profile-user")
                .setValue(mapOf("displayName" to "Pat", "email" to "p@example.com"))
        // The record is written before the activity is built, so the first load already finds
        // "Pat".
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        idleFor()
        assertEquals("Pat", activity.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("p@example.com", activity.findViewById<TextView>(R.id.email).text.toString())

        activity.findViewById<View>(R.id.logoutButton).performClick()
        idleFor()
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Clicking the name opens an input dialog. The helper types the text, presses the positive
     * button, and then idleFor lets the update come back.
     */
    private fun rename(activity: UserProfileActivity, name: String) {
        activity.findViewById<View>(R.id.name).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getInputField().setText(name)
        confirmLatestDialog()
        idleFor()
    }

    @Test
    fun aRenameReloadsTheScreenAndTheClosedScreenHearsNoLaterSignOut() {
        FirebaseAuth.signInForTest("profile-user", "p@example.com")
        val screen = Robolectric.buildActivity(UserProfileActivity::class.java).setup()
        idleFor()
        rename(screen.get(), "Sam")
        // The label shows the new name, so a successful rename must refresh what the screen
        // displays.
        assertEquals("Sam", screen.get().findViewById<TextView>(R.id.name).text.toString())

        screen.get().findViewById<View>(R.id.logoutButton).performClick()
        idleFor()
        assertEquals(1, ShadowToast.shownToastCount())
        screen.destroy()
        FirebaseAuth.signInForTest("profile-user", "p@example.com")
        FirebaseAuth.getInstance().signOut()
        // The count is still one toast, so the destroyed screen no longer reacts to the later
        // sign-in and sign-out.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun aFailedRenameClosesTheWaitingDialogAndSaysSo() {
        FirebaseAuth.signInForTest("profile-user", "p@example.com")
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        idleFor()
        // Delegation forwards every other call to the manager that was in place when this object
        // was built. Only updateDisplayName is replaced, and it now fails with an IOException.
        activity.userManager = object : UserManager by activity.userManager {
            override fun updateDisplayName(name: String) = Observable.error<Boolean>(IOException("offline"))
        }
        rename(activity, "Sam")
        // The latest dialog is the waiting dialog shown after confirming the input. It must be
        // dismissed on the error, and the generic error message must be toasted.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(app.getString(R.string.default_error_message), ShadowToast.getTextOfLatestToast())
    }
}
