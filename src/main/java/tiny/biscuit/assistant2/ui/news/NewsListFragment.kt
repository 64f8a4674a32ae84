/*
 * Screen that lists news articles for the configured sources and acts as the view for
 * NewsPresenter. Once the view exists it asks the presenter to load. The presenter answers with
 * showArticles, which builds the adapter. Later it calls updateArticles, refreshArticles or
 * showSourceHint to swap data and toggle the list, the swipe spinner and the setup hint.
 * Pull-to-refresh and a successful return from the source settings screen both call
 * presenter.refreshArticles. Tapping a row opens the web viewer, and toggling its star saves the
 * like through the presenter.
 */
package tiny.biscuit.assistant2.ui.news

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.realm.RealmResults
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseFragment
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.database.Article
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.ui.WebViewerActivity
import tiny.biscuit.assistant2.ui.news.like.LikeArticlesActivity
import tiny.biscuit.assistant2.ui.news.source.NewsSourceActivity
import tiny.biscuit.assistant2.ui.widget.EdgeSpacingDecoration

class NewsListFragment : BaseFragment<NewsView, NewsPresenter>(), NewsView{
    companion object {
        fun newInstance(): NewsListFragment {
            return NewsListFragment()
        }
    }

    override val layoutId: Int

    /**
     * Injection runs in the constructor, so trackingManager is ready before onCreate logs an event
     * with it.
     */
    init{
        ProjectApplication.appComponent.inject(this)
        layoutId = R.layout.fragment_news_list

    }

    @Inject
    lateinit var trackingManager : EventTracker
    @Inject
    lateinit var adsManager : AdsManager
    @Inject
    lateinit var sharedPreference : Preferences




    override fun createPresenter(): NewsPresenter {
        // Throws if the fragment has no context when the presenter is created.
        return NewsPresenter(context!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingManager.logEvent("open_news_view")


        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // This waits until the view exists because the presenter immediately calls showArticles,
        // which looks up widgets through view!!.
        presenter.loadArticles()

        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.setOnRefreshListener {
            presenter.refreshArticles()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The title is set only while an activity is attached.
        activity?.also {_ ->
            activity!!.title = getString(R.string.read)
        }

        inflater.inflate(R.menu.article, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_like_list -> startActivity(Intent(activity, LikeArticlesActivity::class.java))
            R.id.action_set_up_sources_of_news -> {
                trackingManager.logEvent("open_article_source_from_menu")
                // Request code 231 is matched in onActivityResult to reload the articles after the
                // sources change.
                startActivityForResult(Intent(activity, NewsSourceActivity::class.java), 231)
            }
            else -> {
            }
        }

        // Handled and unhandled items both return the superclass result.
        return super.onOptionsItemSelected(item)
    }


    override fun showArticles(articles: RealmResults<Article>){

        view!!.findViewById<RecyclerView>(R.id.newsList)!!.addItemDecoration(EdgeSpacingDecoration(resources.getDimension(R.dimen.article_margin).toInt()))
        view!!.findViewById<RecyclerView>(R.id.newsList)!!.layoutManager = LinearLayoutManager(context)
        // Each call creates a new adapter, which replaces the previous one together with its
        // callbacks.
        val adapter = NewsListAdapter(articles)
        view!!.findViewById<RecyclerView>(R.id.newsList)!!.adapter = adapter


        adapter.onArticleClick = { articleItem ->
            trackingManager.logEvent("read_article")
            startActivity((Intent(activity, WebViewerActivity::class.java)).apply {
                // The viewer receives only the article id, under the article_id key, not the
                // article itself.
                putExtra("article_id", articleItem.id)
            })
        }

        adapter.onLikeChanged = { id, like ->
            trackingManager.logEvent("click_like_article")
            presenter.updateLikeStatus(id, like)
        }

        // An empty result hides the list and shows the hint that asks the user to set up sources.
        view!!.findViewById<RecyclerView>(R.id.newsList)!!.visibility = if(articles.isEmpty()) View.GONE else View.VISIBLE
        (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!).isRefreshing = false
        (view!!.findViewById<AppCompatTextView>(R.id.setUpSourceHint)!!).visibility = if(articles.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun updateArticles(articles: RealmResults<Article>){
        (view!!.findViewById<RecyclerView>(R.id.newsList)!!.adapter as NewsListAdapter).articles = articles
        // The adapter now reads the new result, so a full refresh redraws every row. The spinner
        // stays on while the new result is empty, until a later refreshArticles turns it off. The
        // hint stays hidden either way.
        view!!.findViewById<RecyclerView>(R.id.newsList)!!.adapter!!.notifyDataSetChanged()

        (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!).isRefreshing = articles.isEmpty()
        view!!.findViewById<RecyclerView>(R.id.newsList)!!.visibility = if(articles.isEmpty()) View.GONE else View.VISIBLE
        (view!!.findViewById<AppCompatTextView>(R.id.setUpSourceHint)!!).visibility = View.GONE
    }

    override fun refreshArticles(){
        // Does nothing if showArticles has not installed an adapter yet. Emptiness comes from the
        // item count of the result the adapter currently holds.
        view!!.findViewById<RecyclerView>(R.id.newsList)!!.adapter?.also{
            it.notifyDataSetChanged()
            val isEmpty = (it.itemCount==0)
            (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!).isRefreshing = false
            view!!.findViewById<RecyclerView>(R.id.newsList)!!.visibility = if(isEmpty) View.GONE else View.VISIBLE
            (view!!.findViewById<AppCompatTextView>(R.id.setUpSourceHint)!!).visibility = if(isEmpty) View.VISIBLE else View.GONE
        }
    }

    override fun showSourceHint(){

        (view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!).isRefreshing = false
        view!!.findViewById<RecyclerView>(R.id.newsList)!!.visibility = View.GONE
        (view!!.findViewById<AppCompatTextView>(R.id.setUpSourceHint)!!).visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled return from the source screen leaves the list as it is.
        if (requestCode == 231 && resultCode == Activity.RESULT_OK) {
            presenter.refreshArticles()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun scrollToTop() {

        view?.findViewById<RecyclerView>(R.id.newsList)?.let { recyclerView ->
            recyclerView.adapter?.also {
                // Skipped when the list is empty. A missing view or adapter also makes this call
                // do nothing.
                if (it.itemCount > 0) {
                    recyclerView.smoothScrollToPosition(0)
                }
            }
        }
    }
}
