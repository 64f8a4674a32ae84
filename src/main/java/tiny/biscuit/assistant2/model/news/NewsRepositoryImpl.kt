/*
 * Moves news data between the remote Firebase Realtime Database and local Realm storage. The three
 * remote reads each run one single-value query and wrap it in an Observable that emits at most one
 * value and then completes, or fails with the database error. The save methods upsert the mapped
 * results into Realm: sources are keyed by their remote id, held in NewsSource.name, and articles
 * are keyed by their url, held in summary. saveAllForKey only stores articles whose type matches a
 * source that saveEntries has already written, so sources must be saved first. The remaining
 * methods query, flag, annotate or prune the stored articles.
 */
package tiny.biscuit.assistant2.model.news

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import rx.Emitter
import rx.Observable
import tiny.biscuit.assistant2.model.database.AutoIncrement
import tiny.biscuit.assistant2.model.database.FirebaseArticle
import tiny.biscuit.assistant2.model.database.FirebaseSource
import tiny.biscuit.assistant2.model.database.Article as NewsArticle
import tiny.biscuit.assistant2.model.database.NewsSource
import tiny.biscuit.assistant2.model.news.dto.Article
import tiny.biscuit.assistant2.model.news.dto.Source
import tiny.biscuit.assistant2.model.settings.Preferences
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date

/**
 * prefs is only handed to AutoIncrement when a new local source or article id is taken.
 */
class NewsRepositoryImpl(private val prefs: Preferences) : LocalStore {

