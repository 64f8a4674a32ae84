/*
 * Restarts the reminders through ServiceLauncher on each broadcast, using Preferences injected at
 * the start of onReceive.
 */
package tiny.biscuit.assistant2.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.ServiceLauncher
import tiny.biscuit.assistant2.model.settings.Preferences

class AppUpdateBroadcastReceiver : BroadcastReceiver() {
    @Inject lateinit var sharedPreference: Preferences

    override fun onReceive(context: Context, intent: Intent) {
        // Must run first, because reading the lateinit field before injection throws.
        ProjectApplication.appComponent.inject(this)
        ServiceLauncher.startReminders(context, sharedPreference)
    }
}
