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

@RunWith(RobolectricTestRunner::class)
class GetVIPActivityTest {

    @Test
    fun removeAdsBuysTheNoAdOptionWhichStaysBought() {
        val screen = Robolectric.buildActivity(GetVIPActivity::class.java).setup()
        val activity = screen.get()
        idleFor(100)
        assertFalse(activity.adsManager.isPremium())

        // The button launches the purchase flow, which stays pending until the user pays: here the
        // test's own call.
        activity.findViewById<View>(R.id.getVIP).performClick()
        idleFor(100)
        assertFalse(activity.adsManager.isPremium())
        BillingClient.completePurchaseFlowForTest()

        assertTrue(activity.adsManager.isPremium())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.getVIP).visibility)
        screen.pause().stop().destroy()

        val reopened = Robolectric.buildActivity(GetVIPActivity::class.java).setup().get()
        idleFor(100)
        assertEquals(View.GONE, reopened.findViewById<View>(R.id.getVIP).visibility)
    }
}
