/*
 * Shows the ad information screen, whose remove-ads button offers in-app products through
 * BillingManager and hides itself once an ad-removing purchase is reported. A click queries the
 * SKUs in BillingConstants.IN_APP_SKUS, lists each one as "title (price)" in a dialog and launches
 * the billing flow for the row picked. Purchase results come back through the BillingListener
 * callbacks. On destroy the billing connection is closed. If noAdTime holds a value and a user is
 * signed in, that value is written under the user's record in Firebase Realtime Database.
 */
package tiny.biscuit.assistant2.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.billing.BillingConstants
import tiny.biscuit.assistant2.billing.BillingManager
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.analytics.FirebaseEventTracker

class AdDetailActivity : AppCompatActivity(), BillingManager.BillingListener {

    private var noAdTime: Long? = null

    private var billingManager: BillingManager? = null

    lateinit var trackingManager: EventTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No component overload takes this screen, so its one field is set here by hand.
        trackingManager = FirebaseEventTracker(this)
        setContentView(R.layout.activity_ad_detail)
        setupToolbar()
        setupRemoveAdButton()
        // Created after the click listener is set. The listener reads billingManager only when a
        // click happens, and the ?. call does nothing while it is still null.
        billingManager = BillingManager(this, this)
    }

    override fun onDestroy() {
        // The disconnect comes before super.onDestroy, so the billing connection is closed along
        // with the screen.
        billingManager?.disconnect()
        noAdTime?.let {
            val user = FirebaseAuth.getInstance().currentUser
            // Without a signed-in user there is no uid for the path, so nothing is saved.
            if (user != null) {
                FirebaseDatabase.getInstance()
                        .reference
                        .child("/users/${user.uid}/noAdTime")
                        .setValue(it)
            }
        }
        super.onDestroy()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        title = getString(R.string.about_ad_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow closes the screen; super is still called for every item.
            android.R.id.home -> finish()
            else -> Unit
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupRemoveAdButton() {
        findViewById<AppCompatButton>(R.id.removeAd).setOnClickListener {
            billingManager?.querySkuDetails(BillingClient.SkuType.INAPP,
                    BillingConstants.IN_APP_SKUS.asList(),
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                            // Only an OK response opens the dialog; any other code is ignored
                            // without feedback.
                            when (responseCode) {
                                BillingResponse.OK -> {
                                    // Posting to the button runs the dialog code on the UI thread,
                                    // whatever thread delivers the response.
                                    findViewById<AppCompatButton>(R.id.removeAd).post {
                                        // Throws if an OK response comes with a null list.
                                        skuDetailsList!!
                                        val dialogListItems = skuDetailsList.map {
                                            "${it.title} (${it.price})"
                                        }
                                        MaterialDialog(this@AdDetailActivity).apply {
                                            title(R.string.donate_title)
                                            // The dialog rows keep the list's order, so picking
                                            // row 1 buys skuDetailsList[1].sku.
                                            listItems(items = dialogListItems) { _, index, _ ->
                                                val skuDetails = skuDetailsList[index]
                                                billingManager?.launchBillingFlow(skuDetails.sku, BillingClient.SkuType.INAPP)
                                            }
                                            show()
                                            trackingManager.logEvent("open_buy_remove_ads_dialog")
                                        }
                                    }
                                }
                            }
                        }
                    })
        }
    }

    override fun onBillingConnected() {

    }

    override fun onPurchasesUpdated(skuList: MutableList<Purchase>?) {
        billingManager?.let {
            // Until the billing client reports ready, updates are ignored and the button keeps its
            // current visibility.
            if (it.isReady()) {
                var alreadyRemovedAd = false
                skuList?.let {
                    for (skuDetails in skuList) {
                        // Any one of these SKUs marks ads as removed. If the purchases are
                        // no_ad_300 and another item, the flag ends true and the button is hidden.
                        // A null list, or one with none of these SKUs, leaves the button visible.
                        if (skuDetails.sku == "premium" ||
                                skuDetails.sku == "no_ad" ||
                                skuDetails.sku == "no_ad_300" ||
                                skuDetails.sku == "no_ad_500" ||
                                skuDetails.sku == "no_ad_900") {
                            alreadyRemovedAd = true
                        } else {
                            continue
                        }
                    }
                }
                findViewById<AppCompatButton>(R.id.removeAd)
                        .visibility = if (alreadyRemovedAd) { View.GONE } else { View.VISIBLE }
            }
        }
    }

}
