/*
 * Checks that DisplaySettingsActivity, opened in review-card mode, stores its switch under the
 * card-prefixed key and leaves the plain key unwritten.
 */
package tiny.biscuit.assistant2.ui.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class DisplaySettingsActivityTest {

    @Test
    fun theReviewCardModeWritesTheCardKeysOnly() {
        // The settings_type extra selects review-card mode.
        val intent = Intent(RuntimeEnvironment.getApplication(), DisplaySettingsActivity::class.java)
            .putExtra("settings_type", "type_review_card")
        val activity = Robolectric.buildActivity(DisplaySettingsActivity::class.java, intent).setup().get()
        // Card tenses default off.
        assertFalse(activity.findViewById<SwitchCompat>(R.id.displayTensesSwitch).isChecked)

        // The tap goes to the row layout, not the switch, so the row has to toggle its switch.
        activity.findViewById<View>(R.id.displayTensesLayout).performClick()

        val prefs = PreferencesImpl(RuntimeEnvironment.getApplication())
        assertTrue(prefs.getBoolean("card_display_tenses", false))
        // contains() proves the plain display_tenses key was never written, not merely that it
        // holds false.
        assertFalse(prefs.contains("display_tenses"))
        // The result is set to RESULT_OK as soon as a setting changes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
