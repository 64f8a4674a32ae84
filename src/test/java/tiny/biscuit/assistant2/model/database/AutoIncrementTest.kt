package tiny.biscuit.assistant2.model.database

import org.robolectric.RuntimeEnvironment
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class AutoIncrementTest {
    private val prefs = PreferencesImpl(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        Realm.init(RuntimeEnvironment.getApplication())
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().build())
    }

    @Test
    fun idsFollowTheHighestStoredIdThenTheSavedCounter() {
        Realm.getDefaultInstance().use { realm ->
            assertEquals(1L, AutoIncrement.nextTagId(realm, prefs))
            assertEquals(2L, AutoIncrement.nextTagId(realm, prefs))
            realm.executeTransaction { r ->
                r.copyToRealm(Practice().apply { id = 41 })
                r.copyToRealm(NewsSource().apply { id = 7 })
                r.copyToRealm(Article().apply { id = 12 })
            }
            assertEquals(42L, AutoIncrement.nextPracticeId(realm, prefs))
            assertEquals(8L, AutoIncrement.nextNewsSourceId(realm, prefs))
            assertEquals(13L, AutoIncrement.nextNewsArticleId(realm, prefs))
            assertEquals(3L, AutoIncrement.nextTagId(realm, prefs))

            // Without counters the ids come from the store again.
            resetAutoIncrementIds(prefs)
            assertEquals(1L, AutoIncrement.nextTagId(realm, prefs))
            assertEquals(42L, AutoIncrement.nextPracticeId(realm, prefs))
            assertEquals(43L, AutoIncrement.nextPracticeId(realm, prefs))
        }
    }
}
