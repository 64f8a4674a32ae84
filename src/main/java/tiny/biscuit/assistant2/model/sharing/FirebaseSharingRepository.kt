/*
 * Moves tags, custom word lists and share contacts between local storage and a Firebase Realtime
 * Database tree rooted at "shares/<uid>", with a "shareCodes" lookup beside it. Every operation is
 * an RxJava 1 Observable: reads attach a single-value listener that emits one value and completes,
 * or errors on cancellation, while writes call updateChildren or setValue and complete without
 * emitting once the server confirms. Paths that need the signed-in user read currentUserId with
 * !!, which throws when nobody is signed in; the fetch methods that take a uid can read another
 * user's share instead. fetchTags and importSharedTag combine remote data with the local Realm
 * store, and downloadCustomWords and removeDownloadedCustomWords keep downloaded words in
 * Preferences.
 */
package tiny.biscuit.assistant2.model.sharing

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import io.realm.Realm
import rx.Emitter
import rx.Observable
import tiny.biscuit.assistant2.model.database.AutoIncrement
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Practice
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic as Word
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.user.User
import org.json.JSONObject

/**
 * tagManager supplies the local tags that fetchTags merges with remote ones, wordManager supplies
 * the words that saveTag and uploadCustomWords push, and prefs is handed to AutoIncrement when
 * importSharedTag creates ids.
 */
