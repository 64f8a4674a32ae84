package tiny.biscuit.assistant2.model.backup

import com.google.firebase.database.FirebaseDatabase
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.model.await
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Practice
import tiny.biscuit.assistant2.model.database.Progress
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class BackupManagerTest {
    private val prefs = PreferencesImpl(RuntimeEnvironment.getApplication())
    private val backups = BackupManagerImpl(prefs)

    @Before
    fun setUp() {
        Realm.init(RuntimeEnvironment.getApplication())
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().build())
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                val tags = listOf(Tag().apply { id = 3; name = "verbs"; position = 2 },
                        Tag().apply { id = 5; name = "nouns"; color = "#00FF00"; position = 0 },
                        Tag().apply { id = 8; name = "exam"; position = 1 })
                val cat = Topic().apply { name = "cat"; count = 4; createdAt = Date(1000); updatedAt = Date(2000) }
                cat.tags.add(tags[2]); cat.tags.add(tags[0])
                r.copyToRealm(cat)
                r.copyToRealm(tags[1])
                r.copyToRealm(Topic().apply { name = "dog"; createdAt = Date(3000); updatedAt = Date(4000) })
                r.copyToRealm(Notice().apply { title = "cat"; link = "a pet"; summary = "kat"; createdAt = Date(5000); updatedAt = Date(6000) })
                r.copyToRealm(Practice().apply { id = 7; topic = cat; createdAt = Date(7000); startedAt = Date(8000); finishedAt = Date(9000) })
                r.copyToRealm(Practice().apply { id = 9; topic = r.where(Topic::class.java).equalTo("name", "dog").findFirst()!! })
                r.copyToRealm(Progress().apply { name = "2026-12-01"; timestamp = 10_000; correctCount = 3; totalCount = 5 })
            }
        }
    }

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    private fun dump(): List<String> = Realm.getDefaultInstance().use { r ->
        r.where(Tag::class.java).findAllSorted("id").map { "tag ${it.id} ${it.name} ${it.color} ${it.position}" } +
                r.where(Topic::class.java).findAllSorted("name").map { "topic ${it.name} ${it.count} ${it.tags.map { t -> t.id }} ${it.createdAt.time} ${it.updatedAt.time}" } +
                r.where(Notice::class.java).findAll().map { "notice ${it.title} ${it.link} ${it.summary} ${it.createdAt.time} ${it.updatedAt.time}" } +
                r.where(Practice::class.java).findAllSorted("id").map { "practice ${it.id} ${it.topic.name} ${it.createdAt?.time} ${it.startedAt?.time} ${it.finishedAt.time} ${it.updatedAt.time}" } +
                r.where(Progress::class.java).findAll().map { "progress ${it.name} ${it.timestamp} ${it.correctCount} ${it.totalCount}" }
    }

    @Test
    fun restoreBringsBackWhatWasBackedUp() {
        val before = dump()
        val start = System.currentTimeMillis()
        assertEquals(emptyList<Void>(), backups.backup("u1").await())
        val time = backups.loadLastBackupTime("u1").await().single()!!
        assertTrue(time >= start && time <= System.currentTimeMillis())

        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                r.where(Tag::class.java).equalTo("id", 5L).findFirst()!!.deleteFromRealm()
                r.where(Topic::class.java).equalTo("name", "cat").findFirst()!!.tags.clear()
                r.where(Notice::class.java).findFirst()!!.link = "changed"
                r.where(Practice::class.java).equalTo("id", 7L).findFirst()!!.startedAt = null
                r.copyToRealm(Progress().apply { name = "2026-12-02" })
                r.copyToRealm(Topic().apply { name = "new" })
            }
        }
        assertEquals(1, backups.restore("u1").await().size)
        assertEquals(before, dump())
    }

    @Test
    fun restoreWithoutBackupEndsInAnErrorAndKeepsTheData() {
        val before = dump()
        assertEquals(listOf(null), backups.loadLastBackupTime("nobody").await())
        assertTrue(runCatching { backups.restore("nobody").await() }.exceptionOrNull() is NoSuchElementException)
        assertEquals(before, dump())
        // The recorded backup is in neither backup node.
        FirebaseDatabase.getInstance().reference.child("users/gone/lastBackup/backupId").setValue("-Nremoved")
        assertTrue(runCatching { backups.restore("gone").await() }.exceptionOrNull() is NoSuchElementException)
        assertEquals(before, dump())
    }
}
