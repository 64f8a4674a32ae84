/*
 * Lets the user pick a daily practice reminder time and turn the reminder on or off, keeping both
 * in Preferences and passing them to PracticeReminderReceiver. The stored hour and minute (22:00
 * when unset) feed the label, seed the time picker and are read again when the switch turns on, so
 * the picker and the switch act on the same saved values. A new time reschedules the alarm only
 * while the switch is on. The switch itself sets or cancels the alarm and records the enabled
 * flag.
 */
package tiny.biscuit.assistant2.ui.settings

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_practice_settings.*
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.alarm.PracticeReminderReceiver
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.settings.Preferences

class PracticeSettingsActivity : AppCompatActivity() {

    @Inject
    lateinit var trackingManager: EventTracker
    @Inject
    lateinit var prefs: Preferences

    /**
     * Injection runs in the constructor, so trackingManager and prefs are filled before onCreate
     * uses them.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    /**
     * One receiver instance serves both the setAlarm and cancelAlarm calls made from this screen.
     */
    private val reminderReceiver = PracticeReminderReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_practice_settings_view")
        setContentView(R.layout.activity_practice_settings)
        setupToolbar()

        // show the saved reminder time
        val hour = prefs.getInt("practice_reminder_hour", 22)
        val minute = prefs.getInt("practice_reminder_minute", 0)
        remindText.text = formatReminderText(hour.toString(), minute.toString())

        // pick a new reminder time
        remindText.setOnClickListener {
            val dialog = TimePickerDialog(
                this, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    prefs.putInt("practice_reminder_hour", hourOfDay)
                    prefs.putInt("practice_reminder_minute", minute)
                    remindText.text = formatReminderText(hourOfDay.toString(), minute.toString())

                    // With the switch off the new time is only stored, and it is used when the
                    // switch is next turned on.
                    if (remindSwitch.isChecked)
                        reminderReceiver.setAlarm(this, hourOfDay, minute)
                },
                prefs.getInt("practice_reminder_hour", 22),
                prefs.getInt("practice_reminder_minute", 0),
                DateFormat.is24HourFormat(this)
            )
            dialog.show()
        }

        // The saved state is applied before the listener is attached, so restoring it neither sets
        // nor cancels an alarm nor logs an event.
        remindSwitch.isChecked = prefs.getBoolean("practice_reminder_enable")
        remindSwitch.setOnCheckedChangeListener { _, isChecked ->
            // set alarm when on or disable when off
            if (isChecked) {
                reminderReceiver.setAlarm(
                    this,
                    prefs.getInt("practice_reminder_hour", 22),
                    prefs.getInt("practice_reminder_minute", 0)
                )
            } else
                reminderReceiver.cancelAlarm(this)

            prefs.putBoolean("practice_reminder_enable", isChecked)
            trackingManager.logEventStatus("switch_practice_reminder", isChecked)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.settings)
        }
    }

    /**
     * Pads each part to two digits before putting it into the string resource, so hour "9" and
     * minute "5" give "09:05", and the default 22 and 0 give "22:00".
     */
    private fun formatReminderText(hour: String, minute: String): String {
        return getString(R.string.remind_to_practice).format("${hour.padStart(2, '0')}:${minute.padStart(2, '0')}")
    }
}
