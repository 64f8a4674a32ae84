package tiny.biscuit.assistant2.model.sharing

import rx.Observable
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.user.User

interface ApiRepository {

    fun fetchTags(): Observable<List<Tag>>

    /**
     * tagSource defaults to null, so callers may omit it.
     */
    fun fetchSharedTags(tagSource: String? = null): Observable<List<Tag>>

    fun login(username: String, password: String): Observable<User>

    fun signUp(username: String, password: String, email: String, subscribe: Boolean): Observable<Void>

    fun syncPreferences(username: String, prefs: Preferences): Observable<Void>

    /**
     * Unlike the other calls, it returns Unit rather than an Observable, so callers get no result value
     * back. Note that its parameter order is the reverse of syncPreferences.
     */
    fun applyPreferences(prefs: Preferences, username: String)

    fun saveTag(tag: Tag): Observable<Void>

    fun fetchTagCount(): Observable<Int>

    fun deleteTag(name: String): Observable<Void>

    fun fetchWordList(language: String, category: String): Observable<List<String>>

    fun clearTags(): Observable<Void>

    /**
     * username defaults to null, so it can be called without arguments.
     */
    fun fetchCustomWordsInfo(username: String? = null): Observable<Pair<Long, Long>>

    fun logout(): Observable<Void>

    fun fetchUser(username: String): Observable<User>

    fun fetchUsers(): Observable<List<User>>

    fun fetchUserTags(username: String): Observable<List<Notice>>

    fun deleteUser(username: String): Observable<Void>
}
