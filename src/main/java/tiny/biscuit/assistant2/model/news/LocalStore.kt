package tiny.biscuit.assistant2.model.news

import io.realm.ah
import io.realm.w
import rx.Observable
import tiny.biscuit.assistant2.model.database.NewsSource
import tiny.biscuit.assistant2.model.news.data.dto.Article
import tiny.biscuit.assistant2.model.news.dto.Source

interface LocalStore {
    fun listEntries(): Observable<MutableList<Source>>

    /**
     * Pairs each batch with its key, so subscribers can tell which key the articles belong to.
     */
    fun observeRange(key: String, start: Long): Observable<Pair<String, MutableList<Article>>>

    fun observeValue(key: String, default: String): Observable<String?>

    fun queryAll(realm: w): ah<NewsSource>

    /**
     * This returns the entity Article, not the dto Article that the Observable methods use.
     */
    fun queryByIds(realm: w, ids: MutableList<String>): ah<tiny.biscuit.assistant2.model.entity.Article>

    fun findFirstById(realm: w, init: Long): tiny.biscuit.assistant2.model.entity.Article

    fun updateText(init: Long, cs: String)

    fun updateFlag(init: Long, flag: Boolean)

    fun saveEntries(entries: MutableList<Source>)

    fun saveAllForKey(items: MutableList<Article>, key: String)

    fun observeEmpty(): Observable<Boolean>

    fun queryAllSorted(realm: w): ah<tiny.biscuit.assistant2.model.entity.Article>


}
