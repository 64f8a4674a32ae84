/*
 * Tests FirebaseSharingRepository against the Firebase auth and database of this test environment,
 * switching users with FirebaseAuth.signInForTest so one test can act as both sharer and follower.
 * setUp stores a tag on two of three local topics plus one note, then uploads both, so every test
 * starts with shared data on the server. Calls return their results through await, which yields a
 * list of the emitted values, so .single() demands exactly one emission. tearDown signs out and
 * clears the whole database, so tests never see each other's uploads.
 */
package tiny.biscuit.assistant2.model.sharing

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.model.await
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Practice
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.cache.RealmWordRepository
import tiny.biscuit.assistant2.model.repository.HistoryWordRepository
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class FirebaseSharingRepositoryTest {
    private val prefs = PreferencesImpl(RuntimeEnvironment.getApplication())
    private val tags = TagDaoImpl(prefs)
    /**
     * The sharing repository gets the same tag DAO and preferences as the HistoryWordRepository it
     * wraps.
     */
    private val sharing = FirebaseSharingRepository(tags, HistoryWordRepository(RealmWordRepository(prefs), tags, prefs), prefs)
    private lateinit var animals: Tag

    /** Signs in as u1 with a tag "Animals" on cat and dog and a note on cat, and shares both. */
    @Before
    fun setUp() {
        Realm.init(RuntimeEnvironment.getApplication())
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().build())
        FirebaseAuth.signInForTest("u1", "ann@example.com")
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                animals = r.copyToRealm(Tag().apply { id = 1; name = "Animals" })
                for (word in listOf("cat", "dog", "sun")) {
                    // sun stays untagged, so only cat and dog should reach the shared word list.
                    r.copyToRealm(Topic().apply { name = word; if (word != "sun") tags.add(animals) })
                }
                r.copyToRealm(Notice().apply { title = "cat"; link = "a pet" })
            }
        }
        // Both uploads are awaited, so the server holds the tag and the note before any test reads
        // them.
        sharing.saveTag(animals).await()
        sharing.uploadCustomWords().await()
    }

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    /**
     * Flattens tags, topics with their tag ids, and practices into strings, each group sorted by
     * id or name, so the whole local state can be compared in one assertion.
     */
    private fun local(): List<String> = Realm.getDefaultInstance().use { r ->
        r.where(Tag::class.java).findAllSorted("id").map { "${it.id} ${it.name} ${it.position}" } +
                r.where(Topic::class.java).findAllSorted("name").map { "${it.name} ${it.tags.map { t -> t.id }}" } +
                r.where(Practice::class.java).findAllSorted("id").map { "${it.id} ${it.topic.name}" }
    }

    @Test
    fun sharedTagIsReadBackAndImported() {
        val shared = sharing.fetchSharedTags().await().single()!!.single()
        // The shared copy records the owner's uid as its description and the local tag id, as a
        // string, as its remark.
        assertEquals(listOf("Animals", "u1", "1", 2L), listOf(shared.name, shared.description, shared.remark, shared.lastUsedAt))
        assertEquals(listOf(1), sharing.fetchTagCount().await())
        assertEquals(listOf("cat", "dog"), sharing.fetchWordList("u1", "1").await().single())
        val mine = sharing.fetchTags().await().single()!!.single()
        assertEquals(listOf(1L, "1", 2L), listOf(mine.id, mine.remark, mine.lastUsedAt))

        // Another user on another device imports the tag.
        FirebaseAuth.signInForTest("u2", null)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().build())
        // Importing with false into an empty store creates the tag, tags both words and adds one
        // practice per word.
        sharing.importSharedTag("Animals", "u1", "1", false).await()
        assertEquals(listOf("1 Animals 1", "cat [1]", "dog [1]", "1 cat", "2 dog"), local())
        // With true and the tag already present, nothing is added or changed.
        sharing.importSharedTag("Animals", "u1", "1", true).await()
        assertEquals(listOf("1 Animals 1", "cat [1]", "dog [1]", "1 cat", "2 dog"), local())
        // A second import with false adds a copy at id 2 and position 2 and puts both tags on each
        // word, but does not duplicate the practices.
        sharing.importSharedTag("Animals", "u1", "1", false).await()
        assertEquals(listOf("1 Animals 1", "2 Animals 2", "cat [1, 2]", "dog [1, 2]", "1 cat", "2 dog"), local())
    }

    @Test
    fun followedUserIsFoundSyncedForgottenAndRemoved() {
        // info.first counts the single uploaded note.
        val info = sharing.fetchCustomWordsInfo("u1").await().single()!!
        assertEquals(1L, info.first)
        FirebaseAuth.signInForTest("u2", null)
        // A share code node maps a code to a uid and display name; fetchUser resolves through it
        // and yields null for an unknown code.
        FirebaseDatabase.getInstance().reference.child("shareCodes/X42").setValue(mapOf("uid" to "u1", "displayName" to "Ann"))
        assertEquals(listOf(null), sharing.fetchUser("NOPE").await())
        val ann = sharing.fetchUser("X42").await().single()!!
        assertEquals(listOf("Ann", "u1"), listOf(ann.displayName, ann.uid))
        sharing.addSharedUser(ann.uid!!, ann.displayName!!).await()
        assertEquals(listOf("u1"), sharing.fetchUsers().await().single()!!.map { it.uid })

        assertEquals(listOf("cat" to "a pet"), sharing.fetchCustomWords("u1").await().single()!!.map { it.title to it.link })
        sharing.downloadCustomWords("u1", prefs).await()
        // Downloading stores the followed user's notes as a JSON object under a key built from the
        // uid.
        assertEquals("{\"cat\":\"a pet\"}", prefs.getString("shares_u1"))
        prefs.putStringSet("shares_custom_words_list", setOf("u1", "u3"))
        // Removing one user's download drops that user from the list and deletes the key, while
        // other listed users stay.
        sharing.removeDownloadedCustomWords(prefs, "u1")
        assertEquals(setOf("u3"), prefs.getStringSet("shares_custom_words_list"))
        assertFalse(prefs.contains("shares_u1"))

        sharing.deleteUser("u1").await()
        assertEquals(emptyList<Any>(), sharing.fetchUsers().await().single())
        // The tag and the uploaded notes belong to u1, so the test signs back in as u1 before
        // deleting them.
        FirebaseAuth.signInForTest("u1", null)
        sharing.deleteTag("1").await()
        assertEquals(emptyList<Any>(), sharing.fetchSharedTags().await().single())
        sharing.deleteUploadedCustomWords().await()
        assertEquals(listOf(null), sharing.fetchCustomWordsInfo().await())
    }
}