    /**
     * Reads news/sources once and maps each child to a Source whose id is the child key. If the
     * node is missing, the Observable completes without emitting; a cancelled read becomes
     * onError.
     */
    override fun listEntries(): Observable<List<Source>> {
        return Observable.create({
            FirebaseDatabase.getInstance().reference.child("news")
                    .child("sources")
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(dbe: DatabaseError) {
                            it.onError(dbe.toException())
                        }

                        override fun onDataChange(dss: DataSnapshot) {
                            if (dss.exists()) {
                                val sources = mutableListOf<Source>()
                                dss.children.forEach {
                                    // Children that do not map to a FirebaseSource come back as
                                    // null and are skipped rather than failing the whole list.
                                    val source = it.getValue(FirebaseSource::class.java)
                                    if (source != null) {
                                        val res = Source()
                                        res.id = it.key!!
                                        res.category = source.category
                                        res.name = source.name
                                        res.url = source.url
                                        sources.add(res)
                                    }
                                }
                                // Emitted even when empty, as long as the sources node itself
                                // exists.
                                it.onNext(sources)
                            }
                            it.onCompleted()
                        }
                    })
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * Returns articles under news/articles/type whose createdAt is at or after the given value,
     * since startAt is inclusive. For example, createdAt=1000 matches children with createdAt 1000
     * and later, in ascending createdAt order. The type is paired with the list so subscribers
     * merging several types can tell the results apart.
     */
    override fun observeRange(type: String, createdAt: Long): Observable<Pair<String, List<Article>>> {
        return Observable.create({
            FirebaseDatabase.getInstance().reference.child("news")
                    .child("articles")
                    .child(type)
                    .orderByChild("createdAt")
                    .startAt(createdAt.toDouble())
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(dbe: DatabaseError) {
                            it.onError(dbe.toException())
                        }

                        override fun onDataChange(dss: DataSnapshot) {
                            if (dss.exists()) {
                                val articles = mutableListOf<Article>()
                                dss.children.forEach {
                                    val firebaseArticle = it.getValue(FirebaseArticle::class.java)
                                    if (firebaseArticle != null) {
                                        val article = Article()
                                        article.title = firebaseArticle.title
                                        article.description = firebaseArticle.description
                                        article.content = firebaseArticle.content
                                        article.url = firebaseArticle.link
                                        article.urlToImage = firebaseArticle.coverImageUrl
                                        // The remote createdAt is read as epoch milliseconds.
                                        article.createdAt = Date(firebaseArticle.createdAt)
                                        articles.add(article)
                                    }
                                }
                                it.onNext(Pair(type, articles))
                            }
                            it.onCompleted()
                        }
                    })
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * Upserts every source in a single transaction. New sources get a fresh local id, and the
     * remote id goes into name. For an existing source, only remote fields that are non-null and
     * differ are copied over.
     */
    override fun saveEntries(sources: List<Source>) {
        Realm.getDefaultInstance().use {
            it.executeTransaction {
                for (source in sources) {
                    // Sources are matched on name, which holds the remote id, not on the local id.
                    var dbo = it.where(NewsSource::class.java)
                            .equalTo("name", source.id).findFirst()
                    if (dbo == null) {
                        dbo = NewsSource()
                        dbo.id = AutoIncrement.nextNewsSourceId(it, prefs)
                        dbo.name = source.id
                        // A new row stores an empty string for a missing name or url, because
                        // these columns are not left null.
                        dbo.description = source.name ?: ""
                        dbo.url = source.url ?: ""
                        // The category is stored as an icon request URL, and both category and
                        // iconUrl hold that same string. When the category is null, iconUrl copies
                        // whatever default category the new object has.
                        source.category?.let { c -> dbo.category = "https://icons.better-idea.org/icon?url=$c&size=80..120..200" }
                        dbo.iconUrl = dbo.category
                        it.copyToRealmOrUpdate(dbo)

                    } else {
                        // Tracks whether anything changed, so that unchanged sources are not
                        // rewritten and their updatedAt is not bumped. A null remote field never
                        // clears a stored value.
                        var isModified = false
                        val name: String? = source.name
                        if (name != null && dbo.description != name) {
                            dbo.description = name
                            isModified = true
                        }
                        val url: String? = source.url
                        if (url != null && dbo.url != url) {
                            dbo.url = url
                            isModified = true
                        }
                        val category: String? = source.category
                        if (category != null) {
                            val usedStr = "https://icons.better-idea.org/icon?url=$category&size=80..120..200"
                            if (dbo.category != usedStr) {
                                dbo.category = usedStr
                                isModified = true
                            }
                            if (dbo.iconUrl != usedStr) {
                                dbo.iconUrl = usedStr
                                isModified = true
                            }
                        }
                        if (isModified) {
                            dbo.updatedAt = Date()
                            it.copyToRealmOrUpdate(dbo)
                        }
                    }
                }
            }
        }
    }
    /**
     * type must equal a stored NewsSource.name, which is the remote source id. If no source
     * matches, the whole list is dropped without error. Articles are deduplicated by url across
     * all sources, because the summary lookup is not scoped to this source.
     */
    override fun saveAllForKey(articles: List<Article>, type: String) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                val source = realm.where(NewsSource::class.java)
                        .equalTo("name", type)
                        .findFirst()
                if (source != null) {
                    articles.forEach {
                        val item = it
                        var dbo = realm.where(NewsArticle::class.java)
                                .equalTo("summary", item.url)
                                .findFirst()
                        if (dbo == null) {
                            dbo = NewsArticle()
                            dbo.id = AutoIncrement.nextNewsArticleId(realm, prefs)
                            dbo.source = source
                            // In new rows, content holds the article description, author holds its
                            // full content text (which updateText later overwrites), and syncedAt
                            // holds the remote creation date.
                            dbo.title = item.title.orEmpty()
                            dbo.content = item.description.orEmpty()
                            dbo.summary = item.url
                            dbo.imageUrl = item.urlToImage.orEmpty()
                            dbo.link = item.urlToImage.orEmpty()
                            dbo.author = item.content
                            dbo.syncedAt = item.createdAt
                            realm.copyToRealmOrUpdate(dbo)

                        } else {
                            // For an existing article, only the title, description and image are
                            // refreshed. The stored content text (author) and syncedAt are kept as
                            // they are.
                            var isModified = false
                            val title: String? = item.title
                            if (title != null && dbo.title != title) {
                                dbo.title = title
                                isModified = true
                            }
                            val description: String? = item.description
                            if (description != null && dbo.content != description) {
                                dbo.content = description
                                isModified = true
                            }
                            val imageUrl: String? = item.urlToImage
                            if (imageUrl!= null) {
                                if (dbo.imageUrl != imageUrl) {
                                    dbo.imageUrl = imageUrl
                                    dbo.link = imageUrl
                                    isModified = true
                                }
                            }
                            if (isModified) {
                                dbo.updatedAt = Date()
                                realm.copyToRealmOrUpdate(dbo)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads one article's stored content from news/articleContents/source/<encoded url>/content
     * and emits it, or emits null if it is absent.
     */
    override fun observeValue(source: String, url: String): Observable<String?> {
        return Observable.create({
            FirebaseDatabase.getInstance().reference.child("news")
                    .child("articleContents")
                    .child(source)
                    .child(URLEncoder.encode(url, "utf-8").replace(".", "%2E"))
                    .child("content")
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(dbe: DatabaseError) {
                            it.onError(dbe.toException())
                        }

                        override fun onDataChange(dss: DataSnapshot) {
                            // The string template turns any stored value into its toString form,
                            // so a non-string node is still emitted as text.
                            it.onNext(if (dss.exists()) {
                                "${dss.value}"
                            } else {
                                null
                            })
                            it.onCompleted()
                        }
                    })
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * Bumping updatedAt makes the liked list (queryAllSorted) order articles by when they were
     * last flagged.
     */
    override fun updateFlag(id: Long, like: Boolean) {
        // isRead serves as the liked flag here. An id with no stored article is a no-op.
        Realm.getDefaultInstance().use {
            it.executeTransaction {
                val dbo = it.where(NewsArticle::class.java).equalTo("id", id).findFirst()
                if (dbo != null) {
                    dbo.isRead = like
                    dbo.updatedAt = Date()
                    it.copyToRealmOrUpdate(dbo)
                }
            }
        }
    }

    /**
     * Sources are ordered by description, which holds their display name.
     */
    override fun queryAll(realm: Realm) = realm.where(NewsSource::class.java).findAllSorted("description", Sort.ASCENDING)
    /**
     * Builds the chain name=="" OR name==t1 OR name==t2 and so on, where the empty-name match
     * gives the first or() a left operand. For example, types ["a","b"] returns the articles of
     * sources "a" and "b" (plus any with an empty source name), newest syncedAt first. An empty
     * list matches only articles whose source name is empty.
     */
    override fun queryByIds(realm: Realm, types: List<String>): RealmResults<NewsArticle> {
        val query = realm.where(NewsArticle::class.java)
        query.equalTo("source.name", "")
        for (type in types) {
            query.or().equalTo("source.name", type)
        }
        return query.findAllSorted("syncedAt", Sort.DESCENDING)
    }
    /**
     * Liked articles are the ones with isRead true, most recently flagged first.
     */
    override fun queryAllSorted(realm: Realm) = realm.where(NewsArticle::class.java).equalTo("isRead", true).findAllSorted("updatedAt", Sort.DESCENDING)
    /**
     * Returns null when no article has this id.
     */
    override fun findFirstById(realm: Realm, id: Long): NewsArticle? = realm.where(NewsArticle::class.java).equalTo("id", id).findFirst()
    /**
     * updatedAt is left unchanged so that storing text does not reorder the liked list.
     */
    override fun updateText(id: Long, content: String) {
        // The text is stored in the author column, matching the mapping in saveAllForKey. A
        // missing id is a no-op.
        Realm.getDefaultInstance().use {
            it.executeTransaction {
                val dbo = it.where(NewsArticle::class.java).equalTo("id", id).findFirst()
                if (dbo != null) {
                    dbo.author = content
                    it.copyToRealmOrUpdate(dbo)
                }
            }
        }
    }

    /**
     * Deletes synchronously on subscription, then emits true once the transaction has finished.
     */
    override fun deleteOldArticles(): Observable<Boolean> {
        return Observable.create({
            Realm.getDefaultInstance().use {
                it.executeTransaction {
                    // Deletes articles created before the cutoff three days back
                    val calendar = Calendar.getInstance()
                    // The clock is moved to the start of the current day before stepping back. For
                    // example, a run at 15:30 on the 10th gives a cutoff of 00:00:00 on the 7th,
                    // so articles from the 7th onward survive.
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.add(Calendar.DATE, -3)
                    it.where(NewsArticle::class.java)
                            .lessThan("createdAt", Date(calendar.timeInMillis))
                            .or()
                            .lessThan("createdAt", Date(calendar.timeInMillis))
                            .findAll().deleteAllFromRealm()
                }
            }
            it.onNext(true)
            it.onCompleted()
        }, Emitter.BackpressureMode.BUFFER)
    }

}
