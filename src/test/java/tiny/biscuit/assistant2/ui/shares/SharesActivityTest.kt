/*
 * Checks that entering another user's share code on SharesActivity opens that user's share and
 * adds them to the user list. The signed-in user's own code and a lookup entry for the code are
 * seeded in Firebase. Auth and the database are reset after each test.
 */
package tiny.biscuit.assistant2.ui.shares

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.ui.shares.details.SharesDetailsActivity
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class SharesActivityTest {

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @Test
    fun aShareCodeAddsItsUserAndOpensTheirShare() {
        FirebaseAuth.signInForTest("u1", "ann@example.com")
        val db = FirebaseDatabase.getInstance().reference
        // The signed-in user's own code is what the screen displays in shareCode.
        db.child("users").child("u1").child("code").setValue("A1B2")
        // shareCodes maps a code to the uid and display name of the user who owns it.
        db.child("shareCodes").child("K7Q2").setValue(mapOf("uid" to "u2", "displayName" to "Bob"))
        // Idling lets the seeded writes settle before the activity starts reading.
        shadowOf(Looper.getMainLooper()).idle()

        val activity = Robolectric.buildActivity(SharesActivity::class.java).setup().get()
        // Waits for the user's own code to appear, which shows that the screen has finished
        // loading.
        waitFor { activity.findViewById<TextView>(R.id.shareCode).text.toString().takeIf { it == "A1B2" } }
        activity.findViewById<EditText>(R.id.shareCodeInput).setText("K7Q2")
        activity.findViewById<View>(R.id.addShare).performClick()

        // The next activity is polled for because the code lookup completes asynchronously.
        val started = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(SharesDetailsActivity::class.java.name, started.component!!.className)
        assertEquals("u2", started.getStringExtra("uid"))
        assertEquals("Bob", started.getStringExtra("display_name"))
        // The added user shows up as the only entry in the list.
        waitFor { activity.findViewById<RecyclerView>(R.id.userList).adapter?.itemCount?.takeIf { it == 1 } }
    }
}
