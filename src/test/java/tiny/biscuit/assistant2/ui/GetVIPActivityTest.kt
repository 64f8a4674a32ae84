package tiny.biscuit.assistant2.ui

import android.view.View
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.billing.BillingManager

@RunWith(RobolectricTestRunner::class)
class GetVIPActivityTest {

    @Test
    fun completedNoAdPurchaseMakesTheUserPremium() {
        val activity = Robolectric.buildActivity(GetVIPActivity::class.java).setup().get()
        idleFor(100)
        assertFalse(activity.adsManager.isPremium())

        // The stand-in store lists no products, so the test launches the purchase flow itself and
        // completes it, as a paying user would.
        val flow = BillingManager(activity, activity)
        idleFor(100)
        flow.launchBillingFlow("no_ad", BillingClient.SkuType.INAPP)
        BillingClient.completePurchaseFlowForTest()

        assertTrue(activity.adsManager.isPremium())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.getVIP).visibility)
    }
}
