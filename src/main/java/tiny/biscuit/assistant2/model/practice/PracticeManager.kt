/*
 * Builds a daily word-practice session over a DictionaryRepository and saves it so it can be
 * resumed. It holds five ordered string queues (learn, learned, again, review, writing) and a
 * per-word count of writing misses. On construction it restores these from the JSON saved under
 * "practice_temp", or fills them fresh from repository queries or from a supplied word list.
 * Callers fetch words with nextWord, nextReviewWord or nextWritingWord, then report the answer
 * through recordReviewAnswer, recordLearnAnswer or updateWritingResult. Those methods move the
 * word between queues, push due dates or scores into the repository, and rewrite the saved JSON.
 */
package tiny.biscuit.assistant2.model.practice

import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import timber.log.Timber
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/** Daily practice queues: learn, learned and again for new words; review separately; writing separate.
 *  The current state is kept in preferences under "practice_temp". */
class PracticeManager(
    private val wordManager: DictionaryRepository,
    private val prefs: Preferences,
    private val tagsIdList: List<Long> = emptyList(),
    private val filterWords: List<String>? = null
) {

    companion object {
        /** Matches the word followed by a space or punctuation, or at the start of a sentence. */
        fun wordPattern(w: String): Regex {
            // Pattern.quote makes characters such as "+" in "c++" match literally. The match is
            // case-sensitive. The first alternative needs a space before the word and one of space
            // . ! ? , after it. The second matches only when the string starts with the word
            // followed by a space.
            val quoted = Pattern.quote(w)
            return Regex(" ${quoted}[ .!?,]|^${quoted} ")
        }
    }

    /**
     * Queues hold plain word strings that are resolved through the repository only when served, so
     * queue order decides which word comes next.
     */
    private var learnWords = mutableListOf<String>()
    private var learnedWords = mutableListOf<String>()
    private var againWords = mutableListOf<String>()
    private var reviewWords = mutableListOf<String>()
    private var writingWords = mutableListOf<String>()
    /**
     * Counts wrong writing answers per word from the learn flow; a later correct answer uses it to
     * pick the delay.
     */
    private var writingCounts = mutableMapOf<String, Int>()

    fun getPrefs(): Preferences = prefs
    /**
     * Read once per instance and true by default, so a preference change applies only to a new
     * manager.
     */
    private val writingEnabled: Boolean by lazy { prefs.getBoolean("practice_with_writing", true) }

    init {
        if (prefs.contains("practice_temp")) {
            // Any failure while parsing the saved JSON discards it and starts a fresh session
            // instead of propagating.
            try { restoreFromTemp() } catch (e: Exception) { Timber.e(e); clearTemp(); loadWords() }
        } else {
            loadWords()
        }
    }

    fun loadWords() {
        Timber.d("loadPracticeWords")
        clearLists()
        // Defaults are 20 new words and 100 review words per day when the preferences are unset.
        val practiceCount = prefs.getInt("anki_settings_practice_count_everyday", 20)
        val maxReviewCount = prefs.getInt("anki_settings_max_review_count_everyday", 100)
        // A non-null filter list, even an empty one, bypasses the database queries entirely.
        if (filterWords == null) fillFromDatabase(practiceCount, maxReviewCount)
        else fillFromFilter(practiceCount, maxReviewCount)
        learnWords = learnWords.shuffled().toMutableList()
        reviewWords = reviewWords.shuffled().toMutableList()
    }

    /** Returns next word. Priority: learn, then again, then learned. */
    fun nextWord(): WordRecord? {
        // A word the repository cannot resolve is skipped but left queued. The returned word also
        // stays queued, so the same word comes back until an answer moves it.
        for (w in learnWords) { return wordManager.searchWord(w) ?: continue }
        for (w in againWords) { return wordManager.searchWord(w) ?: continue }
        for (w in learnedWords) { return wordManager.searchWord(w) ?: continue }
        return null
    }

    /** Returns the first review word that has both a dictionary record and a stored entry. */
    fun nextReviewWord(): ReviewWord? {
        for (w in reviewWords) {
            val wordDict = wordManager.searchWord(w) ?: continue
            val entry = wordManager.getWordEntry(w) ?: continue
            // The review date comes from the stored entry's createdAt and throws if that is null.
            return ReviewWord(wordDict, entry.createdAt!!)
        }
        return null
    }

    data class ReviewWord(val word: WordRecord, val lastTime: Date)

    /** Returns next word for writing recall. */
    fun nextWritingWord(): WordRecord? {
        /**
         * Writing words are served in queue order; a wrong answer moves a word to the back.
         */
        for (w in writingWords) return wordManager.searchWord(w) ?: continue
        return null
    }

    // ==================== Learn Queues ====================

    enum class ReviewAnswer { AGAIN, MEDIUM, EASY }

    /**
     * Process an answer for a new word:
     * - AGAIN: word → again queue for retry
     * - MEDIUM: if in learn → learned; if in learned → writing or advance 1 day; if in again → learned
     * - EASY: writing if enabled and an example exists, otherwise advance by 2 (learned), 1 (again) or 4 (learn) days
     */
    fun recordReviewAnswer(wordDict: WordRecord, answer: ReviewAnswer) {
        val w = wordDict.word
        when (answer) {
            ReviewAnswer.AGAIN -> {
                // Removing first keeps a word from sitting in two of these queues at once;
                // appending places it after any existing again words.
                removeFromQueues(w); againWords.add(w)
            }
            ReviewAnswer.MEDIUM -> {
                // Checks run in the order learn, learned, again, so a word in none of them is left
                // as it is and only the save happens.
                if (learnWords.contains(w)) { removeFromQueues(w); learnedWords.add(w) }
                else if (learnedWords.contains(w)) {
                    removeFromQueues(w)
                    // A second MEDIUM moves the word to writing practice when possible; otherwise
                    // it becomes due one day from now, e.g. answered at 10:00 it is due at 10:00
                    // tomorrow.
                    if (isWritingEnabled() && hasExample(wordDict)) writingWords.add(w)
                    else wordManager.updateLastUsed(w, Calendar.getInstance().apply { timeInMillis = Date().time ; add(Calendar.DATE, 1) }.time)
                }
                else if (againWords.contains(w)) { removeFromQueues(w); learnedWords.add(w) }
            }
            ReviewAnswer.EASY -> {
                // The writing branch wins regardless of which queue the word is in, so no due date
                // is set here; that happens when the writing answer is correct.
                if (isWritingEnabled() && hasExample(wordDict)) {
                    // Enters the writing queue for further evaluation
                    writingWords.add(w)
                } else if (learnedWords.contains(w)) {
                    // Delays by source queue: 2 days from learned, 1 from again, 4 straight from
                    // learn.
                    wordManager.updateLastUsed(w, Calendar.getInstance().apply { timeInMillis = Date().time; add(Calendar.DATE, 2) }.time)
                } else if (againWords.contains(w)) {
                    wordManager.updateLastUsed(w, Calendar.getInstance().apply { timeInMillis = Date().time; add(Calendar.DATE, 1) }.time)
                } else if (learnWords.contains(w)) {
                    wordManager.updateLastUsed(w, Calendar.getInstance().apply { timeInMillis = Date().time; add(Calendar.DATE, 4) }.time)
                }
                // Remove from the learn, learned and again queues after processing
                removeFromQueues(w)
            }
        }
        // Every answer rewrites the saved session, so an interrupted session resumes with the
        // updated queues.
        saveToTemp()
    }

    private fun logLists() {
        Timber.d("")
        Timber.d("=====Learn list")
        for (w in learnWords) { Timber.d(w) }
        Timber.d("=====Learned list")
        for (w in learnedWords) { Timber.d(w) }
        Timber.d("=====Again list")
        for (w in againWords) { Timber.d(w) }
        Timber.d("=====Review list")
        for (w in reviewWords) { Timber.d(w) }
        Timber.d("=====Writing list")
        for (w in writingWords) { Timber.d(w) }
    }

    /** Check if one of the word's example sentences contains the word and has a non-blank translation. */
    fun hasExample(word: WordRecord): Boolean {
        try {
            val w = word.word
            val arr = JSONArray(word.sentence)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val en = obj.getString("en")
                val ch = obj.getString("ch")
                if (wordPattern(w).containsMatchIn(en) && ch.isNotBlank()) return true
            }
        } catch (e: Exception) {}
        return false
    }

    /** Update after writing recall: the answer, and whether the word came from the review queue. */
    fun updateWritingResult(word: String, correct: Boolean, isReview: Boolean) {
        if (correct) {
            // A correct review answer raises the score by factor 1.5 and retires the word for
            // today without touching the writing queue.
            if (isReview) { wordManager.updateScore(word, 1.5f); reviewWords.remove(word) }
            else {
                // Fewer misses give a longer delay: 0 misses gives 4 days, 1 gives 2, and 2 or
                // more gives 1. Wrong twice, then right, means due tomorrow.
                val interval = when (writingCounts[word] ?: 0) { 0 -> 4; 1 -> 2; else -> 1 }
                wordManager.updateLastUsed(word, Calendar.getInstance().apply { timeInMillis = Date().time; add(Calendar.DATE, interval) }.time)
                writingWords.remove(word)
            }
        } else {
            // A wrong answer to a review word puts the word back in the learn queue and out of
            // review.
            if (isReview) { removeFromQueues(word); learnWords.add(word); reviewWords.remove(word) }
            else { writingCounts[word] = (writingCounts[word] ?: 0) + 1; writingWords.remove(word); writingWords.add(word) }
        }
        saveToTemp()
    }

    // ==================== Review Queue ====================

    enum class LearnAnswer { FORGOT, MEDIUM, EASY }

    /** Record an answer for a review word; a forgotten word moves to the learn queue. The word always leaves the review queue. */
    fun recordLearnAnswer(word: String, answer: LearnAnswer) {
        when (answer) {
            // A forgotten review word restarts in the learn queue and is served again by nextWord.
            LearnAnswer.FORGOT -> { removeFromQueues(word); learnWords.add(word) }
            // Score factors passed to the repository are 1.2 for MEDIUM and 1.5 for EASY.
            LearnAnswer.MEDIUM -> { wordManager.updateScore(word, 1.2f) }
            LearnAnswer.EASY -> { wordManager.updateScore(word, 1.5f) }
        }
        reviewWords.remove(word)
        saveToTemp()
    }

    /**
     * Leaves the review and writing queues and the miss counts unchanged.
     */
    private fun removeFromQueues(w: String) {
        learnWords.remove(w); learnedWords.remove(w); againWords.remove(w)
    }

    // ==================== Helpers ====================

    private fun clearLists() {
        learnWords.clear(); reviewWords.clear(); learnedWords.clear()
        againWords.clear(); writingWords.clear(); writingCounts.clear()
    }

    // ==================== Temp ====================

    private fun restoreFromTemp() {
        Timber.d("loadPracticeWordsFromTemp")
        clearLists()
        // A missing key leaves that queue empty, so partial JSON still restores.
        val json = JSONObject(prefs.getString("practice_temp", "{}"))
        if (json.has("learn_practices")) {
            val array = json.getJSONArray("learn_practices"); for (i in 0 until array.length()) learnWords.add(array.getString(i))
        }
        if (json.has("review_practices")) {
            val array = json.getJSONArray("review_practices"); for (i in 0 until array.length()) reviewWords.add(array.getString(i))
        }
        if (json.has("learned_practices")) {
            val array = json.getJSONArray("learned_practices"); for (i in 0 until array.length()) learnedWords.add(array.getString(i))
        }
        if (json.has("again_practices")) {
            val array = json.getJSONArray("again_practices"); for (i in 0 until array.length()) againWords.add(array.getString(i))
        }
        if (json.has("writing_practices")) {
            val array = json.getJSONArray("writing_practices"); for (i in 0 until array.length()) writingWords.add(array.getString(i))
        }
        if (json.has("writing_practice_count")) {
            val obj = json.getJSONObject("writing_practice_count")
            for (k in obj.keys()) writingCounts[k] = obj.getInt(k)
        }
    }

    private fun fillFromFilter(count: Int, reviewCount: Int) {
        val allWords = wordManager.getAllWordNames()
        // Splits the filter list into words already in the repository (review candidates) and
        // words not yet there (new words). For filter [a,b,c] with only b stored, learn gets [a,c]
        // and review gets [b].
        val filteredWords = allWords.filter { it in filterWords!! }
        val nonFiltered = filterWords!!.filter { it !in filteredWords }
        // Shuffling before subList picks a random subset when the list exceeds the daily count.
        learnWords.addAll(if (nonFiltered.size > count) nonFiltered.shuffled().subList(0, count) else nonFiltered)
        // A review count of zero or less skips review words in this mode too.
        if (reviewCount > 0) reviewWords.addAll(if (filteredWords.size > reviewCount) filteredWords.shuffled().subList(0, reviewCount) else filteredWords)
    }

    private fun fillFromDatabase(count: Int, reviewCount: Int) {
        // Both queries are limited to tagsIdList; only each topic's name is kept.
        val learnTopics = wordManager.getNewPractices(count, tagsIdList)
        val reviewTopics = if (reviewCount > 0) wordManager.getReviewPractices(reviewCount, tagsIdList) else emptyList()
        for (t in learnTopics) learnWords.add(t.topic.name)
        for (t in reviewTopics) reviewWords.add(t.topic.name)
    }

    private fun saveToTemp() {
        logLists()
        val json = JSONObject()
        val learnArr = JSONArray(); for (w in learnWords) learnArr.put(w)
        val reviewArr = JSONArray(); for (w in reviewWords) reviewArr.put(w)
        val learnedArr = JSONArray(); for (w in learnedWords) learnedArr.put(w)
        val againArr = JSONArray(); for (w in againWords) againArr.put(w)
        val writingArr = JSONArray(); for (w in writingWords) writingArr.put(w)
        // Keys and layout mirror restoreFromTemp so a saved session round-trips.
        val countObj = JSONObject(); for (k in writingCounts.keys) countObj.put(k, writingCounts[k])
        json.put("learn_practices", learnArr)
        json.put("review_practices", reviewArr)
        json.put("learned_practices", learnedArr)
        json.put("again_practices", againArr)
        json.put("writing_practices", writingArr)
        json.put("writing_practice_count", countObj)
        // Logging runs first, then the whole state is written as one string under a single key.
        prefs.putString("practice_temp", json.toString())
        Timber.d("saved current practices")
    }

    /**
     * Clears only the saved copy; the in-memory queues stay until loadWords runs or a new manager
     * is built.
     */
    fun clearTemp() { prefs.remove("practice_temp") }

    fun isWritingEnabled(): Boolean = writingEnabled

    fun getLearnedCount(): Int = wordManager.getHistoryCount()
    fun getTotalCount(): Int = wordManager.getFavoriteCount()

    /** Removes a word from all queues. Always persists to temp. */
    fun removeWord(word: String) {
        againWords.remove(word); learnWords.remove(word); learnedWords.remove(word)
        // Also drops the word's miss count, so if the word is practised again its writing delay
        // starts from 4 days.
        reviewWords.remove(word); writingWords.remove(word); writingCounts.remove(word)
        saveToTemp()
    }
}
