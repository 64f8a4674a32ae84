/*
 * Local persistence contract for news sources and articles. Reactive reads and old-article cleanup
 * return Observables. The Realm-taking queries run against an instance supplied by the caller.
 * Updates to article text and the like flag, and saves of sources and articles, return nothing.
 */
package tiny.biscuit.assistant2.model.news

import io.realm.Realm
import io.realm.RealmResults
import rx.Observable
import tiny.biscuit.assistant2.model.database.NewsSource
import tiny.biscuit.assistant2.model.news.dto.Article
import tiny.biscuit.assistant2.model.news.dto.Source

interface LocalStore {
    fun listEntries(): Observable<List<Source>>

    fun observeRange(key: String, start: Long): Observable<Pair<String, List<Article>>>

    fun observeValue(key: String, default: String): Observable<String?>

    /**
     * RealmResults are tied to the given Realm, so they are usable only while it is open and on
     * its thread.
     */
    fun queryAll(realm: Realm): RealmResults<NewsSource>

    fun queryByIds(realm: Realm, ids: List<String>): RealmResults<tiny.biscuit.assistant2.model.database.Article>

    fun findFirstById(realm: Realm, id: Long): tiny.biscuit.assistant2.model.database.Article?

    fun updateText(id: Long, content: String)

    fun updateFlag(id: Long, like: Boolean)

    fun saveEntries(entries: List<Source>)

    fun saveAllForKey(items: List<Article>, key: String)

    fun deleteOldArticles(): Observable<Boolean>

    fun queryAllSorted(realm: Realm): RealmResults<tiny.biscuit.assistant2.model.database.Article>


}
