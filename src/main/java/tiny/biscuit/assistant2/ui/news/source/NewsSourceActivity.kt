/*
 * Lets the user pick which news sources to use and save that choice. onCreate logs an open event,
 * sets up the toolbar and asks the presenter to load. The presenter calls showSources with the
 * saved selection and a store query, then calls showLoading whenever that query changes. The menu
 * items are enabled only once an adapter exists. Choosing save passes a copy of the adapter's
 * selection to the presenter, which answers with onSourcesSaved, and the screen closes with
 * RESULT_OK.
 */
package tiny.biscuit.assistant2.ui.news.source

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.realm.RealmResults
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.database.NewsSource

class NewsSourceActivity : BaseMvpActivity<NewsSourceView, NewsSourcePresenter>(), NewsSourceView {

    @Inject
    lateinit var trackingManager: EventTracker

    init {
        ProjectApplication.appComponent.inject(this)
    }

    override val layoutId: Int = R.layout.activity_news_source

    override fun createPresenter() = NewsSourcePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingManager.logEvent("open_news_sources_view")

        setupToolbar()

        presenter.loadSources()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.vToolbar))
        supportActionBar?.let {
            it.title = getString(R.string.set_up_sources)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun showSources(selectedList: MutableList<String>, sources: RealmResults<NewsSource>) {
        // The progress bar stays visible while the query is empty, for example before any sources
        // have been stored.
        findViewById<ProgressBar>(R.id.vProgress).visibility = if (sources.size > 0) View.GONE else View.VISIBLE

        val sourcesView = findViewById<RecyclerView>(R.id.vSources)
        sourcesView.layoutManager = LinearLayoutManager(this)
        val adapter = NewsSourceAdapter(selectedList, sources)
        findViewById<RecyclerView>(R.id.vSources).adapter = adapter

        // Rebuilding the menu lets onCreateOptionsMenu see the new adapter and enable its items.
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.news_source, menu)

        val sources = findViewById<RecyclerView>(R.id.vSources)
        // Until showSources sets an adapter, every menu item is disabled, so save cannot reach the
        // adapter cast in onOptionsItemSelected without an adapter.
        val hasAdapter = sources.adapter != null

        // The range 0..size-1 covers every item, and with an empty menu the range is empty.
        for (i in 0..menu.size() - 1) {
            val item = menu.getItem(i)
            item.isEnabled = hasAdapter
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_save -> {
                val sources = findViewById<RecyclerView>(R.id.vSources)
                val adapter = sources.adapter as NewsSourceAdapter
                val list = adapter.selectedList
                // Passing a copy means the presenter's list and the adapter's list are separate
                // objects.
                presenter.saveSources(list.toMutableList())
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSourcesSaved() {
        // This reports success to whatever started the activity for a result, then closes the
        // screen.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showLoading(show: Boolean) {
        findViewById<ProgressBar>(R.id.vProgress).visibility = if (show) View.VISIBLE else View.GONE
        // Rows are rebound whenever the query changes, so URLs and checkboxes reflect the current
        // results.
        findViewById<RecyclerView>(R.id.vSources).adapter?.notifyDataSetChanged()
    }



}
