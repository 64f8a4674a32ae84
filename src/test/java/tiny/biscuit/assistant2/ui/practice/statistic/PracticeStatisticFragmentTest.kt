/*
 * Checks which screen the practice buttons of the statistics fragment open, depending on the
 * free-trial deadline. During the trial, a tap shows the practice-mode dialog. Once the deadline
 * stored in the fragment's prefs has passed, a tap starts GetVIPActivity.
 */
package tiny.biscuit.assistant2.ui.practice.statistic

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.ui.GetVIPActivity
import tiny.biscuit.assistant2.ui.widget.PracticeDialog

@RunWith(RobolectricTestRunner::class)
class PracticeStatisticFragmentTest {

    @Test
    fun practiceOpensTheModeDialogDuringTheTrialAndTheVipScreenAfterIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = PracticeStatisticFragment.createInstance()
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // A first launch starts the seven-day trial.
        fragment.requireView().findViewById<android.view.View>(R.id.practiceButton).performClick()
        // Idling the main looper lets the queued dialog transaction run before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is looked up by its class name, which serves as its fragment tag.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(PracticeDialog::class.java.name))

        // A deadline one millisecond in the past ends the trial without waiting seven days.
        fragment.prefs.putLong("practice_free_trial_deadline", System.currentTimeMillis() - 1)
        fragment.requireView().findViewById<android.view.View>(R.id.reviewCardButton).performClick()
        // The expired check is reached through a different button, reviewCardButton, with the same
        // outcome.
        assertEquals(GetVIPActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