class FirebaseSharingRepository(
        private val tagManager: TagDao,
        private val wordManager: DictionaryRepository,
        private val prefs: Preferences
) : ApiRepository {

    /**
     * Root of the default Firebase database; every path in this class is built from it with child
     * calls.
     */
    private val reference: DatabaseReference = Firebase.database.reference

    /**
     * Looked up on each access rather than cached, so it follows sign-in changes; it is null when
     * no user is signed in.
     */
    private val currentUserId get() = FirebaseAuth.getInstance().currentUser?.uid

    /**
     * Hands out the same root reference, so callers reach the same database tree.
     */
    fun getReference(): DatabaseReference = reference

    /**
     * Emits the number of direct children under shares/<uid>/tags/information, which is one per
     * tag written by saveTag, or 0 when that node does not exist; the value is read once and not
     * watched.
     */
    override fun fetchTagCount(): Observable<Int> =
            Observable.create({ emitter ->
                reference.child("shares")
                        .child(currentUserId!!)
                        .child("tags")
                        .child("information")
                        .addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                emitter.onNext(
                                        if (dataSnapshot.exists()) {
                                            dataSnapshot.children.count()
                                        } else 0
                                )
                                emitter.onCompleted()
                            }

                            // A cancelled read, such as one refused by database rules, reaches
                            // subscribers only as onError and no count is emitted.
                            override fun onCancelled(databaseError: DatabaseError) {
                                emitter.onError(databaseError.toException())
                            }
                        })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * Calls fetchSharedTags with no uid and merges the result into a detached copy of the local
     * tags, which findAllSorted returns in sorted order.
     */
    override fun fetchTags(): Observable<List<Tag>> =
            fetchSharedTags().map({ sharedTags ->
                val realm = Realm.getDefaultInstance()
                // copyFromRealm detaches the objects, so they stay usable after the close on the
                // next line and can be changed without a write transaction.
                val tagList = realm.copyFromRealm(
                        tagManager.findAllSorted(realm)).toMutableList()
                realm.close()
                // Shared tags whose id matches a local tag update that tag, the rest are appended
                sharedTags.forEach({ tag ->
                    val item = tagList.firstOrNull({ it.id == tag.remark!!.toLong() })
                    // Matching compares the local id with the remote key parsed as a Long; saveTag
                    // writes each tag under its id, so remote key "12" matches local tag 12, and a
                    // key that is not a whole number makes toLong throw.
                    if (item != null) {
                        // Only remark, updatedAt and lastUsedAt are taken from the shared copy;
                        // the local name and color are kept.
                        item.remark = tag.remark
                        item.updatedAt = tag.updatedAt
                        // fetchSharedTags stores the remote word count in lastUsedAt, so a merged
                        // local tag carries that count in this field.
                        item.lastUsedAt = tag.lastUsedAt
                    } else tagList.add(tag)
                })
                // Local tags keep their sorted order, and unmatched remote tags follow them in the
                // order fetchSharedTags produced.
                tagList
            })

    override fun fetchSharedTags(uid: String?): Observable<List<Tag>> {
        // Resolved once, outside the listener, so the same id names the path and fills every tag's
        // description; a null uid means the signed-in user.
        val userId = uid ?: currentUserId!!
        return Observable.create({ emitter ->
            reference.child("shares")
                    .child(userId)
                    .child("tags")
                    .child("information")
                    .addListenerForSingleValueEvent(object : ValueEventListener {

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            val sharedTags = arrayListOf<Tag>()
                            if (dataSnapshot.exists()) {
                                dataSnapshot.children.forEach({ child ->
                                    val key = child.key!!
                                    // These casts fail when a field is absent or holds another
                                    // type; Firebase returns whole numbers as Long, so the numeric
                                    // fields are cast to Long.
                                    val name = child.child("name").value as String
                                    val count = child.child("count").value as Long
                                    val updatedTime = child.child("updatedTime").value as Long
                                    val tag = Tag()
                                    // description carries the owner's uid and remark the Firebase
                                    // key, the same pair that fetchWordList and importSharedTag
                                    // take to fetch this tag's words.
                                    tag.description = userId
                                    tag.remark = key
                                    tag.name = name
                                    // The word count goes into lastUsedAt; fetchTags relies on
                                    // that when it copies the field.
                                    tag.lastUsedAt = count
                                    tag.updatedAt = updatedTime
                                    // Inserting at index 0 reverses the snapshot order, which
                                    // Firebase sorts by key, so keys "3" and "7" come out as the
                                    // tag for "7", then the tag for "3".
                                    sharedTags.add(0, tag)
                                })
                            }
                            emitter.onNext(sharedTags)
                            emitter.onCompleted()
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            emitter.onError(databaseError.toException())
                        }
                    })
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * Builds one multi-path update, relative to shares/<uid>/tags, that writes the tag's summary
     * under information/<id>, its word names under data/<id>, and a tags-wide updatedTime;
     * ServerValue.TIMESTAMP becomes the server's time in epoch milliseconds.
     */
    override fun saveTag(tag: Tag): Observable<Void> =
            Observable.create<Void>({ emitter ->
                val wordList = wordManager.getWordsByIds(listOf(tag.id)).map { it.name }
                // count is taken from the same list written under data, so the summary and the
                // stored words cannot disagree about size.
                val childUpdates = hashMapOf<String, Any>(
                        "information/${tag.id}" to mapOf(
                                "name" to tag.name,
                                "color" to tag.color,
                                "count" to wordList.size,
                                "updatedTime" to ServerValue.TIMESTAMP
                        ),
                        "data/${tag.id}" to wordList,
                        "updatedTime" to ServerValue.TIMESTAMP
                )
                // Slash paths in updateChildren replace only those children, so other tags under
                // information and data are left as they are.
                reference.child("shares")
                        .child(currentUserId!!)
                        .child("tags")
                        .updateChildren(childUpdates)
                        .addOnSuccessListener({ emitter.onCompleted() })
                        .addOnFailureListener({ emitter.onError(it) })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * Null values in updateChildren delete their paths, so the summary and word list of the tag go
     * away in the same atomic write that bumps the tags-wide updatedTime.
     */
    override fun deleteTag(id: String): Observable<Void> =
            Observable.create<Void>({ emitter ->
                val childUpdates = hashMapOf<String, Any?>(
                        "information/$id" to null,
                        "data/$id" to null,
                        "updatedTime" to ServerValue.TIMESTAMP
                )
                reference.child("shares")
                        .child(currentUserId!!)
                        .child("tags")
                        .updateChildren(childUpdates)
                        .addOnSuccessListener({ emitter.onCompleted() })
                        .addOnFailureListener({ emitter.onError(it) })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * Reads the summary written by uploadCustomWords and emits (count, updatedTime), or null when
     * the user has never uploaded; a null uid means the signed-in user.
     */
    override fun fetchCustomWordsInfo(uid: String?): Observable<Pair<Long, Long>> =
            Observable.create({ emitter ->
                reference.child("shares")
                        .child(uid ?: currentUserId!!)
                        .child("words")
                        .child("information")
                        .addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    emitter.onNext(Pair(
                                            dataSnapshot.child("count").value as Long,
                                            dataSnapshot.child("updatedTime").value as Long
                                    ))
                                } else emitter.onNext(null)
                                emitter.onCompleted()
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                                emitter.onError(databaseError.toException())
                            }
                        })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * Each custom word becomes a map with "word" set to its title and "detail" set to its link;
     * the list is written whole, so Firebase stores it as children keyed "0", "1" and so on.
     */
    override fun uploadCustomWords(): Observable<Void> =
            Observable.create<Void>({ emitter ->
                val wordList = wordManager.getCustomWords().map({ word ->
                    mapOf("word" to word.title, "detail" to word.link)
                })
                // Both keys replace their whole node, so uploading 3 words after an earlier 5
                // leaves only the new 3 under data and a count of 3.
                val childUpdates = hashMapOf<String, Any>(
                        "information" to mapOf(
                                "count" to wordList.size,
                                "updatedTime" to ServerValue.TIMESTAMP
                        ),
                        "data" to wordList
                )
                reference.child("shares")
                        .child(currentUserId!!)
                        .child("words")
                        .updateChildren(childUpdates)
                        .addOnSuccessListener({ emitter.onCompleted() })
                        .addOnFailureListener({ emitter.onError(it) })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * setValue(null) removes the whole words node, summary and data together, which makes
     * fetchCustomWordsInfo emit null afterwards.
     */
    override fun deleteUploadedCustomWords(): Observable<Void> =
            Observable.create<Void>({ emitter ->
                reference.child("shares")
                        .child(currentUserId!!)
                        .child("words")
                        .setValue(null)
                        .addOnSuccessListener({ emitter.onCompleted() })
                        .addOnFailureListener({ emitter.onError(it) })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * The share code is used directly as a path segment under shareCodes; an unknown code emits
     * null rather than an error, and a known one needs both uid and displayName stored as strings
     * or the casts throw.
     */
    override fun fetchUser(code: String): Observable<User> =
            Observable.create({ emitter ->
                reference.child("shareCodes")
                        .child(code)
                        .addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    val uid = dataSnapshot.child("uid").value as String
                                    val displayName = dataSnapshot.child("displayName").value as String
                                    emitter.onNext(User(
                                            displayName,
                                            uid = uid
                                    ))
                                } else emitter.onNext(null)
                                emitter.onCompleted()
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                                emitter.onError(databaseError.toException())
                            }
                        })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * Records a contact under the signed-in user's users node; updateChildren merges, so other
     * fields stored for that contact are kept, and the User is emitted only after the server
     * confirms the write.
     */
    override fun addSharedUser(uid: String, displayName: String): Observable<User> =
            Observable.create({ emitter ->
                val childUpdates = hashMapOf<String, Any>(
                        "displayName" to displayName,
                        "updatedTime" to ServerValue.TIMESTAMP
                )
                reference.child("shares")
                        .child(currentUserId!!)
                        .child("users")
                        .child(uid)
                        .updateChildren(childUpdates)
                        .addOnSuccessListener({
                            // The emitted User is built from the arguments, not read back, so it
                            // carries no updatedTime.
                            emitter.onNext(User(
                                    displayName,
                                    uid = uid
                            ))
                            emitter.onCompleted()
                        })
                        .addOnFailureListener({ emitter.onError(it) })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * Inverse of uploadCustomWords: "word" becomes title and "detail" becomes link, in the order
     * of the stored children, and a user with nothing uploaded yields an empty list.
     */
    override fun fetchCustomWords(uid: String): Observable<List<Notice>> =
            Observable.create({ emitter ->
                reference.child("shares")
                        .child(uid)
                        .child("words")
                        .child("data")
                        .addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                val wordList = arrayListOf<Notice>()
                                if (dataSnapshot.exists()) {
                                    dataSnapshot.children.forEach({ child ->
                                        val name = child.child("word").value as String
                                        val detail = child.child("detail").value as String
                                        val word = Notice()
                                        word.title = name
                                        word.link = detail
                                        wordList.add(word)
                                    })
                                }
                                emitter.onNext(wordList)
                                emitter.onCompleted()
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                                emitter.onError(databaseError.toException())
                            }
                        })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * Stores another user's words as one JSON object mapping title to link under "shares_<uid>",
     * using the prefs argument rather than the class field; a repeated title keeps only its last
     * link, because JSONObject.put overwrites.
     */
    override fun downloadCustomWords(uid: String, prefs: Preferences): Observable<Void> =
            fetchCustomWords(uid).flatMap({ wordList ->
                val wordMap = JSONObject()
                wordList.forEach({ word ->
                    wordMap.put(word.title, word.link)
                })
                // This writes only the JSON; the "shares_custom_words_list" set that
                // removeDownloadedCustomWords edits is not touched here.
                prefs.putString("shares_$uid", wordMap.toString())
                // Void has no instances, so completion is signalled by a single null item.
                Observable.just<Void>(null)
            })

    /**
     * Lists the signed-in user's contacts with the most recently updated first; an absent users
     * node gives an empty list.
     */
    override fun fetchUsers(): Observable<List<User>> =
            Observable.create({ emitter ->
                reference.child("shares")
                        .child(currentUserId!!)
                        .child("users")
                        .addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                val userList = arrayListOf<User>()
                                if (dataSnapshot.exists()) {
                                    dataSnapshot.children.forEach({ child ->
                                        val key = child.key
                                        userList += User(
                                                child.child("displayName").value as String,
                                                uid = key,
                                                updatedTime = child.child("updatedTime").value as Long
                                        )
                                    })
                                    // A list of zero or one entry needs no ordering, so sorting is
                                    // skipped for it.
                                    if (userList.size > 1) {
                                        userList.sortByDescending { it.updatedTime }
                                    }
                                }
                                emitter.onNext(userList)
                                emitter.onCompleted()
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                                emitter.onError(databaseError.toException())
                            }
                        })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * Removes one contact entry only; other contacts and the user's tags and words are untouched.
     */
    override fun deleteUser(shareUserId: String): Observable<Void> =
            Observable.create<Void>({ emitter ->
                reference.child("shares")
                        .child(currentUserId!!)
                        .child("users")
                        .child(shareUserId)
                        .setValue(null)
                        .addOnSuccessListener({ emitter.onCompleted() })
                        .addOnFailureListener({ emitter.onError(it) })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * Reads the word names that saveTag wrote under data/<tagId>; each child must be a string, and
     * a missing tag gives an empty list.
     */
    override fun fetchWordList(uid: String, tagId: String): Observable<List<String>> =
            Observable.create({ emitter ->
                reference.child("shares")
                        .child(uid)
                        .child("tags")
                        .child("data")
                        .child(tagId)
                        .addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                val wordList = arrayListOf<String>()
                                if (dataSnapshot.exists()) {
                                    dataSnapshot.children.forEach({ child ->
                                        wordList.add(child.value as String)
                                    })
                                }
                                emitter.onNext(wordList)
                                emitter.onCompleted()
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                                emitter.onError(databaseError.toException())
                            }
                        })
            }, Emitter.BackpressureMode.BUFFER)

    /**
     * After the remote word list arrives, the whole import runs in one Realm transaction, so a
     * failure part way leaves no partial tag, words or practices, and use closes the Realm
     * instance afterwards.
     */
    override fun importSharedTag(name: String, uid: String, tagId: String, merge: Boolean): Observable<Void> =
            fetchWordList(uid, tagId).flatMap({ wordList ->
                val realm = Realm.getDefaultInstance()
                realm.use({
                    realm.executeTransaction({ r ->
                        // Reuse a local tag of the same name only when asked to
                        val existingTag = if (merge) r.where(Tag::class.java)
                                .equalTo("name", name)
                                .findFirst()
                        else null
                        // A new tag is created whenever no existing tag was found, which is always
                        // the case when merge is false.
                        val tag = existingTag ?: Tag().apply {
                            // Ids come from AutoIncrement with the class's prefs, the same source
                            // used for Practice ids below.
                            id = AutoIncrement.nextTagId(r, prefs)
                            this.name = name
                            // A non-null result is converted with toInt() and raised by one, so a
                            // result of 5 gives order 6; a null result gives 1.
                            val order = r.where(Tag::class.java).max("position")
                            this.position = if (order != null) order.toInt() + 1 else 1
                            r.copyToRealmOrUpdate(this)
                        }
                        // Each name reuses the local word of that name when one exists; otherwise
                        // a new word is made with only its name set.
                        for (wordName in wordList) {
                            val word = r.where(Word::class.java)
                                    .equalTo("name", wordName)
                                    .findFirst()
                                    ?: Word().apply {
                                        this.name = wordName
                                    }
                            // The check keeps a word from being linked to the same tag twice, for
                            // example when a tag is imported again with merge set to true.
                            if (!word.tags.contains(tag)) {
                                word.tags.add(tag)
                            }
                            r.copyToRealmOrUpdate(word)
                            // A Practice is created only when none is linked to a word of this
                            // name, so importing the same list again adds no second practice.
                            if (r.where(Practice::class.java)
                                            .equalTo("topic.name", wordName)
                                            .findFirst() == null) {
                                r.copyToRealmOrUpdate(Practice().apply {
                                    id = AutoIncrement.nextPracticeId(r, prefs)
                                    topic = word
                                })
                            }
                        }
                    })
                })
                Observable.just<Void>(null)
            })

    override fun removeDownloadedCustomWords(prefs: Preferences, uid: String) {
        prefs.apply {
            // Drops uid from the stored list, then deletes the JSON saved by downloadCustomWords under
            // "shares_<uid>".
            val customWords = getStringSet("shares_custom_words_list")
                    .toMutableSet().apply({ remove(uid) })
            // The set written back is an edited copy, not the one getStringSet returned, and
            // removing a uid that was never listed leaves the stored contents unchanged.
            putStringSet("shares_custom_words_list", customWords)
            remove("shares_$uid")
        }
    }
}
