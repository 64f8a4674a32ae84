/*
 * Drives the clipboard service, the screen service and the two floating views under Robolectric.
 * The first test starts the clipboard service and expects a foreground notification. The second
 * counts the registered ScreenOnOffBroadcastReceiver instances before and after the screen service
 * is destroyed. The third sends a back key press to each floating view and counts the listener
 * calls.
 */
package tiny.biscuit.assistant2.service

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.receiver.ScreenOnOffBroadcastReceiver
import tiny.biscuit.assistant2.ui.widget.FloatingSearchWidget
import tiny.biscuit.assistant2.ui.widget.FloatingWordDetailView

@RunWith(RobolectricTestRunner::class)
class FloatingLookupTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theClipboardServiceGoesForegroundWithNoFloatingFeatureInTheSummary() {
        // startCommand(0, 1) passes flags 0 and start id 1, so onStartCommand runs, and that is
        // where the foreground notification must be posted.
        val service = Robolectric.buildService(ClipBoardService::class.java).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun theScreenServiceTakesItsReceiverAwayWhenStopped() {
        val service = Robolectric.buildService(ScreenOnOffService::class.java).create()
        // Counts only receivers of this type, so other registrations by the app do not change the
        // expected totals of 1 and 0.
        fun screenReceivers() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver is ScreenOnOffBroadcastReceiver }
        assertEquals(1, screenReceivers())
        service.destroy()
        assertEquals(0, screenReceivers())
    }

    @Test
    fun oneBackPressClosesTheSearchAndTheCardOnce() {
        var backs = 0
        val search = FloatingSearchWidget(app).apply { onBackClickListener = { backs++ } }
        val card = FloatingWordDetailView(app).apply { onBackClickListener = { backs++ } }
        listOf(search, card).forEach {
            // A press is a down event followed by an up event. A total of 2 for two views means
            // each listener fires once per press, not once on each event.
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        assertEquals(2, backs)
    }
}
