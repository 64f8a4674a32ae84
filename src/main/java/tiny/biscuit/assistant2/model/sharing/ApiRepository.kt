package tiny.biscuit.assistant2.model.sharing

import e.e_2
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.user.User

interface ApiRepository {

    fun fetchTags(): e_2<List<Tag>>

    /**
     * tagSource defaults to null, so callers may omit it.
     */
    fun fetchSharedTags(tagSource: String? = null): e_2<List<Tag>>

    fun login(username: String, password: String): e_2<User>

    fun signUp(username: String, password: String, email: String, subscribe: Boolean): e_2<Void>

    fun syncPreferences(username: String, prefs: Preferences): e_2<Void>

    /**
     * Unlike the other calls, it returns Unit rather than an e_2, so callers get no result value
     * back. Note that its parameter order is the reverse of syncPreferences.
     */
    fun applyPreferences(prefs: Preferences, username: String)

    fun saveTag(tag: Tag): e_2<Void>

    fun fetchTagCount(): e_2<Int>

    fun deleteTag(name: String): e_2<Void>

    fun fetchWordList(language: String, category: String): e_2<List<String>>

    fun clearTags(): e_2<Void>

    /**
     * username defaults to null, so it can be called without arguments.
     */
    fun fetchCustomWordsInfo(username: String? = null): e_2<Pair<Long, Long>>

    fun logout(): e_2<Void>

    fun fetchUser(username: String): e_2<User>

    fun fetchUsers(): e_2<List<User>>

    fun fetchUserTags(username: String): e_2<List<Notice>>

    fun deleteUser(username: String): e_2<Void>
}
