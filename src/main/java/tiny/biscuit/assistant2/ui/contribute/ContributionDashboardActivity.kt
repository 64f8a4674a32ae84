package tiny.biscuit.assistant2.ui.contribute

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.ViewIds
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.contribute.ContributeManager
import tiny.biscuit.assistant2.model.contribute.Contributor

class ContributionDashboardActivity : BaseActivity(){

    @Inject
    lateinit var contributeManager: ContributeManager

    @Inject
    lateinit var trackingManager: EventTracker

    init {
        // Injection runs in the initializer, before onCreate, so both lateinit fields are set by
        // the time onCreate reads them.
        ProjectApplication.getAppComponent().inject(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingManager.logEvent("open_contribution_dashboard_view")

        setContentView(R.layout.activity_contribution_dashboard)
        setupToolbar()
        loadContributors()
    }


    /**
     * Home finishes the activity, but the call still falls through to super, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId){
            android.R.id.home ->{
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar(){

        setSupportActionBar(findViewById(ViewIds.Id.toolbar))
        supportActionBar?.a(true)
        title = getString(R.string.contribute_title)

    }

    /**
     * showContributors runs only when the fetch succeeds.
     */
    private fun loadContributors(){
        // load on a background scheduler, deliver on the main thread
        contributeManager.fetchContributors()
            .b(e.g.a_2.c())
            .a(e.a.b.a_2.a())
            .a( { contributors -> showContributors(contributors) }
                    , { f.a.a_2.b(it) } )
    }

    /**
     * The progress bar is hidden in both branches. An empty list shows only the hint, and any
     * other list shows only the list.
     */
    private fun showContributors (contributors: List<Contributor>){

        val progressBar = findViewById<ProgressBar>(ViewIds.Id.progressBar)
        progressBar.visibility = View.GONE

        if (contributors.isEmpty()) {
            val noContributorMsg = findViewById<TextView>(ViewIds.Id.emptyHint)
            noContributorMsg.visibility = View.VISIBLE
        }else {
            val recyclerView = findViewById<RecyclerView>(ViewIds.Id.contributorList)
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = ContributorAdapter(contributors)
        }
    }

}
