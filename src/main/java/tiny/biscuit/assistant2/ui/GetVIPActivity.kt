/*
 * Shows the VIP purchase screen, where the user can buy the "no_ad" in-app item or watch a
 * rewarded video for a stretch of time without ads. Dependencies are injected at construction,
 * then onCreate builds the toolbar, the click handlers, the reward-time label and the ad-button
 * colour before the BillingManager is created. Billing results come back through the
 * BillingListener callbacks: connecting fills the buy button with the store price, and purchase
 * updates hide that button and turn on premium. onDestroy disconnects billing and cancels the
 * timer.
 */
package tiny.biscuit.assistant2.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.billing.BillingManager
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.analytics.EventTracker

class GetVIPActivity : AppCompatActivity(), BillingManager.BillingListener {

    @Inject
    lateinit var trackingManager: EventTracker
    @Inject
    lateinit var adsManager: AdsManager
    @Inject
    lateinit var prefs: Preferences

    private var bm: BillingManager? = null
    private var rewardTimeListener: ValueEventListener? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * Injection runs in the constructor, so the lateinit fields are set before onCreate reads
     * them; reading them earlier would throw.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_get_vip_view")
        setContentView(R.layout.activity_get_vip)

        setupToolbar()
        setupClickListeners()
        refreshRewardTime()
        updateAdButton()

        // Billing is created last, so bm stays null until here, and every use elsewhere goes
        // through bm?.
        bm = BillingManager(this, this)
    }

    override fun onDestroy() {
        bm?.disconnect()
        // The listener is removed from the current user's noAdTime node only if a user is still
        // signed in at destroy time.
        if (rewardTimeListener != null) {
            val user = FirebaseAuth.getInstance().currentUser
            if (user != null) {
                FirebaseDatabase.getInstance().reference.child("/users/" + user.uid + "/noAdTime").removeEventListener(rewardTimeListener!!)
            }
        }
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun setupToolbar() {
        setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar)
        title = getString(R.string.get_vip_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupClickListeners() {
        getCachedView(R.id.getVIP).setOnClickListener {
            // A response code other than 0 ends the flow without a message, and an empty detail
            // list does nothing; otherwise the first returned SKU is launched.
            bm?.querySkuDetails(BillingClient.SkuType.INAPP, listOf("no_ad"), object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(it: Int, sd: List<SkuDetails>) {
                    if (it != 0) return
                    if (sd.isNotEmpty())
                        bm?.launchBillingFlow(sd.first().sku, BillingClient.SkuType.INAPP)
                }
            })
        }

        getCachedView(R.id.watchAd).setOnClickListener {
            // The reward lambda runs only when the ad reports a reward, but updateAdButton runs at
            // once after the show call, so the button colour reflects whether another video is
            // loaded.
            adsManager.showRewardedVideo(this) {
                grantAdReward()
            }
            updateAdButton()
        }
    }

    private fun grantAdReward() {
        trackingManager.logEvent("watched_reward_ad_for_500_mins_free_ads")
        adsManager.extendNoAdReward()
        adsManager.hideAds(this)
        Toast.makeText(this, R.string.get_watch_ad_reward, Toast.LENGTH_SHORT).show()
        refreshRewardTime()
    }

    private fun updateAdButton() {
        // A loaded video gives the primary colour; otherwise the button is greyed and a callback
        // is registered to restore it when a video becomes ready.
        if (adsManager.isRewardedVideoLoaded()) {
            getCachedView(R.id.watchAd).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
        } else {
            getCachedView(R.id.watchAd).setBackgroundColor(resources.getColor(R.color.black_38))
            adsManager.setRewardedCallback {
                restoreButtonColor()
            }
        }
    }

    private fun restoreButtonColor() {
        // The callback is cleared first so that it restores the colour only once.
        adsManager.setRewardedCallback(null)
        getCachedView(R.id.watchAd).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
    }

    private fun refreshRewardTime() {
        if (adsManager.isNoAdRewardActive()) {
            // The end time is stored in epoch milliseconds with 0 as the default, and it is
            // formatted as "yyyy/MM/dd HH:mm" in the device locale.
            val time = prefs.getLong("local_no_ad_reward_until_time", 0L)
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            val timestamp = simpleDateFormat.format(time)

            (getCachedView(R.id.rewardTime) as TextView).text = getString(R.string.reward_time_until, timestamp)
            getCachedView(R.id.rewardTime).visibility = View.VISIBLE
        } else {
            getCachedView(R.id.rewardTime).visibility = View.GONE
        }
    }

    // Looks up a view by id once and keeps it for later calls.
    fun getCachedView(id: Int): View {
        // The map is created lazily on first lookup, so every view id is resolved with
        // findViewById only once and reused after that.
        if (viewCache == null)
            viewCache = HashMap()
        return viewCache!!.getOrPut(id) { findViewById(id) }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Up navigation finishes the activity but still passes the item to the superclass.
        if (item?.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {
        // Updates are ignored unless billing reports it is ready.
        if (bm?.isReady() != true) return
        var removeAdd = false
        purchases?.forEach {
            // A single matching SKU is enough to count as ad removal; a null or empty list leaves
            // the buy button visible and premium unchanged.
            if (it.sku == "premium" || it.sku == "no_ad"
                    || it.sku == "no_ad_300" || it.sku == "no_ad_500"
                    || it.sku == "no_ad_900" || it.sku == "discount") {
                removeAdd = true
            }
        }

        (getCachedView(R.id.getVIP) as TextView).visibility = if (removeAdd) View.GONE else View.VISIBLE
        if (removeAdd) {
            adsManager.setPremium(true)
            Toast.makeText(this@GetVIPActivity, R.string.vip_success, Toast.LENGTH_LONG).show()
        }
    }

    override fun onBillingConnected() {
        querySkuDetails()
    }

    private fun querySkuDetails() {
        val skuDetailResponse = object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(it: Int, sd: List<SkuDetails>) {
                if (it != 0) return
                // Posting to the view puts the text change on the UI thread, whatever thread the
                // billing response arrives on.
                getCachedView(R.id.getVIP).post {
                    // If no "no_ad" entry came back, the button keeps its current text.
                    val price = sd.firstOrNull { it.sku == "no_ad" } ?: return@post
                    (getCachedView(R.id.getVIP) as TextView).text = price.price
                }
            }
        }

        bm?.querySkuDetails(BillingClient.SkuType.INAPP, listOf("no_ad"), skuDetailResponse)
    }
}
