package tiny.biscuit.assistant2.ui

import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import tiny.biscuit.assistant2.R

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
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        idleFor()
        assertEquals("Pat", activity.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("p@example.com", activity.findViewById<TextView>(R.id.email).text.toString())

        activity.findViewById<View>(R.id.logoutButton).performClick()
        idleFor()
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast())
    }
}
