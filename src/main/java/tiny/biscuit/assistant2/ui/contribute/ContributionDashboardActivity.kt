/*
 * Shows a ranked list of contributors. On creation the screen logs an open event, sets the layout
 * and toolbar, then asks ContributeManager for the list on the io scheduler and renders it on the
 * main thread. When results arrive, the progress bar is hidden and either the empty hint or the
 * RecyclerView backed by ContributorAdapter becomes visible. A failed fetch is only logged, so the
 * progress bar stays on screen.
 */
package tiny.biscuit.assistant2.ui.contribute

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber
import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.contribute.ContributeManager
import tiny.biscuit.assistant2.model.contribute.Contributor

class ContributionDashboardActivity : BaseActivity(){

    @Inject
    lateinit var contributeManager: ContributeManager

    @Inject
    lateinit var trackingManager: EventTracker

    init {
        // Injection runs at construction, before onCreate, so both lateinit fields are set by the
        // time onCreate uses trackingManager; reading them earlier would throw
        // UninitializedPropertyAccessException.
        ProjectApplication.appComponent.inject(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingManager.logEvent("open_contribution_dashboard_view")

        setContentView(R.layout.activity_contribution_dashboard)
        setupToolbar()
        // This must follow setContentView, because showContributors finds its views by id in this
        // layout.
        loadContributors()
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId){
            android.R.id.home ->{
                finish()
            }
        }
        // The home case finishes the activity and still passes the item on to super.
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar(){

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.contribute_title)

    }

    private fun loadContributors(){
        // load on a background scheduler, deliver on the main thread
        contributeManager.fetchContributors()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { contributors -> showContributors(contributors) }
                    , { Timber.e(it) } )
    }

    private fun showContributors (contributors: List<Contributor>){

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE

        // An empty list shows only the hint and leaves the RecyclerView hidden.
        if (contributors.isEmpty()) {
            val noContributorMsg = findViewById<TextView>(R.id.emptyHint)
            noContributorMsg.visibility = View.VISIBLE
        }else {
            val recyclerView = findViewById<RecyclerView>(R.id.contributorList)
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = ContributorAdapter(contributors)
        }
    }

}
