/*
 * Shows the articles from the presenter's store query in a list and lets the user open one or
 * toggle its like flag. Injection runs in the initializer. onCreate then logs an open event, sets
 * up the toolbar and asks the presenter to load. The presenter replies through showArticles, which
 * builds the adapter. That method also wires the adapter's callbacks, sending a click to the web
 * viewer and a like toggle to presenter.setArticleLiked.
 */
package tiny.biscuit.assistant2.ui.news.like

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.realm.RealmResults
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.database.Article
import tiny.biscuit.assistant2.ui.WebViewerActivity
import tiny.biscuit.assistant2.ui.news.NewsListAdapter
import tiny.biscuit.assistant2.ui.widget.EdgeSpacingDecoration

class LikeArticlesActivity : BaseMvpActivity<LikeArticlesView, LikeArticlesPresenter>(), LikeArticlesView {

    @Inject
    lateinit var trackingManager: EventTracker

    init {
        // Injecting here, before onCreate, means trackingManager is already set when onCreate logs
        // the open event.
        ProjectApplication.appComponent.inject(this)
    }

    override val layoutId: Int = R.layout.activity_like_articles

    override fun createPresenter() = LikeArticlesPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingManager.logEvent("open_liked_news_view")
        setSupportActionBar(findViewById<Toolbar>(R.id.vToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.like_articles_title)

        presenter.loadArticles()

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item is nullable, and a null item compares unequal to home. The super call still runs
        // after finish.
        if (item?.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun showArticles(articles: RealmResults<Article>) {
        // The article_margin dimension is converted with toInt, so any fractional pixels are
        // dropped from the spacing.
        findViewById<RecyclerView>(R.id.vRecycler).addItemDecoration(EdgeSpacingDecoration(resources.getDimension(R.dimen.article_margin).toInt()))

        val recycler = findViewById<RecyclerView>(R.id.vRecycler)
        recycler.layoutManager = LinearLayoutManager(this)

        val adapter = NewsListAdapter(articles)
        recycler.adapter = adapter

        // Only the article's id travels to the viewer, in the "article_id" extra.
        adapter.onArticleClick = { article ->
            val intent = Intent(this, WebViewerActivity::class.java)
            intent.putExtra("article_id", article.id)
            startActivity(intent)
        }

        // Like toggles are not written here; the presenter logs the event and updates the flag
        // through the store.
        adapter.onLikeChanged = { id, isLike ->
            presenter.setArticleLiked(id, isLike)
        }
    }
}
