/*
 * Queries the UI Realm for articles from the sources stored in preferences, hands the live result
 * to the view and re-renders when Realm reports changes. loadArticles renders immediately on every
 * change. refreshArticles replaces the query and throttles its re-renders. Both also start a
 * background fetch. The fetch prunes old articles, pulls newer ones per source from the stored
 * last-update time and saves them through LocalStore.
 */
package tiny.biscuit.assistant2.ui.news

import android.content.Context
import io.realm.RealmChangeListener
import io.realm.RealmResults
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.database.Article
import tiny.biscuit.assistant2.model.news.LocalStore
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.util.ConnectivityUtils
import java.util.concurrent.TimeUnit

class NewsPresenter(context: Context) : BaseRealmPresenter<NewsView>(context){


    companion object {
        /**
         * Used as milliseconds, both for the throttle window and for the delay before a refresh.
         */
        const val REFRESH_NEWS_INTERVAL = 600L
    }

    @Inject
    lateinit var newsManager : LocalStore
    @Inject
    lateinit var sharedPreference : Preferences

    init{
        ProjectApplication.appComponent.inject(this)
    }

    /**
     * Earliest wall-clock time, in milliseconds, at which another change may schedule a refresh.
     * The initial 0 lets the first change through.
     */
    private var lastUpdateTime : Long = 0L


    fun loadArticles() {
        val sources = sharedPreference.getStringSet("sources_of_article")
        val articles = newsManager.queryByIds(realmForUI, sources.toList())
        // Each change to this result re-renders the list at once; this listener is not throttled.
        articles.addChangeListener(object : RealmChangeListener<RealmResults<Article>> {
            override fun onChange(result: RealmResults<Article>) {
                // from query result
                view.refreshArticles()
            }
        })
        view.showArticles(articles)

        updateCachedNews()
    }

    fun refreshArticles() {
        val sources = sharedPreference.getStringSet("sources_of_article")

        // With no sources selected there is nothing to query or fetch, so only the hint is shown.
        if(sources.isEmpty()){
            view.showSourceHint()
            return
        } else {
            realmForUI.removeAllChangeListeners()
            val articles = newsManager.queryByIds(realmForUI, sources.toList())
            articles.addChangeListener(object : RealmChangeListener<RealmResults<Article>> {
                override fun onChange(result: RealmResults<Article>) {
                    // Throttles bursts of changes. For example, a change at 1000 ms sets
                    // lastUpdateTime to 1600 and schedules one refreshArticles on the main thread
                    // about 600 ms later. Changes before 1600 are ignored, and that scheduled
                    // redraw also shows their results.
                    if (System.currentTimeMillis() > lastUpdateTime) {
                        lastUpdateTime = System.currentTimeMillis() + REFRESH_NEWS_INTERVAL

                        Observable.just<Void?>(null).delay(REFRESH_NEWS_INTERVAL, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Action1<Void?> { aVoid -> view.refreshArticles() })
                    }
                }
            })
            view.updateArticles(articles)

            updateCachedNews()
        }
    }

    fun updateLikeStatus(id: Long, isLike: Boolean) {
        newsManager.updateFlag(id, isLike)
    }

    private fun updateCachedNews() {

        val sources = sharedPreference.getStringSet("sources_of_article")
        // Fetching is skipped with no sources or no network, and the list then shows only what
        // Realm already holds.
        if (sources.size > 0) {
            if (ConnectivityUtils.isNetworkAvailable(context)) {
                // Old articles are deleted first, then each source is fetched from the stored
                // last-update time. Every emitted pair goes to saveAllForKey, and the timestamp is
                // bumped for each pair. An error anywhere goes to ErrorLogger and ends the stream.
                newsManager.deleteOldArticles()
                        .flatMap { _ -> Observable.from(sources).flatMap { s -> newsManager.observeRange(s, sharedPreference.getLong("last_updated_news_time")) } }
                        .subscribe({ sp -> // Save to realm.
                            newsManager.saveAllForKey(sp.second, sp.first)
                            // Save last updated time
                            sharedPreference.putLong("last_updated_news_time", System.currentTimeMillis())
                        }, ErrorLogger)
            }
        }
    }
}
