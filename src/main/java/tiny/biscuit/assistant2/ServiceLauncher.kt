/*
 * Starts the background services and reminder alarms whose settings are enabled, reading each flag
 * from Preferences. The screen on/off service runs only alongside the floating keyboard or
 * clipboard service. Reminder times fall back to fixed defaults when their keys are unset.
 */
package tiny.biscuit.assistant2

import android.content.Context
import tiny.biscuit.assistant2.alarm.FlashCardReminderReceiver
import tiny.biscuit.assistant2.alarm.PracticeReminderReceiver
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.service.ClipBoardService
import tiny.biscuit.assistant2.service.ScreenOnOffService
import tiny.biscuit.assistant2.service.floatingKeyboard.FloatingKeyboardService

object ServiceLauncher {

    fun startReminders(context: Context, prefs: Preferences) {
        var hasService = false
        if (prefs.getBoolean("setting.floating.keyboard")) {
            FloatingKeyboardService.start(context)
            hasService = true
        }
        if (prefs.getBoolean("setting.floating.word.card")) {
            ClipBoardService.start(context)
            hasService = true
        }

        // hasService is true only if at least one of the two services above was started, so with
        // both flags off the screen service is not launched.
        if (hasService) ScreenOnOffService.start(context)

        if (prefs.getBoolean("practice_reminder_enable")) {
            // Unset keys default to 22:00.
            PracticeReminderReceiver().setAlarm(
                context,
                prefs.getInt("practice_reminder_hour", 22),
                prefs.getInt("practice_reminder_minute", 0)
            )
        }

        if (prefs.getBoolean("setting.flash.card")) {
            // The period is in seconds (scheduleAlarm adds it with Calendar.SECOND), so the
            // default 1800 means one reminder every 30 minutes.
            FlashCardReminderReceiver().scheduleAlarm(
                context,
                prefs.getInt("setting.flash.card.period", 1800)
            )
        }
    }

}
