/*
 * Checks that the practice reminder switch stores its state and schedules or cancels an alarm,
 * read through Robolectric's shadow of AlarmManager.
 */
package tiny.biscuit.assistant2.ui.settings

import android.app.AlarmManager
import android.content.Context
import androidx.appcompat.widget.SwitchCompat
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

@RunWith(RobolectricTestRunner::class)
class PracticeSettingsActivityTest {

    @Test
    fun theReminderSwitchSetsAndCancelsTheDailyAlarm() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val activity = Robolectric.buildActivity(PracticeSettingsActivity::class.java).setup().get()
        val switch = activity.findViewById<SwitchCompat>(R.id.remindSwitch)

        // Setting isChecked in code fires the switch's listener, just as a tap does.
        switch.isChecked = true
        assertTrue(PreferencesImpl(app).getBoolean("practice_reminder_enable"))
        // Turning the switch on both stores practice_reminder_enable and schedules an alarm.
        assertNotNull(alarms.nextScheduledAlarm)

        switch.isChecked = false
        // Turning it off cancels that alarm, leaving none scheduled.
        assertNull(alarms.nextScheduledAlarm)
    }
}
