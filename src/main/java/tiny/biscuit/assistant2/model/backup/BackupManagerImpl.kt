/*
 * Backs up the local Realm tables of tags, history words, words, practices and practice logs to
 * the Firebase Realtime Database, and restores them, with each operation exposed as an RxJava 1
 * Observable. backup reads every row inside a Realm transaction, turns each table into a map keyed
 * by Firebase push keys, and writes the whole snapshot as one new child under the V2 backup node.
 * restore first reads the backup id stored at users/{uid}/lastBackup/backupId, looks that id up
 * under the V2 node and then the V1 node, and hands the snapshot it finds to handleRestoreBackup,
 * which replaces all five tables in one transaction. The keys written by backup are the ones read
 * back on restore, so both sides must change together.
 */
package tiny.biscuit.assistant2.model.backup

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import io.realm.Realm
import rx.Emitter
import rx.Observable
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import tiny.biscuit.assistant2.model.database.Topic as HistoryWord
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Practice
import tiny.biscuit.assistant2.model.database.Progress
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.resetAutoIncrementIds
import tiny.biscuit.assistant2.model.settings.Preferences

/**
 * Backup manager implementation
 */
internal class BackupManagerImpl(private val prefs: Preferences) : BackupManager {

    /**
     * {@inheritDoc}
     */
    override fun loadLastBackupTime(uid: String): Observable<Long> {
        // Emits exactly one value and then completes, or emits an error; BUFFER holds the value
        // until the subscriber requests it.
        return Observable.create<Long>({
            val ref = FirebaseDatabase
                    .getInstance()
                    .reference
                    .child("users")
                    .child(uid)
                    .child("lastBackup")
                    .child("createdTime")

            // A single-value listener fires once and is then removed, so the emitter is never
            // called twice.
            ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // When users/{uid}/lastBackup/createdTime does not exist, getValue returns
                    // null, so subscribers must handle a null time meaning no backup yet.
                    val value = dataSnapshot.getValue(Long::class.java)
                    it.onNext(value)
                    it.onCompleted()
                }

                // Read failures such as a permission denial arrive here and become the
                // Observable's error.
                override fun onCancelled(databaseError: DatabaseError) {
                    it.onError(databaseError.toException())
                }
            })
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * {@inheritDoc}
     */
    override fun backup(uid: String): Observable<Void> {
        // Completes with no items on success, because Observable<Void> has no value to emit.
        return Observable.create<Void>({ emitter ->
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { backupRealm ->
                    val database = FirebaseDatabase.getInstance().reference
                    // push() only creates a new unique child key on the client; nothing is sent
                    // until setValue below, so each backup becomes a separate sibling under
                    // backupsV2/{uid}.
                    val pushRef = database.child(BACKUP_V2_NODE).child(uid).push()

                    // Top-level snapshot; sections with no rows are left out entirely, and restore
                    // skips a missing section.
                    val backupMap = HashMap<String, Any>()

                    // Tags
                    val tagsMap = HashMap<String, Any>()
                    // Every row is read in the same transaction, so the snapshot is consistent
                    // across tables.
                    for (tag in backupRealm.where(Tag::class.java).findAll()) {
                        val map = LinkedHashMap<String, Any>()
                        map["id"] = tag.id
                        map["name"] = tag.name
                        map["color"] = tag.color
                        map["order"] = tag.position

                        // This ref is used only to get a unique, time-ordered key for the entry;
                        // it is never written to.
                        val tagPushRef = database.child(BACKUP_V2_NODE).child(uid).push()
                        tagsMap[tagPushRef.key!!] = map
                    }
                    // For example, with no tags the "tags" key is absent from the written backup.
                    if (tagsMap.size > 0) {
                        backupMap["tags"] = tagsMap
                    }

                    // History Words
                    val topicsMap = HashMap<String, Any>()
                    for (topic in backupRealm.where(HistoryWord::class.java).findAll()) {
                        val map = LinkedHashMap<String, Any>()
                        map["word"] = topic.name
                        map["viewTimes"] = topic.count
                        // Stores tag ids as one comma string, for example tags 3 and 7 become
                        // "3,7" and no tags become "", which restore treats as blank and skips.
                        map["tags"] = topic.tags.joinToString(separator = ",") { it.id.toString() }
                        map["createdAt"] = topic.createdAt.time
                        map["modifiedAt"] = topic.updatedAt.time

                        val topicPushRef = database.child(BACKUP_V2_NODE).child(uid).push()
                        topicsMap[topicPushRef.key!!] = map
                    }
                    if (topicsMap.size > 0) {
                        backupMap["historyWords"] = topicsMap
                    }

                    // Words
                    val noticesMap = HashMap<String, Any>()
                    // The restore branch for "words" reads createdAt and modifiedAt back into the
                    // same fields they are taken from here, so the pairing round-trips.
                    for (notice in backupRealm.where(Notice::class.java).findAll()) {
                        val map = LinkedHashMap<String, Any>()
                        map["word"] = notice.title
                        map["detail"] = notice.link
                        map["pronunciation"] = notice.summary
                        map["createdAt"] = notice.updatedAt.time
                        map["modifiedAt"] = notice.createdAt.time

                        val noticePushRef = database.child(BACKUP_V2_NODE).child(uid).push()
                        noticesMap[noticePushRef.key!!] = map
                    }
                    if (noticesMap.size > 0) {
                        backupMap["words"] = noticesMap
                    }

                    // Practices
                    val practicesMap = HashMap<String, Any>()
                    for (practice in backupRealm.where(Practice::class.java).findAll()) {
                        val map = LinkedHashMap<String, Any>()
                        map["id"] = practice.id
                        map["historyWord"] = practice.topic.name
                        // A null date is stored as 0, for example a never-practiced entry writes
                        // lastPracticedAt = 0, and restore turns 0 back into null.
                        map["lastPracticedAt"] = practice.createdAt?.time ?: 0
                        map["nextPracticeAt"] = practice.startedAt?.time ?: 0
                        map["createdAt"] = practice.finishedAt.time
                        map["modifiedAt"] = practice.updatedAt.time

                        val practicePushRef = database.child(BACKUP_V2_NODE).child(uid).push()
                        practicesMap[practicePushRef.key!!] = map
                    }
                    if (practicesMap.size > 0) {
                        backupMap["practices"] = practicesMap
                    }

                    // Progresses (Practice Log)
                    val progressesMap = HashMap<String, Any>()
                    // Progress rows are practice-log entries; each is written with the same field
                    // set that restore reads.
                    for (progress in backupRealm.where(Progress::class.java).findAll()) {
                        val map = LinkedHashMap<String, Any>()
                        map["date"] = progress.name
                        map["dateTime"] = progress.timestamp
                        map["learnCount"] = progress.correctCount
                        map["reviewCount"] = progress.totalCount

                        val progressPushRef = database.child(BACKUP_V2_NODE).child(uid).push()
                        progressesMap[progressPushRef.key!!] = map
                    }
                    if (progressesMap.size > 0) {
                        backupMap["practiceLogs"] = progressesMap
                    }

                    // Replaced by the server's clock when the write reaches the database, so the
                    // time does not depend on the device.
                    backupMap["updatedTime"] = ServerValue.TIMESTAMP
                    // The whole snapshot is written in one setValue call; the Realm instance is
                    // closed when use ends, but the map already holds plain copied values.
                    pushRef.setValue(backupMap)
                            .addOnSuccessListener { emitter.onCompleted() }
                            .addOnFailureListener { err -> emitter.onError(err) }
                }
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * {@inheritDoc}
     */
    override fun restore(uid: String): Observable<Void> {
        // Restore resolves the backup id first, then reads the backup itself, so two network reads
        // happen in sequence.
        return Observable.create<Void>({ emitter ->
            loadLastBackupId(uid).subscribe({ backupId ->
                // No backup recorded: an error, and the local data stays
                if (backupId == null) {
                    // return@subscribe leaves only this onNext lambda, so no database read is
                    // started.
                    emitter.onError(NoSuchElementException("No backup found"))
                    return@subscribe
                }
                val database = FirebaseDatabase.getInstance().reference

                // Falls back to the old backup node when the backup is not found in the new one
                database.child(BACKUP_V2_NODE).child(uid).child(backupId)
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(databaseError: DatabaseError) {
                                emitter.onError(databaseError.toException())
                            }

                            // exists() is false when no data is stored at this path, which
                            // triggers the V1 fallback.
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    handleRestoreBackup(dataSnapshot, emitter)
                                } else {
                                    // Same id under the legacy backups node; both nodes share the
                                    // record layout read by handleRestoreBackup.
                                    database.child(BACKUP_V1_NODE).child(uid).child(backupId)
                                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                                override fun onCancelled(databaseError: DatabaseError) {
                                                    emitter.onError(databaseError.toException())
                                                }

                                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                                    // A backup absent here as well is an error, and
                                                    // the local tables stay as they are.
                                                    if (dataSnapshot.exists()) {
                                                        handleRestoreBackup(dataSnapshot, emitter)
                                                    } else {
                                                        emitter.onError(NoSuchElementException("No backup found"))
                                                    }
                                                }
                                            })
                                }
                            }
                        })
            }, { emitter.onError(it) })
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * Replaces all local data with the snapshot in a single Realm transaction; Realm cancels the
     * transaction if the block throws, so a bad cast or a missing history word undoes the deletes
     * as well.
     */
    private fun handleRestoreBackup(dataSnapshot: DataSnapshot, emitter: Emitter<Void>) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { backupRealm ->
                backupRealm.where(Tag::class.java).findAll().deleteAllFromRealm()
                backupRealm.where(HistoryWord::class.java).findAll().deleteAllFromRealm()
                backupRealm.where(Notice::class.java).findAll().deleteAllFromRealm()
                backupRealm.where(Practice::class.java).findAll().deleteAllFromRealm()
                backupRealm.where(Progress::class.java).findAll().deleteAllFromRealm()
                resetAutoIncrementIds(prefs)

                // Tags are inserted first because history words below look their tags up by id in
                // the same transaction.
                dataSnapshot.child("tags").value?.let { n ->
                    for (entry in (n as Map<*, *>).entries) {
                        // Firebase returns integers as Long and objects as maps, which is why
                        // every numeric field is cast to Long and then narrowed.
                        val node = entry.value as Map<String, Any>
                        Tag().apply {
                            id = node["id"] as Long
                            name = node["name"] as String
                            color = node["color"] as String
                            // "order" is optional; a missing or non-Long value gives position 0.
                            position = (node["order"] as? Long)?.toInt() ?: 0
                        }.also { backupRealm.copyToRealm(it) }
                    }
                }

                // History words come before practices, which find their topic by name.
                dataSnapshot.child("historyWords").value?.let { n ->
                    for (entry in (n as Map<*, *>).entries) {
                        val node = entry.value as Map<String, Any>
                        HistoryWord().apply {
                            name = node["word"] as String
                            count = (node["viewTimes"] as Long).toInt()
                            createdAt = Date(node["createdAt"] as Long)
                            updatedAt = Date(node["modifiedAt"] as Long)

                            (node["tags"] as String).let {
                                // A blank tag list adds no tags; an id with no matching restored
                                // tag is skipped without error.
                                if (it.isNotBlank()) {
                                    for (tagId in it.split(",")) {
                                        // toLong() throws on a non-numeric piece such as "a",
                                        // which aborts the transaction.
                                        backupRealm.where(Tag::class.java).equalTo("id", tagId.toLong()).findFirst()?.let { tags.add(it) }
                                    }
                                }
                            }
                        }.also { backupRealm.copyToRealm(it) }
                    }
                }

                // Missing detail or pronunciation values become empty strings, while a missing
                // word, createdAt or modifiedAt fails the cast.
                dataSnapshot.child("words").value?.let { n ->
                    for (entry in (n as Map<*, *>).entries) {
                        val node = entry.value as Map<String, Any>
                        Notice().apply {
                            title = node["word"] as String
                            link = node["detail"] as? String ?: ""
                            summary = node["pronunciation"] as? String ?: ""
                            updatedAt = Date(node["createdAt"] as Long)
                            createdAt = Date(node["modifiedAt"] as Long)
                        }.also { backupRealm.copyToRealm(it) }
                    }
                }

                // Practice ids are restored as stored, not regenerated.
                dataSnapshot.child("practices").value?.let { n ->
                    for (entry in (n as Map<*, *>).entries) {
                        val node = entry.value as Map<String, Any>
                        Practice().apply {
                            id = node["id"] as Long
                            (node["lastPracticedAt"] as Long).let { createdAt = if (it == 0L) null else Date(it) }
                            (node["nextPracticeAt"] as Long).let { startedAt = if (it == 0L) null else Date(it) }
                            // 0 is the sentinel written by backup for a null date, so it maps back
                            // to null above; other values become dates.
                            finishedAt = Date(node["createdAt"] as Long)
                            updatedAt = Date(node["modifiedAt"] as Long)
                            // A practice whose history word is not in the backup cancels the restore.
                            topic = backupRealm.where(HistoryWord::class.java).equalTo("name", node["historyWord"] as String).findFirst()!!
                        }.also { backupRealm.copyToRealm(it) }
                    }
                }

                // Practice logs depend on no other table, so they can be inserted last.
                dataSnapshot.child("practiceLogs").value?.let { n ->
                    for (entry in (n as Map<*, *>).entries) {
                        val node = entry.value as Map<String, Any>
                        Progress().apply {
                            name = node["date"] as String
                            // dateTime is kept as a raw Long, not converted to Date.
                            timestamp = node["dateTime"] as Long
                            correctCount = (node["learnCount"] as Long).toInt()
                            totalCount = (node["reviewCount"] as Long).toInt()
                        }.also { backupRealm.copyToRealm(it) }
                    }
                }

                // The one null item is the success signal for restore; subscribers then get
                // onCompleted.
                emitter.onNext(null)
                emitter.onCompleted()
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Utilities
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun loadLastBackupId(uid: String): Observable<String?> {
        // Emits the stored backup id once, or null when none is recorded, and then completes.
        return Observable.create<String?>({
            val ref = FirebaseDatabase
                    .getInstance()
                    .reference
                    .child("users")
                    .child(uid)
                    .child("lastBackup")
                    .child("backupId")
            ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    it.onError(databaseError.toException())
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // getValue yields null for a missing node, which restore treats as no backup.
                    it.onNext(dataSnapshot.getValue(String::class.java))
                    it.onCompleted()
                }
            })
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * BACKUP_V2_NODE is written by backup and read first by restore; BACKUP_V1_NODE is only read,
     * as the restore fallback.
     */
    companion object {
        private const val BACKUP_V1_NODE = "backups"
        private const val BACKUP_V2_NODE = "backupsV2"
    }
}
