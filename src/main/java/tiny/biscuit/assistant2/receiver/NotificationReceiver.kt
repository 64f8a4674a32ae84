package tiny.biscuit.assistant2.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tiny.biscuit.assistant2.service.floatingKeyboard.FloatingKeyboardService

class NotificationReceiver : BroadcastReceiver() {

    /**
     * Closes the notification shade and any other system dialogs before the keyboard is shown again.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

        FloatingKeyboardService.setFloatingVisible(false)
        FloatingKeyboardService.start(context)
    }
}
