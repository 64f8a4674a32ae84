package tiny.biscuit.assistant2.ui.news

import io.realm.ah
import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.article.Article

interface NewsView : BaseView {
    fun showArticles(articles: ah<Article>)
    fun updateArticles(articles: ah<Article>)
    /**
     * The presenter calls this from result change listeners, so the view re-reads the current
     * adapter.
     */
    fun refreshArticles()
    fun showSourceHint()
}
