/*
 * Presenter-to-screen callbacks: render a first result, swap in a new one, redraw, or show the
 * setup hint.
 */
package tiny.biscuit.assistant2.ui.news

import io.realm.RealmResults
import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.Article

interface NewsView : BaseView {
    fun showArticles(articles: RealmResults<Article>)
    fun updateArticles(articles: RealmResults<Article>)
    fun refreshArticles()
    fun showSourceHint()
}
