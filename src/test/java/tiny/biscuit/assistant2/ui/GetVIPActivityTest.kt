/*
 * Takes the remove-ads screen through an empty store, a store that offers "no_ad", a pending
 * purchase, its completion and a reopened screen. The button first shows its own text and then the
 * offered price. The completed purchase makes adsManager premium and hides the button. A new
 * activity still hides it, so the bought state outlives the first activity.
 */
package tiny.biscuit.assistant2.ui

import android.view.View
import android.widget.TextView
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
        // With nothing on offer the store lists no details, and the button keeps its own text.
        assertEquals("Remove ads", Robolectric.buildActivity(GetVIPActivity::class.java).setup().get()
                .also { idleFor(100) }.findViewById<TextView>(R.id.getVIP).text.toString())

        BillingClient.offerForTest("no_ad", "No ads", "US$1.99")
        val screen = Robolectric.buildActivity(GetVIPActivity::class.java).setup()
        val activity = screen.get()
        // The store's detail query answers asynchronously, and 100 ms of looper time lets the
        // price reach the button.
        idleFor(100)
        assertFalse(activity.adsManager.isPremium())
        assertEquals("US$1.99", activity.findViewById<TextView>(R.id.getVIP).text.toString())

        // The button launches the purchase flow, which stays pending until the user pays: here the
        // test's own call.
        activity.findViewById<View>(R.id.getVIP).performClick()
        idleFor(100)
        assertFalse(activity.adsManager.isPremium())
        BillingClient.completePurchaseFlowForTest()

        // The looper is not idled after completion, so the premium flag and the hidden button must
        // be applied inside completePurchaseFlowForTest itself.
        assertTrue(activity.adsManager.isPremium())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.getVIP).visibility)
        screen.pause().stop().destroy()

        val reopened = Robolectric.buildActivity(GetVIPActivity::class.java).setup().get()
        idleFor(100)
        assertEquals(View.GONE, reopened.findViewById<View>(R.id.getVIP).visibility)
    }
}
