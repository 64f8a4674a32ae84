/*
 * The like screen's presenter uses this contract to hand its query results to the activity for
 * display.
 */
package tiny.biscuit.assistant2.ui.news.like

import io.realm.RealmResults
import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.Article

interface LikeArticlesView : BaseView {
    fun showArticles(articles: RealmResults<Article>)
}
