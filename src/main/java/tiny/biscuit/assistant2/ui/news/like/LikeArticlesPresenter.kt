/*
 * Supplies the like screen with a sorted article query and records like toggles. loadArticles runs
 * the query on the realm from realmForUI and hands the results straight to the view.
 * setArticleLiked logs a tracking event, then writes the flag through the store.
 */
package tiny.biscuit.assistant2.ui.news.like

import android.content.Context
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.news.LocalStore

/**
 * The presenter for LikeArticlesActivity, built with the activity as
 * context.
 */
class LikeArticlesPresenter(context: Context) : BaseRealmPresenter<LikeArticlesView>(context) {
    @Inject
    lateinit var trackingManager: EventTracker
    init {
        ProjectApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var newsManager: LocalStore

    fun loadArticles() {
        val realm = realmForUI
        val articles = newsManager.queryAllSorted(realm)

        view.showArticles(articles)
    }

    fun setArticleLiked(id: Long, isLiked: Boolean) {
        // Logging comes first, so the event is recorded even if the store update throws.
        trackingManager.logEvent("click_like_article")
        newsManager.updateFlag(id, isLiked)
    }
}
