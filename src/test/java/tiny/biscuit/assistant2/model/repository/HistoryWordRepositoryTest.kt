/*
 * Exercises HistoryWordRepository, RealmWordRepository and TagDaoImpl together against a Realm
 * that setUp seeds with eight English words and two Chinese entries before every test. The three
 * share one PreferencesImpl, so values the tests write to prefs, such as shared word lists and tag
 * statistics, are the values the repository reads back. The repository reaches the seeded
 * dictionary only through the RealmWordRepository passed to it. Tests call repository methods,
 * then open a short-lived Realm through inRealm to inspect Topic, Practice and Tag rows directly.
 */
package tiny.biscuit.assistant2.model.repository

import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Practice
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.ChWordRecord
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.dictionary.cache.RealmWordRepository
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class HistoryWordRepositoryTest {
    /**
     * A single PreferencesImpl instance is handed to every collaborator below, so a key written in
     * a test is visible to the dictionary, the tag DAO and the repository alike.
     */
    private val prefs = PreferencesImpl(RuntimeEnvironment.getApplication())
    private val dictionary = RealmWordRepository(prefs)
    private val tagDao = TagDaoImpl(prefs)
    private val repository = HistoryWordRepository(dictionary, tagDao, prefs)

    @Before
    fun setUp() {
        Realm.init(RuntimeEnvironment.getApplication())
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().build())
        Realm.getDefaultInstance().use {
            it.executeTransaction { r ->
                for (w in listOf("study", "stop", "bake", "walk", "make", "students", "stud", "word")) {
                    // wordLength is stored with each word because prefix searches list shorter
                    // words first; chExplain is a JSON object whose noun list holds the word
                    // itself, so each record has a recognisable explanation.
                    r.copyToRealm(WordRecord().apply { word = w; wordLength = w.length; chExplain = "{\"n\":[\"$w\"]}" })
                }
                r.copyToRealm(ChWordRecord().apply { chWord = "学习"; explain = "study" })
                r.copyToRealm(ChWordRecord().apply { chWord = "学生"; explain = "student" })
            }
        }
    }

    /**
     * Opens the default Realm, runs the block and closes the instance; managed objects are
     * unusable once it closes, so callers read the fields they need inside the block and return
     * plain values such as a Date.
     */
    private fun <T> inRealm(block: (Realm) -> T): T = Realm.getDefaultInstance().use(block)

    @Test
    fun looksUpWordsChineseWordsAndInflectedForms() {
        // Surrounding spaces and capitals in the query still resolve to the stored lowercase
        // entry.
        assertEquals("study", repository.getWordDetail(" Study ")!!.word)
        assertNull(repository.getWordDetail("qwerty"))

        val chinese = repository.getWordDetail("学习")!!
        assertTrue(chinese.isCh)
        assertEquals("study", chinese.enExplain)

        // Each form must resolve to its seeded base word: a plural in -ies, a plain -s, -d and -ed
        // endings, -ing on a word that drops its final e, and a trailing comma. The form is also
        // the assertion message, so a failure names it.
        val forms = mapOf("studies" to "study", "stops" to "stop", "baked" to "bake", "walked" to "walk",
            "making" to "make", "word," to "word")
        forms.forEach { (form, word) -> assertEquals(form, word, repository.getWordDetail(form)?.word) }
        // No rule undoes a doubled consonant.
        assertNull(repository.getWordDetail("stopped"))
    }

    @Test
    fun prefixSearchesKeepTheirOrderAndLimit() {
        // Results are ordered by length, not alphabetically: stud (4) comes before study (5) and
        // students (8), and the upper-case prefix still matches.
        assertEquals(listOf("stud", "study", "students"), dictionary.searchByStartWith("STU").map { it.first })
        assertEquals(listOf("stud", "study"), dictionary.searchByStartWith("stu", 2).map { it.first })
        // A question mark stands for exactly one character and an asterisk for any run, so st?dy
        // finds only study and stu*s finds only students.
        assertEquals(listOf("study"), dictionary.searchByStartWith("st?dy").map { it.first })
        assertEquals(listOf("students"), dictionary.searchByStartWith("stu*s").map { it.first })
        assertEquals(1, dictionary.searchByChStartWith("学", 1).size)
        assertEquals(2, dictionary.searchByChStartWith("学").size)

        // Notes match without case, words shared by others with it; shorter keys come first.
        repository.saveWordTranslation("Apple pie", "dessert")
        repository.saveWordTranslation("apple", "fruit")
        prefs.putStringSet("shares_custom_words_list", setOf("u1"))
        prefs.putString("shares_u1", "{\"applet\":\"a\",\"Apply\":\"b\",\"apple\":\"c\"}")
        // The expected order follows key length, 5, 6 and 9 characters; the shared apple appears
        // once with the own note, applet comes back with an empty translation, and Apply is left
        // out.
        assertEquals(listOf("apple" to "fruit", "applet" to "", "Apple pie" to "dessert"), dictionary.searchCustomWords("app"))
    }

    @Test
    fun lookingUpAWordAddsItToHistoryAndBumpsIt() {
        // The first lookup creates the Topic; the second must bump its updatedAt instead of adding
        // a row, and the five-millisecond sleep keeps the two timestamps distinguishable.
        repository.addToHistory("study")
        val first = inRealm { repository.findWord(it, "study")!!.updatedAt }
        Thread.sleep(5)
        repository.addToHistory("study")
        inRealm { realm ->
            assertTrue(repository.findWord(realm, "study")!!.updatedAt.after(first))
            assertEquals(1, realm.where(Topic::class.java).count())
            val practice = realm.where(Practice::class.java).findFirst()!!
            // The first practice created gets id 1 and points at the looked-up topic.
            assertEquals(1L, practice.id)
            assertEquals("study", practice.topic.name)
        }
        assertEquals(1, repository.getCount())
        assertEquals(1, repository.getHistoryCount())
        assertEquals(0, repository.getFavoriteCount())
    }

    @Test
    fun historySortsByEachOrderAndDeletesWithPractices() {
        // Sleeping between additions gives each word a distinct timestamp, so the date ordering
        // below is deterministic.
        for (w in listOf("stop", "bake", "walk")) { repository.addToHistory(w); Thread.sleep(5) }
        repository.incrementViewCount("bake")
        repository.incrementViewCount("bake")
        repository.incrementViewCount("walk")
        repository.decrementViewCount("stop")
        inRealm { realm ->
            assertEquals(listOf("bake", "stop", "walk"), repository.queryWordsSorted(realm, "sort_by_acronym").map { it.name })
            // In view-count order, bake has two increments and walk one, while one decrement
            // leaves stop at zero, as checked just after.
            assertEquals(listOf("bake", "walk", "stop"), repository.queryWordsSorted(realm, "sort_by_view_count").map { it.name })
            // Date order is newest first; walk was added last, and the later decrement does not
            // move stop ahead.
            assertEquals(listOf("walk", "bake", "stop"), repository.queryWordsSorted(realm, "sort_by_date").map { it.name })
            assertEquals(0, repository.findWord(realm, "stop")!!.count)
        }

        repository.saveWordTranslation("stop", "note")
        // With false, the word leaves history but its note survives, as the next assertion and the
        // empty Topic table afterwards show.
        repository.deleteWord("stop", false)
        assertTrue(repository.isCustomWord("stop"))
        repository.deleteWords(listOf("bake", "walk"))
        inRealm { realm ->
            assertEquals(0, realm.where(Topic::class.java).count())
            assertEquals(0, realm.where(Practice::class.java).count())
        }
    }

    @Test
    fun notesAreSavedUpdatedAndRemoved() {
        // The second save on the same word must not overwrite the first note, and saving a note
        // for a word absent from the dictionary still adds it to history.
        repository.saveWordTranslation("xyzzy", "my note")
        repository.saveWordTranslation("xyzzy", "other")
        val record = repository.getWordDetail("xyzzy")!!
        assertEquals("xyzzy", record.word)
        assertEquals("my note", record.details)
        assertEquals(1, repository.getHistoryCount())

        repository.updateWordNote("xyzzy", "new note")
        assertEquals("new note", repository.getCustomWords().single().link)
        // A blank note deletes the custom word; updating a word that no longer has a note must not
        // recreate it.
        repository.updateWordNote("xyzzy", "  ")
        assertFalse(repository.isCustomWord("xyzzy"))
        repository.updateWordNote("xyzzy", "not created")
        assertTrue(repository.getCustomWords().isEmpty())

        repository.saveWordTranslation("study", "mine")
        prefs.putStringSet("shares_custom_words_list", setOf("u1", "u2"))
        prefs.putString("shares_u1", "{\"study\":\"theirs\"}")
        // u2's stored value is not JSON; lookups must still succeed and take the shared note from
        // u1.
        prefs.putString("shares_u2", "not json")
        assertEquals("mine", repository.searchWord("study")!!.details)
        assertEquals("theirs", repository.searchWord("study")!!.sharedDetails)
        repository.deleteCustomWord("study")
        // Deleting the own note leaves an empty string in details while the dictionary record is
        // still found.
        assertEquals("", repository.searchWord("study")!!.details)
    }

    @Test
    fun tagsAreAttachedAndDetached() {
        // findByName creates the tag on first use, so toefl becomes id 1 and the unsaved Tag
        // passed next is created as id 2.
        val toefl = tagDao.findByName("toefl")
        listOf("stop", "bake", "walk").forEach { repository.addToHistory(it) }
        repository.setWordTags("stop", listOf(toefl, Tag().apply { name = "new" }))
        inRealm { realm ->
            assertEquals(listOf(1L, 2L), repository.findWord(realm, "stop")!!.tags.map { it.id })
            assertEquals("new", realm.where(Tag::class.java).equalTo("id", 2L).findFirst()!!.name)
        }
        repository.setWordTags("stop", listOf(toefl))
        repository.addTagsToWords(listOf("bake", "walk"), tagDao.findAllDetached().filter { it.id == 1L })
        assertEquals(listOf("bake", "stop", "walk"), repository.getWordsByIds(listOf(1L)).map { it.name }.sorted())
        // The per-tag statistic keys end in the tag id; three words now carry tag 1 and none has
        // progress yet.
        assertEquals(3, prefs.getInt("tag_statistic_total_prefix1"))
        assertEquals(0, prefs.getInt("tag_statistic_progress_prefix1"))

        repository.removeTagsFromWords(listOf("bake", "stop"), listOf(toefl))
        assertEquals(listOf("walk"), repository.getWordsByIds(listOf(1L)).map { it.name })
        // After tag 1 is detached from bake and stop, only walk still carries it, so the total
        // falls to 1.
        assertEquals(1, prefs.getInt("tag_statistic_total_prefix1"))
        repository.deleteWordById(1L)
        // Called with an empty id list after deleteWordById(1L), getWordsByIds returns bake and
        // stop, and walk, the word last tagged 1, no longer appears.
        assertEquals(listOf("bake", "stop"), repository.getWordsByIds(emptyList()).map { it.name }.sorted())
    }

    @Test
    fun tagDaoKeepsNamesOrderAndColors() {
        val first = tagDao.findByName("toefl")
        val second = tagDao.findByName("gre")
        assertEquals(1L to 1, first.id to first.position)
        // A new tag goes after the others.
        assertEquals(2L to 2, second.id to second.position)
        // Asking again for an existing name returns the same tag instead of creating another.
        assertEquals(1L, tagDao.findByName("toefl").id)

        // updateOrder takes ids in display order, and findAllSorted then lists the tags in that
        // order.
        tagDao.updateOrder(arrayOf(1L, 2L))
        tagDao.updateName(2L, "ielts")
        tagDao.updateColor(2L, "#000000")
        inRealm { realm ->
            assertEquals(listOf("toefl", "ielts"), tagDao.findAllSorted(realm).map { it.name })
            assertEquals("#000000", tagDao.findAllSorted(realm)[1].color)
        }
        repository.addToHistory("stop")
        repository.setWordTags("stop", listOf(first))
        tagDao.deleteById(1L)
        // Deleting an unknown id is expected not to throw.
        tagDao.deleteById(99L)
        assertEquals(listOf("ielts"), tagDao.findAllDetached().map { it.name })
        // Removing tag 1 also detaches it from stop.
        inRealm { assertTrue(repository.findWord(it, "stop")!!.tags.isEmpty()) }
    }
}
