package tiny.biscuit.assistant2

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ProjectApplicationTest {

    @Test
    fun productionBuildLogsToCrashReportsOnly() {
        assertEquals("production", BuildConfig.FLAVOR)
        assertEquals(listOf(CrashlyticsTree::class.java), Timber.forest().map { it.javaClass }.distinct())
    }
}
