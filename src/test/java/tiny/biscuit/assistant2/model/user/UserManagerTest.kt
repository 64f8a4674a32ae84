/*
 * Tests UserManagerImpl against the Firebase auth and database of this test environment. It covers
 * a signed-in user with a record under users, a signed-out user, and a user signed in without a
 * share code. Results come back through await as a list of emitted values, and tearDown signs out
 * and clears the database between tests.
 */
package tiny.biscuit.assistant2.model.user

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.model.await

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {
    private val users = FirebaseDatabase.getInstance().reference.child("users")

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @Test
    fun signedInUserIsReadAndUpdated() {
        FirebaseAuth.signInForTest("u1", "a@b.c")
        // The record's code field is the value fetchShareCode returns.
        users.child("u1").setValue(mapOf("displayName" to "Ann", "email" to "a@b.c", "code" to "X42", "purchaseDuration" to 5L))
        val manager = UserManagerImpl()
        assertTrue(manager.isLogin())
        val user = manager.fetchUser().await().single()!!
        assertEquals("Ann", user.displayName)
        assertEquals("a@b.c", user.email)
        assertEquals(listOf("X42"), manager.fetchShareCode().await())

        // Each update reports true when signed in and writes to the user's node.
        assertEquals(listOf(true), manager.updateDisplayName("Bob").await())
        assertEquals(listOf(true), manager.updatePurchaseTime(30L).await())
        assertEquals("Bob", manager.fetchUser().await().single()!!.displayName)
        val stored = mutableListOf<Any?>()
        // Reads the stored duration straight from the database to check that the update wrote 30
        // over the earlier 5.
        users.child("u1/purchaseDuration").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { stored += snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        // Value listeners are delivered on the main looper, so it must be idled before the
        // collected value is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(30L), stored)
    }

    @Test
    fun signedOutAndMissingAnswers() {
        val manager = UserManagerImpl()
        assertFalse(manager.isLogin())
        // Signed out, reads yield a single null and updates a single false instead of failing.
        assertEquals(listOf(null), manager.fetchUser().await())
        assertEquals(listOf(null), manager.fetchShareCode().await())
        assertEquals(listOf(false), manager.updateDisplayName("Bob").await())
        assertEquals(listOf(false), manager.updatePurchaseTime(30L).await())
        // Signed in without a share code yet.
        FirebaseAuth.signInForTest("u2", null)
        assertEquals(listOf(null), manager.fetchShareCode().await())
    }
}
