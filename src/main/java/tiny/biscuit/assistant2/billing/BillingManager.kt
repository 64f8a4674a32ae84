/*
 * Wraps one BillingClient for the life of a screen. Constructing the manager starts the connection
 * at once. The client reports purchases back to this class, which relays only successful results
 * to the listener. A failed setup is silent: the listener hears nothing. querySkuDetails and
 * launchBillingFlow make no readiness check of their own, and disconnect ends the connection.
 */
package tiny.biscuit.assistant2.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Connects to Play billing for one screen. Once connected, the listener hears of the purchases
 * already owned, and later of each purchase completed.
 */
class BillingManager(private val activity: Activity, private val listener: BillingListener) : PurchasesUpdatedListener {

    interface BillingListener {
        fun onBillingConnected()
        fun onPurchasesUpdated(purchases: MutableList<Purchase>?)
    }

    /**
     * This class is the client's purchase listener, so completed purchases arrive through
     * onPurchasesUpdated below.
     */
    private val client = BillingClient.newBuilder(activity).setListener(this).build()

    init {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode != BillingResponse.OK) return
                listener.onBillingConnected()
                // Owned purchases are read after onBillingConnected, so the listener learns of the
                // connection before receiving them.
                val owned = client.queryPurchases(BillingClient.SkuType.INAPP)
                if (owned.responseCode == BillingResponse.OK) listener.onPurchasesUpdated(owned.purchasesList)
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        // Any non-OK code, such as a cancelled purchase, is dropped, and a null list stays null.
        if (responseCode == BillingResponse.OK) listener.onPurchasesUpdated(purchases?.toMutableList())
    }

    fun querySkuDetails(skuType: String, skus: List<String>, responseListener: SkuDetailsResponseListener) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(), responseListener)
    }

    fun launchBillingFlow(sku: String, skuType: String) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build())
    }

    fun isReady(): Boolean = client.isReady

    fun disconnect() {
        client.endConnection()
    }
}
