/*
 * Keeps a learner's looked-up words, their flashcard practice entries, personal notes, tags and
 * daily progress in Realm, and answers dictionary lookups by merging dictionary data with those
 * notes. Each word is a Topic; upsertHistoryWord pairs a new Topic with a Practice entry, and an
 * entry counts as practiced once updateLastUsed or updateScore sets its createdAt, so "new" and
 * "review" practices are split by whether createdAt is null and reviews are ordered by the due
 * time in startedAt. Most public methods open their own default Realm, do their work in one
 * transaction and return detached copies, while findWord, queryWordsSorted and queryHistory use
 * the caller's Realm and return live results bound to it. Methods that add or remove tags, and
 * both exam methods, finish with updateTagStatistics, which writes per-tag counts into the
 * preferences.
 */
package tiny.biscuit.assistant2.model.repository

import android.content.Context
import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import tiny.biscuit.assistant2.model.database.AutoIncrement
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Practice
import tiny.biscuit.assistant2.model.database.Progress
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.settings.Preferences
import org.json.JSONArray
import org.json.JSONObject
import rx.Emitter
import rx.Observable
import rx.functions.Action1
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Repository implementation for managing dictionary word search history and flashcard data
 */
class HistoryWordRepository (
        private val dictionaryManager: WordSearchApi,
        private val tagManager: TagDao,
        private val prefs: Preferences
)  : DictionaryRepository {

    /**
     *
     * Get the word query entry
     *
     */
    override fun findWord(realm: Realm, word: String): Topic? {
        // Exact, case-sensitive match on the name; the Topic returned is live and only usable
        // while the caller's Realm stays open.
        return realm.where(Topic::class.java).equalTo("name", word).findFirst()
    }

    /**
     *
     * Query all history words in the given sort order
     *
     */
    override fun queryWordsSorted(realm: Realm, sortBy: String): RealmResults<Topic> {
        val query = realm.where(Topic::class.java)
        // Any key other than the two listed, including an empty one, falls back to most recently
        // updated first; the results stay live on the caller's Realm.
        return when(sortBy) {
            "sort_by_acronym" -> query.findAllSorted("name", Sort.ASCENDING)
            "sort_by_view_count" -> query.findAllSorted("count", Sort.DESCENDING)
            else -> query.findAllSorted("updatedAt", Sort.DESCENDING)
        }
    }


    /**
     * Counts every Topic, whether or not it has been practiced.
     */
    override fun getCount(): Int {
        var result = 0
        Realm.getDefaultInstance().use {
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    result = it.where(Topic::class.java).findAll().size
                }
            })
        }
        return result
    }


    /**
     *
     * Add the word to the query history, or refresh its modification time if it is already there
     *
     */
    override fun addToHistory(word: String) {
        Realm.getDefaultInstance().use {
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // Runs inside the transaction because upsertHistoryWord writes without opening
                    // one itself.
                    upsertHistoryWord(realm, word)
                }
            })
        }
    }

    /**
     * Picks practice entries whose createdAt is null, optionally limited to tags, and returns
     * detached copies so callers can use them after this Realm is closed.
     */
    override fun getNewPractices(maxSize: Int, tagIdList: List<Long>): List<Practice> {
        var result = emptyList<Practice>()
        Realm.getDefaultInstance().use {
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val query = realm.where(Practice::class.java).isNull("createdAt")
                    // The tag ids become one OR group, so ids [3, 5] give (topic.tags.id == 3 OR
                    // topic.tags.id == 5); an empty list applies no tag filter at all.
                    if(tagIdList.isNotEmpty()) {
                        query.beginGroup()
                        for (id in tagIdList) {
                            query.equalTo("topic.tags.id", id)
                            if (tagIdList.indexOf(id) != tagIdList.size - 1) {
                                query.or()
                            }
                        }
                        query.endGroup()
                    }
                    val res = query.findAll()
                    // When there are more matches than wanted, positions are shuffled and the
                    // first maxSize are taken, so no entry repeats; with 10 matches and maxSize 3,
                    // positions 0..9 are shuffled and three distinct entries are copied.
                    result = if (res.size > maxSize) {
                        // pick maxSize entries at random positions
                        it.copyFromRealm(List(res.size) { index -> index }.shuffled().subList(0, maxSize).map { res[it] })
                    } else {
                        it.copyFromRealm(res)
                    }
                }

            })
        }
        return result
    }

    /**
     * Returns practiced entries earliest due first, cut to maxSize; with five matches due on days
     * 4, 1, 3, 2, 5 and maxSize 3, the entries due on days 1, 2 and 3 come back.
     */
    override fun getReviewPractices(maxSize: Int, tagIdList: List<Long>): List<Practice> {
        var result = emptyList<Practice>()
        Realm.getDefaultInstance().use {
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val query = realm.where(Practice::class.java).isNotNull("createdAt")
                    if(tagIdList.isNotEmpty()) {
                        query.beginGroup()
                        for (id in tagIdList) {
                            query.equalTo("topic.tags.id", id)
                            if (tagIdList.indexOf(id) != tagIdList.size - 1) {
                                query.or()
                            }
                        }
                        query.endGroup()
                    }
                    val res = query.findAllSorted("startedAt", Sort.ASCENDING)
                    result = if (res.size > maxSize) {
                        it.copyFromRealm(res.subList(0, maxSize))
                    } else {
                        it.copyFromRealm(res)
                    }
                }

            })
        }
        return result
    }

    /**
     * Lists the names of practiced words only, in the same due order that getReviewPractices uses.
     */
    override fun getAllWordNames(): List<String> {
        var result = emptyList<String>()
        Realm.getDefaultInstance().use {
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val res = realm.where(Practice::class.java).isNotNull("createdAt")
                            .findAllSorted("startedAt", Sort.ASCENDING)
                    result = res.map { e -> e.topic.name }
                }

            })
        }
        return result
    }

    /**
     * The ids are tag ids, joined with OR like the practice queries; an empty list returns every
     * Topic as detached copies.
     */
    override fun getWordsByIds(tagIdList: List<Long>): List<Topic> {
        var result = emptyList<Topic>()
        Realm.getDefaultInstance().use {
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val query = realm.where(Topic::class.java)
                    if(tagIdList.isNotEmpty()) {
                        query.beginGroup()
                        for (id in tagIdList) {
                            query.equalTo("tags.id", id)
                            if (tagIdList.indexOf(id) != tagIdList.size - 1) {
                                query.or()
                            }
                        }
                        query.endGroup()
                    }
                    result = it.copyFromRealm(query.findAll())
                }

            })
        }
        return result
    }


    /**
     * Exact-case lookup by the word's name; gives a detached copy or null when the word has no
     * practice entry.
     */
    override fun getWordEntry(word: String): Practice? {
        var result: Practice? = null
        Realm.getDefaultInstance().use {
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    result = it.where(Practice::class.java).equalTo("topic.name", word).findFirst()?.let { p -> it.copyFromRealm(p) }
                }

            })
        }
        return result
    }


    /**
     *
     * Set the next practice time of the word and count a correct answer in today's progress log
     *
     */
    override fun updateLastUsed(word: String, nextPracticeTime: Date) {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // Matching here ignores case, so several entries can match and every one of
                    // them is rescheduled.
                    var entryList = realm.where(Practice::class.java).equalTo("topic.name", word, Case.INSENSITIVE).findAll()
                    // An unknown word is first added to history with a fresh practice entry, then
                    // looked up again so it gets rescheduled in the same transaction.
                    if (entryList.isEmpty()) {
                        upsertHistoryWord(realm, word)
                        entryList = realm.where(Practice::class.java).equalTo("topic.name", word, Case.INSENSITIVE).findAll()
                    }
                    entryList.forEach {
                        it.startedAt = nextPracticeTime
                        it.updatedAt = Date()
                        // Setting createdAt marks the entry as practiced and is also the start of
                        // the interval that updateScore later scales.
                        it.createdAt = Date()
                    }
                    // Today's key is the date formatted in the default time zone; parsing it back
                    // gives local midnight in milliseconds, which queryHistory filters on.
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val dt = sdf.format(Date())
                    val timeMilliseconds = sdf.parse(dt).time
                    var progress = realm.where(Progress::class.java).equalTo("name", dt).findFirst()
                    // The first answer of a day creates that day's Progress record;
                    // copyToRealmOrUpdate then stores a new record or writes back the existing
                    // one.
                    if(progress == null) {
                        progress = Progress()
                        progress.name = dt
                        progress.timestamp = timeMilliseconds
                        progress.correctCount += 1
                    } else {
                        progress.correctCount += 1
                    }
                    realm.copyToRealmOrUpdate(progress)
                }

            })
        }
    }



    /**
     *
     * Reschedule the word by scaling its last practice interval with the score,
     * and count it in today's progress log
     *
     */
    override fun updateScore(word: String, score: Float) {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // Unlike updateLastUsed, only the first case-insensitive match is rescheduled,
                    // and an unknown word is not added.
                    val entry = realm.where(Practice::class.java).equalTo("topic.name", word, Case.INSENSITIVE).findFirst()
                    if (entry != null) {
                        // Next due time = now + (old startedAt - old createdAt) * score; a two-day
                        // interval scored 1.5 comes back three days from now, a score of 0 makes
                        // it due at once, and missing dates count as 0.
                        entry.startedAt = Date(Date().time + (((entry.startedAt?.time ?: 0L)
                                - (entry.createdAt?.time ?: 0L)) * score).toLong())
                        entry.updatedAt = Date()
                        entry.createdAt = Date()
                    }

                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val dt = sdf.format(Date())
                    val timeMilliseconds = sdf.parse(dt).time
                    var progress = realm.where(Progress::class.java).equalTo("name", dt).findFirst()
                    if(progress == null) {
                        progress = Progress()
                        progress.name = dt
                        progress.timestamp = timeMilliseconds
                        // totalCount grows on every scored answer, even when the word has no
                        // entry, while correctCount grows only in updateLastUsed.
                        progress.totalCount += 1
                    } else {
                        progress.totalCount += 1
                    }
                    realm.copyToRealmOrUpdate(progress)
                }

            })
        }
    }



    /**
     *
     * Query the total number of flashcards practiced
     *
     */
    override fun getFavoriteCount(): Int {
        var result = 0
        Realm.getDefaultInstance().use {
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // Counts practice entries that have been practiced at least once, meaning
                    // createdAt is set.
                    val query = it.where(Practice::class.java).isNotNull("createdAt")
                    result =  query?.count()?.toInt() ?: 0
                }

            })
        }
        return result
    }



    /**
     *
     * Query the number of practice entries not practiced yet
     *
     */
    override fun getHistoryCount(): Int {
        var result = 0
        Realm.getDefaultInstance().use {
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // Counts practice entries never practiced, the same set getNewPractices draws
                    // from.
                    val query = it.where(Practice::class.java).isNull("createdAt")
                    result =  query?.count()?.toInt() ?: 0
                }

            })
        }
        return result
    }


    /**
     *
     * Query the daily progress logs of the recent week
     *
     */
    override fun queryHistory(realm: Realm): RealmResults<Progress> {
        // The cutoff is seven days before the current moment, not before midnight, so a record
        // whose midnight timestamp falls exactly seven days back is excluded unless this runs at
        // midnight; the results are live on the caller's Realm.
        val date = Calendar.getInstance()
        date.add(Calendar.DAY_OF_MONTH, -7)
        return realm.where(Progress::class.java).greaterThan("timestamp", date.time.time).findAll()
    }


    /**
     *
     * Delete flashcard progress, word entry or interpretation made based on the parameters
     *
     */
    override fun deleteWord(word: String, deleteNotice: Boolean) {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // The whole removal runs in one transaction, so the practice entry, the Topic
                    // and the optional note are removed together.
                    deleteWordRecords(realm, word, deleteNotice)
                }

            })
        }
    }


    /**
     *
     * Delete flashcard progress and word entries in batch
     *
     */
    override fun deleteWords(wordList: List<String>) {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // Every word in the batch is removed in a single transaction and its note is
                    // always removed too.
                    wordList.forEach {
                        deleteWordRecords(realm, it, true)
                    }
                }

            })
        }
    }

    /**
     * Checks whether a [Notice] entry exists for the word.
     */
    override fun isCustomWord(word: String): Boolean {
        var isFav = false
        val realm = Realm.getDefaultInstance()
        // Exact title match; only whether a Notice was found is used after the Realm is closed.
        val result = realm.where(Notice::class.java)
                .equalTo("title", word)
                .findFirst()
        realm.close()

        if (result != null) {
            isFav = true
        }
        return isFav
    }

    /**
     *
     * Save the detail as the word's note if it has none yet, then add the word to the history
     *
     */
    override fun saveWordTranslation(word: String, detail: String) {
        Realm.getDefaultInstance().use {  r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // This return leaves only the transaction body, so an existing note is kept
                    // unchanged but addToHistory below still runs.
                    val entry = r.where(Notice::class.java).equalTo("title", word).findFirst()
                    if (entry != null) {
                        return
                    }

                    val item = Notice()
                    item.title = word
                    item.link = detail
                    r.copyToRealmOrUpdate(item)
                }

            })
        }
        // Runs after the note transaction has closed, because addToHistory opens its own Realm and
        // transaction.
        addToHistory(word)
    }


    /**
     *
     * Update the user's note for the word, deleting it when the new text is blank
     *
     */
    override fun updateWordNote(word: String, detail: String) {
        Realm.getDefaultInstance().use {  r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val entry = r.where(Notice::class.java).equalTo("title", word).findFirst()
                    // Nothing happens when the word has no note; blank text removes the note, any
                    // other text replaces it and stamps createdAt.
                    if (entry != null) {
                        if(detail.isBlank()) {
                            entry.deleteFromRealm()
                        } else {
                            entry.link = detail
                            entry.createdAt = Date()
                            r.copyToRealmOrUpdate(entry)
                        }
                    }
                }

            })
        }
    }

    /**
     * Tries the dictionary's detailed entry first, then getWordRecord, mapped into a WordRecord
     * with isCh set; the user's note and any shared details are then attached, creating a bare
     * record for the word if needed, so null comes back only when all four sources are empty.
     */
    override fun searchWord(word: String, matchCase: Boolean): WordRecord? {
        var wr = dictionaryManager.findWordDetail(word, matchCase)
        if(wr == null) {
            val chr = dictionaryManager.getWordRecord(word)
            if (chr != null) {
                wr = WordRecord()
                wr.isCh = true
                wr.word = chr.chWord
                wr.enExplain = chr.explain
            }
        }
        val realm = Realm.getDefaultInstance()
        val entry = realm.where(Notice::class.java).equalTo("title", word).findFirst()
        if (entry != null) {
            if(wr == null) {
                wr = WordRecord()
                wr.word = word
            }
            // The link text is trimmed and copied into the record before the Realm is closed
            // below.
            wr?.details = entry.link.trim()
        }
        realm.close()

        // Shared details come from the preferences rather than Realm, so they are read after the
        // Realm has been closed.
        val shareDetails = getSharedDetails(word)
        if(shareDetails.isNotBlank()) {
            if(wr == null) {
                wr = WordRecord()
                wr.word = word
            }
            wr?.sharedDetails = shareDetails
        }
        return wr
    }

    /**
     * Looks up the trimmed input, then tries each suffix rule in order and returns the first hit;
     * "studies" tries "studies", then "studie" after dropping "s", then "studi" after dropping
     * "es", then "study" via the "ies" rule.
     */
    override fun getWordDetail(input: String): WordRecord? {
        val word = input.trim()
        var wordRecord = searchWord(word, false)
        if (wordRecord != null) {
            return wordRecord
        }
        if (word.endsWith("s")) {
            // Because endsWith holds, lastIndexOf finds the final suffix, so the substring drops
            // exactly that suffix and nothing earlier in the word.
            val index = word.lastIndexOf("s")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord, false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        if (word.endsWith("es")) {
            val index = word.lastIndexOf("es")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord, false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        if (word.endsWith("ies")) { // babies -> baby
            val index = word.lastIndexOf("ies")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord + "y", false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        if (word.endsWith("ves")) { // leaves -> leaf
            val index = word.lastIndexOf("ves")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord + "f", false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        if (word.endsWith("ied")) {
            val index = word.lastIndexOf("ied")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord + "y", false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        if (word.endsWith("ed")) {
            val index = word.lastIndexOf("ed")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord + "", false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        // Drops only the final "d", for stems that end in "e": "liked" becomes "lik" under the
        // rule above, and then "like" here.
        if (word.endsWith("ed")) {
            val index = word.lastIndexOf("d")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord + "", false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        if (word.endsWith("ing")) {
            val index = word.lastIndexOf("ing")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord + "", false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        // Second "ing" attempt that restores an "e", so "making" is tried as "mak" and then as
        // "make".
        if (word.endsWith("ing")) {
            val index = word.lastIndexOf("ing")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord + "e", false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        if (word.endsWith("er")) {
            val index = word.lastIndexOf("er")
            val newWord = word.substring(0, index)
            wordRecord = searchWord(newWord + "", false)
            if (wordRecord != null) {
                return wordRecord
            }
        }
        // Last attempt removes the listed punctuation anywhere in the trimmed input, not in a
        // stemmed form, so "word," is looked up as "word"; if that fails too the result is null.
        val newWord = word.replace("[.,\\/#!$%\\^&\\*;:{}=\\-_`~()]".toRegex(), "")
        wordRecord = searchWord(newWord, false)
        if (wordRecord != null) {
            return wordRecord
        }

        return null
    }

    /**
     * For each id in the shares_custom_words_list set, parses the JSON stored under "shares_<id>"
     * and collects this word's value, one per line; unreadable or non-JSON entries are skipped by
     * the empty catch, and no match gives an empty string.
     */
    private fun getSharedDetails(word: String): String {
        var result = ""
        for(id in prefs.getStringSet("shares_custom_words_list")) {
            try {
                val json = JSONObject(prefs.getString("shares_$id"))
                if (json.has(word)) {
                    result += json.getString(word) + "\n"
                }
            }catch(e: Exception) {}
        }
        return result.trim()
    }

    /**
     * Return a random history word, limited to the tag when one is given
     *
     */
    override fun getWordText(tagId: Long?): String? {
        var result: String? = null
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // A null tagId draws from every history word; otherwise only words carrying
                    // that tag are candidates, and no candidates leaves the result null.
                    val words = if(tagId == null) r.where(Topic::class.java).findAll() else r.where(Topic::class.java).equalTo("tags.id", tagId).findAll()
                    if(words.size > 0) {
                        // Math.random() is below 1, so with 4 words 0.99 gives 3.96 and index 3;
                        // the check below keeps any index inside the list.
                        var index = (Math.random() * words.size.toDouble()).toInt()
                        if(index >= words.size) {
                            index = words.size -1
                        }
                        val entry = words[index]
                        result = entry.name
                    }
                }

            })
        }
        return result

    }

    /**
     * Replaces the word's tags with exactly the selected ones, looked up as managed Tag objects by
     * id, and skips ids that are not stored; if the word is missing, only the new tags get
     * created.
     */
    override fun setWordTags(word:String, selectedTags: List<Tag>)  {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    for(t in selectedTags) {
                        // An id of 0 marks a tag that is not stored yet: it receives the next id
                        // and is saved first so the id lookup below can find it; the caller's Tag
                        // object gets that id too.
                        if(t.id == 0L) {
                            t.id = AutoIncrement.nextTagId(r, prefs)
                            r.copyToRealm(t)
                        }
                    }
                    val entry = r.where(Topic::class.java).equalTo("name", word).findFirst()
                    if(entry != null) {
                        val tags = entry.tags
                        tags.clear()
                        for(t in selectedTags) {
                            val tag = r.where(Tag::class.java).equalTo("id", t.id).findFirst()
                            if(tag != null) {
                                tags.add(tag)
                            }
                        }
                        realm.copyToRealmOrUpdate(entry)
                    }
                }

            })
        }
        // Runs after the transaction has committed so the counts include the new tag links.
        updateTagStatistics()
    }

    override fun incrementViewCount(word: String) {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val entry = r.where(Topic::class.java).equalTo("name", word).findFirst()
                    if (entry != null) {
                        // The view count drives the "sort_by_view_count" order in
                        // queryWordsSorted.
                        entry.count += 1
                        realm.copyToRealmOrUpdate(entry)
                    }
                }

            })
        }
    }

    override fun decrementViewCount(word: String) {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val entry = r.where(Topic::class.java).equalTo("name", word).findFirst()
                    if (entry != null) {
                        // Clamped so repeated decrements never push the count below 0.
                        entry.count -= 1
                        if (entry.count < 0) {
                            entry.count = 0
                        }
                        realm.copyToRealmOrUpdate(entry)
                    }
                }

            })
        }
    }

    override fun addTagsToWords(words: List<String>, selectedTags: List<Tag>) {
        // Empty input returns early without opening Realm or recounting the tag statistics.
        if(words.isEmpty() || selectedTags.isEmpty()) {
            return
        }
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val query = r.where(Topic::class.java)
                    // Words not in the history are ignored; the contains check keeps a tag from
                    // being linked twice to one word.
                    val entries = query.`in`("name", words.toTypedArray()).findAll()
                    for(e in entries) {
                        for(t in selectedTags) {
                            if(!e.tags.contains(t)) {
                                e.tags.add(t)
                            }
                        }
                    }
                    realm.copyToRealmOrUpdate(entries)
                }

            })
        }

        updateTagStatistics()

    }

    override fun removeTagsFromWords(words: List<String>, selectedTags: List<Tag>) {
        if(words.isEmpty() || selectedTags.isEmpty()) {
            return
        }
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val query = r.where(Topic::class.java)
                    // Only tags already linked to a word are removed, and words not in the history
                    // are ignored.
                    val entries = query.`in`("name", words.toTypedArray()).findAll()
                    for(e in entries) {
                        for(t in selectedTags) {
                            if(e.tags.contains(t)) {
                                e.tags.remove(t)
                            }
                        }
                    }
                    realm.copyToRealmOrUpdate(entries)
                }

            })
        }

        updateTagStatistics()

    }


    /**
     *
     * Delete all words belonging to the tag
     *
     */
    override fun deleteWordById(tagId: Long) {
        // Deletes every word carrying the tag, along with its practice entry and note, but leaves
        // the tag itself and does not refresh the tag statistics.
        Realm.getDefaultInstance().use {  r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // The loop runs over detached copies, so the deletions do not act on the list
                    // being walked.
                    val entryList = realm.copyFromRealm(realm.where(Topic::class.java).equalTo("tags.id", tagId).findAll())
                    entryList.forEach { deleteWordRecords(realm, it.name, true) }
                }

            })
        }
    }

    /**
     * Reads the exams.json asset as an array of objects, opens the word-list asset named by each
     * "node", counts how many of its words are practiced and stores that count under the node
     * name; three listed words with two practiced store 2. It emits true and completes, or emits
     * any failure through onError.
     */
    override fun updateExamProgress(context: Context) : Observable<Boolean>{
        return Observable.create( Action1<Emitter<Boolean>> { s ->
            run {
                try {
                    // Practiced names are read once before the loop; matching against each list is
                    // exact and case-sensitive.
                    val words = queryPracticedWords()
                    val json = context.assets.open("exams.json").bufferedReader().use { it.readText() }
                    val root = JSONArray(json)
                    for(l in 0 until root.length()) {
                        val f = root.getJSONObject(l)
                        val tag = f.getString("node")
                        val detail = context.assets.open("${tag}.json").bufferedReader().use { it.readText() }
                        val dR = JSONArray(detail)
                        var count = 0
                        for(i in 0 until dR.length()) {
                            if(words.contains(dR.getString(i))) {
                                count ++
                            }
                        }
                        prefs.putInt(tag, count)
                    }
                    updateTagStatistics()
                    s.onNext(true)
                    s.onCompleted()

                } catch (e: Exception) {
                    s.onError(e)
                }
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun downloadExamVocabularies(context: Context, node: String, name: String): Observable<Boolean> {
        return Observable.create(Action1<Emitter<Boolean>> { s ->
            try {
                // The same word list updateExamProgress counts for this exam.
                val list = JSONArray(context.assets.open("${node}.json").bufferedReader().use { it.readText() })
                // The tag is found by name through the TagDao and then fetched again by id inside
                // the transaction, so the linked Tag belongs to this Realm.
                val tagId = tagManager.findByName(name).id
                Realm.getDefaultInstance().use {
                    it.executeTransaction { realm ->
                        val tag = realm.where(Tag::class.java).equalTo("id", tagId).findFirst()!!
                        for (i in 0 until list.length()) {
                            // Unknown words get a Topic and a practice entry, known ones only a
                            // new updatedAt; a word listed twice gets the tag only once because of
                            // the contains check.
                            upsertHistoryWord(realm, list.getString(i))
                            val entry = findWord(realm, list.getString(i))!!
                            if (!entry.tags.contains(tag)) entry.tags.add(tag)
                        }
                    }
                }
                updateTagStatistics()
                s.onNext(true)
                s.onCompleted()
            } catch (e: Exception) {
                s.onError(e)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun getCustomWords(): List<Notice> {
        var result = emptyList<Notice>()
        Realm.getDefaultInstance().use {  r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // Returns detached copies of every note so they outlive the Realm closed here.
                    result = r.copyFromRealm(r.where(Notice::class.java).findAll())
                }

            })
        }
        return result
    }

    override fun deleteCustomWord(word: String) {
        Realm.getDefaultInstance().use {  r ->
            r.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // Removes only the note; the word's history and practice entry stay.
                    val entry = r.where(Notice::class.java).equalTo("title", word).findFirst()
                    if (entry != null) {
                        entry.deleteFromRealm()
                    }
                }

            })
        }
    }

    /**
     *
     * Insert the word together with a new practice entry, or refresh the modification time
     * of an existing word
     *
     */
    private fun upsertHistoryWord(realm: Realm, word: String) {
        // Writes without opening a transaction, so callers must already be inside one.
        val entry = realm.where(Topic::class.java).equalTo("name", word).findFirst()
        if (entry == null) {
            val he = Topic()
            he.name = word
            // The Topic is stored before the Practice that points to it; this method sets no
            // createdAt on the Practice.
            realm.copyToRealmOrUpdate(he)

            val fe = Practice()
            // The practice id comes from AutoIncrement.nextPracticeId, which is given the Realm
            // and the preferences.
            fe.id = AutoIncrement.nextPracticeId(realm, prefs)
            fe.topic = he
            realm.copyToRealmOrUpdate(fe)
        } else {
            // An existing word keeps its current practice entry; only updatedAt is refreshed,
            // which moves it up in the default sort.
            entry.updatedAt = Date()
            realm.copyToRealmOrUpdate(entry)
        }
    }

    /**
     *
     * Query word search history according to page
     *
     */
    override fun searchWordsByIds(ids: LongArray?, page:Int, sortBy: String) : Observable<List<Topic>> {
        // Emits a detached window of at most 100 history words around the position page; null ids
        // mean no tag filter, otherwise the sorted results are filtered by the tag ids joined with
        // OR, and an empty id array leaves every word.
        return Observable.create( Action1<Emitter<List<Topic>>> { s ->
            run {
                Realm.getDefaultInstance().use {
                    it.executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            // up to 50 entries on each side of the page position
                            val startPage = if(page > 50) page - 50 else 0
                            val result = if(ids == null ) {
                                queryWordsSorted(it, sortBy)
                            } else {
                                val rf = queryWordsSorted(it, sortBy).where()
                                for(id in ids) {
                                    rf.equalTo("tags.id", id)
                                    if (ids.indexOf(id) != ids.size - 1) {
                                        rf.or()
                                    }
                                }
                                rf.findAll()
                            }

                            // The window runs from max(page - 50, 0) to min(page + 50, size): page
                            // 120 of 150 words gives 70..150, and page 10 of 30 words gives 0..30.
                            val endPage = if((page + 50) < result.size) page + 50
                            else result.size

                            s.onNext(it.copyFromRealm(result.subList(startPage, endPage)))
                            s.onCompleted()
                        }

                    })
                }
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * Removes the word's first exact-name practice entry, then its Topic, then its note only when
     * asked; a piece that does not exist is skipped, and the caller must be in a transaction.
     */
    private fun deleteWordRecords(realm: Realm, word: String, deleteNotice: Boolean) {
        val pe = realm.where(Practice::class.java).equalTo("topic.name", word).findFirst()
        if (pe != null) {
            pe.deleteFromRealm()
        }

        val he = realm.where(Topic::class.java).equalTo("name", word).findFirst()
        if (he != null) {
            he.deleteFromRealm()
        }
        if (deleteNotice) {
            val noteEntity = realm.where(Notice::class.java).equalTo("title", word).findFirst()
            if (noteEntity != null) {
                noteEntity.deleteFromRealm()
            }
        }
    }

    /**
     *
     * Store the number of practiced and of all words of each tag in the preferences
     *
     */
    private fun updateTagStatistics() {
        // For each tag stores the number of practiced entries and of all entries; tag 7 with 10
        // entries, 4 practiced, stores 4 under tag_statistic_progress_prefix7 and 10 under
        // tag_statistic_total_prefix7. It only reads Realm, so no transaction is opened.
        Realm.getDefaultInstance().use { r ->
            for(t in r.where(Tag::class.java).findAll()) {
                val passedWordCount = r.where(Practice::class.java)
                        .equalTo("topic.tags.id", t.id)
                        .isNotNull("createdAt")
                        .findAll().size
                val totalWordCount = r.where(Practice::class.java)
                        .equalTo("topic.tags.id", t.id)
                        .findAll().size

                var preferKey = "tag_statistic_progress_prefix${t.id}"
                prefs.putInt(preferKey, passedWordCount)
                preferKey = "tag_statistic_total_prefix${t.id}"
                prefs.putInt(preferKey, totalWordCount)
            }
        }
    }

    /**
     * The names are mapped while the Realm is open, so the plain strings stay usable after it
     * closes.
     */
    private fun queryPracticedWords(): List<String> {
        var words = emptyList<String>()
        Realm.getDefaultInstance().use {
            val practiceEntries = it.where(Practice::class.java).isNotNull("createdAt").findAll()
            words = practiceEntries.map { entry -> entry.topic.name }
        }
        return words
    }

}
