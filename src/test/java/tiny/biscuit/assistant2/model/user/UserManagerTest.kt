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
import rx.Observable

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {
    private val users = FirebaseDatabase.getInstance().reference.child("users")

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    /** What an Observable emits once the main looper has run the Task callbacks. */
    private fun <T> values(observable: Observable<T>): List<T?> {
        val values = mutableListOf<T?>()
        observable.subscribe { values += it }
        shadowOf(Looper.getMainLooper()).idle()
        return values
    }

    @Test
    fun signedInUserIsReadAndUpdated() {
        FirebaseAuth.signInForTest("u1", "a@b.c")
        users.child("u1").setValue(mapOf("displayName" to "Ann", "email" to "a@b.c", "code" to "X42", "purchaseDuration" to 5L))
        val manager = UserManagerImpl()
        assertTrue(manager.isLogin())
        val user = values(manager.fetchUser()).single()!!
        assertEquals("Ann", user.displayName)
        assertEquals("a@b.c", user.email)
        assertEquals(listOf("X42"), values(manager.fetchShareCode()))

        assertEquals(listOf(true), values(manager.updateDisplayName("Bob")))
        assertEquals(listOf(true), values(manager.updatePurchaseTime(30L)))
        assertEquals("Bob", values(manager.fetchUser()).single()!!.displayName)
        val stored = mutableListOf<Any?>()
        users.child("u1/purchaseDuration").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { stored += snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        assertEquals(listOf<Any?>(30L), stored)
    }

    @Test
    fun signedOutAndMissingAnswers() {
        val manager = UserManagerImpl()
        assertFalse(manager.isLogin())
        assertEquals(listOf(null), values(manager.fetchUser()))
        assertEquals(listOf(null), values(manager.fetchShareCode()))
        assertEquals(listOf(false), values(manager.updateDisplayName("Bob")))
        assertEquals(listOf(false), values(manager.updatePurchaseTime(30L)))
        // Signed in without a share code yet.
        FirebaseAuth.signInForTest("u2", null)
        assertEquals(listOf(null), values(manager.fetchShareCode()))
    }
}
