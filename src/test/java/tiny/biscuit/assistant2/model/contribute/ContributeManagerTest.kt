package tiny.biscuit.assistant2.model.contribute

import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContributeManagerTest {
    private val dashboard = FirebaseDatabase.getInstance().reference.child("contributesDashboard")

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @Test
    fun contributorsComeByCountDescending() {
        val manager = ContributeManagerImpl()
        assertEquals(emptyList<Contributor>(), manager.fetchContributors().toBlocking().single())

        dashboard.child("a").setValue(mapOf("name" to "Ann", "times" to 3))
        dashboard.child("b").setValue(mapOf("name" to "Bob", "times" to 12, "since" to 2019))
        dashboard.child("c").setValue(mapOf("name" to "Cy", "times" to 7))
        assertEquals(listOf(Contributor("Bob", 12), Contributor("Cy", 7), Contributor("Ann", 3)),
                manager.fetchContributors().toBlocking().single())
    }
}
