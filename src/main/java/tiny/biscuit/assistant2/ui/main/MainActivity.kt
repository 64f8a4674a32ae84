/*
 * Runs the launcher screen. After injection, it wires the bottom navigation, which swaps tab
 * fragments in one container, and the search button. It then asks the presenter whether the
 * dictionary must be downloaded. Only when none is needed does it start ads, the no-ad-time watch,
 * remote config, the floating services and the word from a notification. The presenter calls back
 * through MainView to pick the ad mode, toggle the campaign menu item, show a campaign dialog and
 * report sync results.
 */
package tiny.biscuit.assistant2.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.tts.TtsController
import tiny.biscuit.assistant2.model.user.UserManager
import tiny.biscuit.assistant2.ui.DictionaryDownloadActivity
import tiny.biscuit.assistant2.ui.GetVIPActivity
import tiny.biscuit.assistant2.ui.TipsActivity
import tiny.biscuit.assistant2.ui.UserProfileActivity
import tiny.biscuit.assistant2.ui.backup.BackupActivity
import tiny.biscuit.assistant2.ui.contribute.ContributionDashboardActivity
import tiny.biscuit.assistant2.ui.history.HistoryFragment
import tiny.biscuit.assistant2.ui.news.NewsListFragment
import tiny.biscuit.assistant2.ui.practice.statistic.PracticeStatisticFragment
import tiny.biscuit.assistant2.ui.search.SearchActivity
import tiny.biscuit.assistant2.ui.settings.voice.VoiceSettingsActivity
import tiny.biscuit.assistant2.ui.shares.SharesActivity
import tiny.biscuit.assistant2.ui.word.detail.SingleWordDetailActivity
import tiny.biscuit.assistant2.util.ConnectivityUtils

/**
 * The launcher: history, news and practice as tabs of a bottom navigation under the action bar,
 * a button to the search, and the way to the screens that nothing else starts.
 */
class MainActivity : BaseMvpActivity<MainView, MainPresenter>(), MainView {

    /**
     * These fields are set by appComponent.inject at the start of onCreate; reading one earlier
     * throws.
     */
    @Inject
    lateinit var trackingManager: EventTracker
    @Inject
    lateinit var adsManager: AdsManager
    @Inject
    lateinit var ttsManager: TtsController
    @Inject
    lateinit var userManager: UserManager
    @Inject
    lateinit var prefs: Preferences

    /**
     * This starts true and changes only through setAutoUpdateEnabled.
     */
    private var autoUpdateEnabled = true
    private var campaignActive = false

    override val layoutId: Int
        get() = R.layout.activity_main

    override fun createPresenter() = MainPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection precedes super.onCreate, so the fields are set before anything later in this
        // method reads them.
        ProjectApplication.appComponent.inject(this)
        super.onCreate(savedInstanceState)

        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        // showTab always returns true, so each tap marks its item selected.
        navigation.setOnNavigationItemSelectedListener { showTab(it.itemId) }
        findViewById<View>(R.id.fab).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        // When a download is needed, none of the steps inside run in this onCreate, and a
        // notification word in the launch intent is not opened.
        presenter.checkDictionaryDownloaded { isNeedDownload ->
            if (!isNeedDownload) {
                adsManager.initAds(this)
                presenter.observeNoAdTime()
                presenter.fetchRemoteConfig()
                presenter.ensureFloatingServices()
                openNotificationWord(intent)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Unlike onCreate, a later intent opens its word without the dictionary check.
        openNotificationWord(intent)
    }

    private fun openNotificationWord(intent: Intent) {
        // Both extras are needed: the flag must be true and the word non-null, or nothing opens.
        if (intent.getBooleanExtra("search_from_notification", false)) {
            intent.getStringExtra("search_word")?.let { word ->
                startActivity(Intent(this, SingleWordDetailActivity::class.java).putExtra("word", word))
            }
        }
    }

    private fun showTab(itemId: Int): Boolean {
        // Any id other than news and practice, history's included, falls to the history tab.
        val fragment: Fragment = when (itemId) {
            R.id.navigation_news -> NewsListFragment.newInstance()
            R.id.navigation_practice -> PracticeStatisticFragment()
            else -> HistoryFragment.newInstance()
        }
        // replace drops whatever fragment the container held, so only one tab lives in it at a
        // time.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        // Visibility is read from campaignActive each time the menu is built.
        menu.findItem(R.id.action_campaign).isVisible = campaignActive
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_campaign) {
            presenter.loadCampaign()
            return true
        }
        if (item.itemId == R.id.action_sync_dictionary) {
            // The bound reference lets the presenter report the count through the same toast the
            // view method shows.
            presenter.syncDictionary(::showUpdatedCount)
            return true
        }
        // An item not matched here goes to the else branch, which returns the superclass result
        // without starting a screen.
        val screen = when (item.itemId) {
            R.id.action_user_profile -> UserProfileActivity::class.java
            R.id.action_backup -> BackupActivity::class.java
            R.id.action_shares -> SharesActivity::class.java
            R.id.action_contributions -> ContributionDashboardActivity::class.java
            R.id.action_get_vip -> GetVIPActivity::class.java
            R.id.action_voice_settings -> VoiceSettingsActivity::class.java
            R.id.action_tips -> TipsActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, screen))
        return true
    }

    override fun showDownloadDictionary() {
        startActivity(Intent(this, DictionaryDownloadActivity::class.java))
    }

    override fun showDictionaryReady() {
        // A null lookup means no tab is shown yet. If the container already holds a fragment, such
        // as a restored one, it is left alone.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            showTab(R.id.navigation_history)
        }
    }

    override fun showCampaign(title: String, description: String, positiveButtonText: String, negativeButtonText: String, link: String, key: String) {
        // Only the negative button calls dismissCampaign; the positive one opens the link with
        // ACTION_VIEW.
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(positiveButtonText) { _, _ ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
                .setNegativeButton(negativeButtonText) { _, _ -> presenter.dismissCampaign(key) }
                .show()
    }

    override fun showAdMode() {
        adsManager.showBannerInView(R.id.adView, this)
        adsManager.showInterstitialIfDue(this)
    }

    override fun showNoAdMode() {
        adsManager.hideAds(this)
    }

    override fun setCampaignActive(active: Boolean) {
        campaignActive = active
        // This forces onCreateOptionsMenu to run again, so the campaign item follows the new flag.
        invalidateOptionsMenu()
    }

    override fun showCampaignPrompt() {
        trackingManager.logEvent("show_campaign_prompt")
    }

    /**
     * Example: with the switch off this returns false without checking the network. With it on but
     * no network, it also returns false.
     */
    override fun canAutoUpdate() = autoUpdateEnabled && ConnectivityUtils.isNetworkAvailable(this)

    override fun setAutoUpdateEnabled(enabled: Boolean) {
        autoUpdateEnabled = enabled
    }

    override fun showUpdatedCount(count: String) {
        Toast.makeText(this, getString(R.string.dictionary_updated_count, count), Toast.LENGTH_SHORT).show()
    }
}
