/*
 * Serves dictionary lookups from the default Realm database and fills that database from Firebase,
 * with a separate Retrofit call for downloading a dictionary zip. Each read opens a Realm
 * instance, queries inside a transaction and copies the matches out before the instance closes, so
 * callers receive detached objects. The two update methods fetch up to 5000 entries newer than a
 * given time, upsert them as WordRecord or ChWordRecord, and emit the newest time seen along with
 * the entry count. searchCustomWords merges Notice titles stored in Realm with word lists kept as
 * JSON in Preferences.
 */
package tiny.biscuit.assistant2.model.dictionary.cache

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.realm.Case
import io.realm.Realm
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.Emitter
import rx.Observable
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.dictionary.ChWordCacheEntry
import tiny.biscuit.assistant2.model.dictionary.ChWordRecord
import tiny.biscuit.assistant2.model.dictionary.WordCacheEntry
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.settings.Preferences

/**
 * Word search API implementation that use Realm database as data source
 */
class RealmWordRepository(private val prefs: Preferences) : WordSearchApi {

    /**
     * Every call builds a new OkHttp client and Retrofit instance and returns a new, not yet
     * subscribed download Observable. The host can be set under "dictionary_base_url".
     */
    override fun downloadDictionary(): Observable<Response<ResponseBody>> {
        val okHttp = OkHttpClient.Builder().build()

        return Retrofit.Builder()
                .baseUrl(prefs.getString("dictionary_base_url", "https://storage.googleapis.com"))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttp)
                .build().create(DictionaryZipApi::class.java).downloadDictionaryZip()
    }

    /**
     * Returns the first WordRecord whose word equals the argument, ignoring case unless
     * caseSensitive is true, or null when nothing matches.
     */
    override fun findWordDetail(word: String, caseSensitive: Boolean): WordRecord? {
        var result: WordRecord? = null
        // use closes the instance on return or on an exception, and a managed result would be
        // unreadable afterwards, which is why the match is copied out first.
        Realm.getDefaultInstance().use {
            it.executeTransaction { r ->
                result = r.where(WordRecord::class.java).equalTo("word", word, if (caseSensitive) Case.SENSITIVE else Case.INSENSITIVE).findFirst()
                result?.let {
                    result = r.copyFromRealm(it)
                }
            }
        }
        return result
    }

    /**
     * Same lookup as findWordDetail, but over ChWordRecord.chWord and always case-sensitive.
     */
    override fun getWordRecord(word: String): ChWordRecord? {
        var result: ChWordRecord? = null
        Realm.getDefaultInstance().use {
            it.executeTransaction { r ->
                result = r.where(ChWordRecord::class.java).equalTo("chWord", word, Case.SENSITIVE).findFirst()
                result?.let {
                    result = r.copyFromRealm(it)
                }
            }
        }
        return result
    }

    /**
     * Notice titles that start with keyword (any case) are added with their link. Any custom word
     * equal to such a title is then dropped, so it is not added a second time with an empty value.
     * The remaining custom words are matched afterwards.
     */
    override fun searchCustomWords(keyword: String): List<Pair<String, String>> {
        val customWordList: MutableList<String> = loadSharedWords().toMutableList()
        val result: MutableList<Pair<String, String>> = mutableListOf()
        Realm.getDefaultInstance().use {
            it.executeTransaction { r ->
                val sharedList = r.where(Notice::class.java).beginsWith("title", keyword, Case.INSENSITIVE)
                        .findAll()
                sharedList.forEach {
                    // Skips titles already added, so duplicate Notice titles yield one pair.
                    // Inserting at index 0 reverses the query order, and after the final sort that
                    // order survives only among titles of equal length.
                    if (result.find { item -> item.first == it.title } == null)
                        result.add(0, Pair(it.title, it.link))
                    // no need to search again
                    if (customWordList.contains(it.title)) customWordList.remove(it.title)
                }
            }
        }
        customWordList.forEach {
            // Case-sensitive here, unlike the Notice query; these words get "" as the second
            // value.
            if (it.startsWith(keyword)) result.add(Pair(it, ""))
        }
        // Example: keyword "ap", a Notice titled "apple" with link L, and custom words apple and
        // apply give [("apple", L), ("apply", "")].
        return result.sortedBy { it.first.length }
    }

    /**
     * Load distinct collection of words from all shared lists
     */
    private fun loadSharedWords(): List<String> {
        val wordsList = mutableSetOf<String>()
        // The string set names each shared list. A list named k is stored under "shares_" + k as a
        // JSON object whose keys are the words. The set merges words that appear in several lists.
        prefs.getStringSet("shares_custom_words_list").forEach { key ->
            try {
                // If the stored string is missing or is not valid JSON, this throws and only that
                // list is skipped.
                val json = JSONObject(prefs.getString("shares_" + key))
                json.keys().forEach { word ->
                    wordsList.add(word)
                }
            }
            catch (e: Exception) {
                // just ignore it
            }
        }
        return wordsList.toList()
    }

    /**
     * Results come sorted by the stored wordLength and are cut to the first limit entries before
     * being copied out. Each result pairs the word with its chExplain.
     */
    override fun searchByStartWith(keyword: String, limit: Int): List<Pair<String, String>> {
        val result: MutableList<Pair<String, String>> = mutableListOf()
        val ignoreCase = Case.INSENSITIVE
        Realm.getDefaultInstance().use {
            it.executeTransaction { r ->
                val results = if (keyword.contains("?") || keyword.contains("*")) {
                    // both question mark and asterisk are wildcard characters
                    r.where(WordRecord::class.java).like("word", keyword, ignoreCase).findAllSorted("wordLength")
                } else { // default search
                    r.where(WordRecord::class.java).beginsWith("word", keyword, ignoreCase)
                            .findAllSorted("wordLength")
                }
                // Example: with limit 3 and 5 matches, only the three shortest words are copied. A
                // limit of zero or less takes the else branch and copies every match.
                val list = if (results.size > limit) r.copyFromRealm(results.subList(0, limit))
                        else r.copyFromRealm(results.toList())
                result.addAll(list.map { Pair(it.word, it.chExplain) })
            }
        }
        // The sort is stable and orders by the length of word, so entries of equal length keep the
        // wordLength order from the query.
        return result.sortedBy { it.first.length }
    }

    /**
     * Unlike searchByStartWith, matches are not sorted, so the limit keeps the first entries in
     * the order Realm returns them.
     */
    override fun searchByChStartWith(keyword: String, limit: Int): List<ChWordRecord> {
        var result: List<ChWordRecord> = listOf()
        Realm.getDefaultInstance().use {
            it.executeTransaction { r ->
                val searchResult =
                        r.where(ChWordRecord::class.java).beginsWith("chWord", keyword, Case.INSENSITIVE)
                                .findAll()
                result = if (searchResult.size > limit) r.copyFromRealm(searchResult.subList(0, limit))
                        else r.copyFromRealm(searchResult.toList())
            }
        }
        return result
    }

    /**
     * Nothing is queried until subscription. Each subscription reads one page of vocabularies
     * ordered by updatedTime, stores it, then emits a single (newest time, child count) pair.
     */
    override fun updateDictionary(updatedTime: Long): Observable<Pair<Long, Int>> {
        // latest updated time seen so far, shared by every subscription of this observable
        var datetime = updatedTime
        return Observable.create({ subscriber ->
            FirebaseDatabase.getInstance().reference.child("vocabularies")
                    .orderByChild("updatedTime").startAt(updatedTime + 1.toDouble())
                    .limitToFirst(5000)
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError) {
                            // Query failures reach the subscriber as errors, and no pair is
                            // emitted.
                            subscriber.onError(databaseError.toException())
                        }
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            var size = 0
                            if (dataSnapshot.exists()) {
                                // The count includes children that fail to map to WordCacheEntry
                                // and are skipped below.
                                size = dataSnapshot.childrenCount.toInt()
                                Realm.getDefaultInstance().use { realm ->
                                    realm.executeTransaction { r ->
                                        dataSnapshot.children.forEach {
                                            val w = it.getValue(WordCacheEntry::class.java)
                                            if (w != null) {
                                                // Example: called with 100, entries stamped 105 and
                                                // 120 leave datetime at 120, and the emitted pair is
                                                // (120, 2).
                                                if (w.updatedTime > datetime) datetime = w.updatedTime
                                                val word = WordRecord()
                                                word.word = w.detail.word
                                                word.pronunciation = w.detail.pronunciation
                                                word.ukPronunciation = w.detail.ukPronunciation
                                                word.chExplain = w.detail.chExplain
                                                word.enExplain = w.detail.enExplain
                                                word.tense = w.detail.tense
                                                word.synonym = w.detail.synonym
                                                word.sentence = w.detail.sentence
                                                // Stored so that searchByStartWith can sort by it.
                                                word.wordLength = w.detail.word.length
                                                // Inserts the record or overwrites the existing one
                                                // with the same primary key, so re-fetched entries
                                                // do not duplicate.
                                                r.copyToRealmOrUpdate(word)
                                            }
                                        }
                                    }
                                }
                            }
                            // Also reached for an empty snapshot, which emits (updatedTime, 0)
                            // unless an earlier subscription raised datetime.
                            subscriber.onNext(Pair(datetime, size))
                            subscriber.onCompleted()
                        }
                    })
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun updateChDictionary(updatedTime: Long): Observable<Pair<Long, Int>> {
        // latest updated time seen so far, shared by every subscription of this observable
        var datetime = updatedTime
        // Same paging as updateDictionary, but over chVocabularies, mapped to ChWordRecord.
        return Observable.create({ subscriber ->
            FirebaseDatabase.getInstance().reference.child("chVocabularies")
                    .orderByChild("updatedTime").startAt(updatedTime + 1.toDouble())
                    .limitToFirst(5000)
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError) {
                            subscriber.onError(databaseError.toException())
                        }
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            var size = 0
                            if (dataSnapshot.exists()) {
                                size = dataSnapshot.childrenCount.toInt()
                                Realm.getDefaultInstance().use { realm ->
                                    realm.executeTransaction { r ->
                                        dataSnapshot.children.forEach {
                                            val w = it.getValue(ChWordCacheEntry::class.java)
                                            if (w != null) {
                                                if (w.updatedTime > datetime) datetime = w.updatedTime
                                                val word = ChWordRecord()
                                                word.chWord = w.detail.chWord
                                                word.pronunciation = w.detail.pronunciation
                                                word.explain = w.detail.explain
                                                // Only chWord, pronunciation and explain are copied,
                                                // and the record is upserted in the same way as in
                                                // updateDictionary.
                                                r.copyToRealmOrUpdate(word)
                                            }
                                        }
                                    }
                                }
                            }
                            subscriber.onNext(Pair(datetime, size))
                            subscriber.onCompleted()
                        }
                    })
        }, Emitter.BackpressureMode.BUFFER)
    }
}
