/*
 * Checks two behaviours of SearchSettingsActivity. The flash-card row toggles its switch, stores
 * setting.flash.card and schedules or cancels an alarm. An overlay permission that is granted
 * after the screen has been destroyed must not start the screen again.
 */
package tiny.biscuit.assistant2.ui.settings

import android.app.AlarmManager
import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.PreferencesImpl
import tiny.biscuit.assistant2.ui.confirmLatestDialog
import tiny.biscuit.assistant2.ui.denyOverlayPermission
import tiny.biscuit.assistant2.ui.grantOverlayPermissionAndCountStarts

@RunWith(RobolectricTestRunner::class)
class SearchSettingsActivityTest {

    @Test
    fun theFlashCardSwitchSchedulesAndCancelsTheReminder() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val activity = Robolectric.buildActivity(SearchSettingsActivity::class.java).setup().get()

        // The tap goes to the container row; its switch follows.
        activity.findViewById<View>(R.id.flashCardContainer).performClick()
        assertTrue(activity.findViewById<SwitchCompat>(R.id.flashCardSwitch).isChecked)
        assertTrue(PreferencesImpl(app).getBoolean("setting.flash.card"))
        assertNotNull(alarms.nextScheduledAlarm)

        activity.findViewById<View>(R.id.flashCardContainer).performClick()
        // A second tap turns the setting off and cancels the alarm.
        assertNull(alarms.nextScheduledAlarm)
    }

    @Test
    fun aGrantAfterTheScreenIsLeftDoesNotReopenIt() {
        // The overlay permission starts out denied, so tapping the floating keyboard row leads to
        // the permission dialog.
        denyOverlayPermission()
        val controller = Robolectric.buildActivity(SearchSettingsActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.floatingKeyboardContainer).performClick()
        confirmLatestDialog()
        // The screen is destroyed while the permission request is still pending.
        controller.pause().stop().destroy()

        // The grant helper counts how often SearchSettingsActivity starts. Zero means the
        // destroyed screen did not come back.
        assertEquals(0, grantOverlayPermissionAndCountStarts(SearchSettingsActivity::class.java))
    }
}
