package tiny.biscuit.assistant2.model.sharing

import rx.Observable
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.user.User

interface ApiRepository {

    fun fetchTags(): Observable<List<Tag>>

    /**
     * uid defaults to null, so callers may omit it.
     */
    fun fetchSharedTags(uid: String? = null): Observable<List<Tag>>

    fun addSharedUser(uid: String, displayName: String): Observable<User>

    fun importSharedTag(name: String, uid: String, tagId: String, merge: Boolean): Observable<Void>

    fun downloadCustomWords(uid: String, prefs: Preferences): Observable<Void>

    /**
     * Unlike the other calls, it returns Unit rather than an Observable, so callers get no result value
     * back. Note that its parameter order is the reverse of downloadCustomWords.
     */
    fun removeDownloadedCustomWords(prefs: Preferences, uid: String)

    fun saveTag(tag: Tag): Observable<Void>

    fun fetchTagCount(): Observable<Int>

    fun deleteTag(id: String): Observable<Void>

    fun fetchWordList(uid: String, tagId: String): Observable<List<String>>

    fun uploadCustomWords(): Observable<Void>

    /**
     * uid defaults to null, so it can be called without arguments.
     */
    fun fetchCustomWordsInfo(uid: String? = null): Observable<Pair<Long, Long>>

    fun deleteUploadedCustomWords(): Observable<Void>

    fun fetchUser(code: String): Observable<User>

    fun fetchUsers(): Observable<List<User>>

    fun fetchCustomWords(uid: String): Observable<List<Notice>>

    fun deleteUser(uid: String): Observable<Void>
}
