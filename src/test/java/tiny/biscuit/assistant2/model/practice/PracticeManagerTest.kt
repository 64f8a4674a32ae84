/*
 * Tests PracticeManager against a Robolectric Realm and real preferences. setUp stores five
 * WordRecords, each test puts some of them in history, builds managers and answers for words, then
 * checks two things: the JSON queues the manager saves under "practice_temp", and the
 * next-practice dates in the repository. The preferences, tag DAO and repository are shared
 * fields, so a manager built later in a test starts from what earlier ones saved.
 */
package tiny.biscuit.assistant2.model.practice

import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.dictionary.cache.RealmWordRepository
import tiny.biscuit.assistant2.model.practice.PracticeManager.LearnAnswer
import tiny.biscuit.assistant2.model.practice.PracticeManager.ReviewAnswer
import tiny.biscuit.assistant2.model.repository.HistoryWordRepository
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class PracticeManagerTest {
    private val prefs = PreferencesImpl(RuntimeEnvironment.getApplication())
    private val tagDao = TagDaoImpl(prefs)
    private val repository = HistoryWordRepository(RealmWordRepository(prefs), tagDao, prefs)
    /**
     * One day in milliseconds (86,400,000), as a Long so that sums such as 2 * day added to
     * Date().time stay Long.
     */
    private val day = 24 * 3600 * 1000L

    @Before
    fun setUp() {
        Realm.init(RuntimeEnvironment.getApplication())
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().build())
        Realm.getDefaultInstance().use {
            it.executeTransaction { r ->
                for (w in listOf("study", "stop", "walk", "bake", "novel")) {
                    r.copyToRealm(WordRecord().apply {
                        // The sentence is a JSON array of en/ch pairs; the writing test shows such
                        // a record counts as having an example.
                        word = w; wordLength = w.length; sentence = "[{\"en\":\"We $w now.\",\"ch\":\"我们\"}]"
                    })
                }
            }
        }
    }

    private fun queue(name: String): List<String> {
        // Throws if nothing is saved under "practice_temp" or the array is absent, so call it only
        // after a manager has saved its state.
        val array = JSONObject(prefs.getString("practice_temp")).getJSONArray(name)
        return List(array.length()) { array.getString(it) }
    }

    /** Days from now to the word's next practice. */
    private fun dueIn(word: String): Double =
        (repository.getWordEntry(word)!!.startedAt!!.time - Date().time) / day.toDouble()

    @Test
    fun dayQueuesFollowThePreferencesAndSurviveANewManager() {
        listOf("study", "stop", "walk").forEach { repository.addToHistory(it) }
        // With a daily count of 2, only two of the three history words are taken for the day, so
        // one stays in learn_practices after the first answer.
        prefs.putInt("anki_settings_practice_count_everyday", 2)
        val manager = PracticeManager(repository, prefs)
        val first = manager.nextWord()!!.word
        manager.recordReviewAnswer(manager.nextWord()!!, ReviewAnswer.MEDIUM)
        val left = queue("learn_practices")
        assertEquals(1, left.size)
        assertEquals(listOf(first), queue("learned_practices"))
        assertTrue(queue("review_practices").isEmpty())

        // A new manager reads the saved queues instead of choosing words again, so it offers the
        // word that was left.
        val restored = PracticeManager(repository, prefs)
        assertEquals(left.single(), restored.nextWord()!!.word)
        restored.recordReviewAnswer(restored.nextWord()!!, ReviewAnswer.AGAIN)
        assertEquals(left, queue("again_practices"))
        assertEquals(listOf(first), queue("learned_practices"))

        // Unreadable state is dropped and the queues are built again.
        prefs.putString("practice_temp", "not json")
        // Building a manager is enough to make it read, and here drop, the bad saved state.
        PracticeManager(repository, prefs)
        assertFalse(prefs.contains("practice_temp"))
    }

    @Test
    fun answersRescheduleWordsAndCountInStatistics() {
        // With writing switched off, an answer is expected to reschedule the word at once; in the
        // writing test an EASY answer queues a writing word instead.
        prefs.putBoolean("practice_with_writing", false)
        listOf("study", "stop", "walk", "bake").forEach { repository.addToHistory(it) }
        val manager = PracticeManager(repository, prefs)
        fun answer(word: String, vararg answers: ReviewAnswer) =
            answers.forEach { manager.recordReviewAnswer(repository.searchWord(word)!!, it) }
        answer("study", ReviewAnswer.EASY)
        answer("stop", ReviewAnswer.AGAIN, ReviewAnswer.EASY)
        answer("walk", ReviewAnswer.MEDIUM, ReviewAnswer.MEDIUM)
        answer("bake", ReviewAnswer.MEDIUM, ReviewAnswer.EASY)
        // Expected days until the next practice after each answer sequence, such as EASY alone
        // giving 4 and AGAIN then EASY giving 1; a tolerance of 0.01 day is about 14 minutes.
        mapOf("study" to 4.0, "stop" to 1.0, "walk" to 1.0, "bake" to 2.0)
            .forEach { (word, days) -> assertEquals(word, days, dueIn(word), 0.01) }
        assertNull(manager.nextWord())
        // All four answered words have left history for favorites.
        assertEquals(4, repository.getFavoriteCount())
        assertEquals(0, repository.getHistoryCount())

        // clearTemp drops the saved queues, so the next manager builds review queues from the
        // favorites.
        manager.clearTemp()
        val review = PracticeManager(repository, prefs)
        review.recordLearnAnswer("study", LearnAnswer.EASY)
        assertEquals(setOf("stop", "walk", "bake"), queue("review_practices").toSet())
        // An EASY learn answer moves study from 4.0 to 6.0 days; MEDIUM below moves bake from 2.0
        // to 2.4.
        assertEquals(6.0, dueIn("study"), 0.01)
        review.recordLearnAnswer("bake", LearnAnswer.MEDIUM)
        assertEquals(2.4, dueIn("bake"), 0.01)
        // FORGOT moves stop from the review queue into the learn queue.
        review.recordLearnAnswer("stop", LearnAnswer.FORGOT)
        assertEquals(listOf("stop"), queue("learn_practices"))
        assertEquals(listOf("walk"), queue("review_practices"))
        assertEquals("walk", review.nextReviewWord()!!.word.word)

        Realm.getDefaultInstance().use { realm ->
            val today = repository.queryHistory(realm).single()
            assertEquals(4, today.correctCount)
            assertEquals(2, today.totalCount)
        }
    }

    @Test
    fun writingResultFollowsTheCallersArgumentOrder() {
        listOf("study", "stop").forEach { repository.addToHistory(it) }
        repository.updateLastUsed("stop", Date(Date().time + 2 * day))
        val manager = PracticeManager(repository, prefs)
        assertTrue(manager.hasExample(repository.searchWord("study")!!))
        // A blank ch field, or a sentence that is not a JSON array, gives no example.
        assertFalse(manager.hasExample(WordRecord().apply { word = "go"; sentence = "[{\"en\":\"We go.\",\"ch\":\" \"}]" }))
        assertFalse(manager.hasExample(WordRecord().apply { word = "go"; sentence = "We go." }))

        manager.recordReviewAnswer(repository.searchWord("study")!!, ReviewAnswer.EASY)
        assertEquals("study", manager.nextWritingWord()!!.word)
        manager.updateWritingResult("study", false, false)
        assertEquals(listOf("study"), queue("writing_practices"))
        manager.updateWritingResult("study", true, false)
        assertNull(manager.nextWritingWord())
        assertEquals(2.0, dueIn("study"), 0.01)

        assertEquals(listOf("stop"), queue("review_practices"))
        manager.updateWritingResult("stop", true, true)
        assertEquals(3.0, dueIn("stop"), 0.01)
        assertTrue(queue("review_practices").isEmpty())
        manager.updateWritingResult("study", false, true)
        assertEquals(listOf("study"), queue("learn_practices"))
    }

    @Test
    fun tagsAndWordListsChooseTheWords() {
        listOf("study", "stop", "walk").forEach { repository.addToHistory(it) }
        repository.setWordTags("walk", listOf(tagDao.findByName("toefl")))
        // The third argument is a list of one tag id, and only walk is tagged, so only walk is
        // queued. removeWord is called on a word in no queue, after which the saved queues are
        // read.
        PracticeManager(repository, prefs, listOf(1L)).removeWord("none")
        assertEquals(listOf("walk"), queue("learn_practices"))

        repository.updateLastUsed("stop", Date())
        prefs.remove("practice_temp")
        // In word-list mode, novel (never in history) goes to learning and stop (used before) goes
        // to review.
        PracticeManager(repository, prefs, emptyList(), listOf("stop", "novel")).removeWord("none")
        assertEquals(listOf("novel"), queue("learn_practices"))
        assertEquals(listOf("stop"), queue("review_practices"))
    }
}
