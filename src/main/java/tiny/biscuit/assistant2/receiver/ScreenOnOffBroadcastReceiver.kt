/*
 * Starts and stops the clipboard and floating keyboard services as the screen turns on and off,
 * according to two boolean settings. On screen off it saves whether the floating keyboard was
 * visible and stops all three services; on screen on it restarts the clipboard service and the
 * keyboard, restoring that saved visibility.
 */
package tiny.biscuit.assistant2.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.service.ClipBoardService
import tiny.biscuit.assistant2.service.FloatingCardService
import tiny.biscuit.assistant2.service.floatingKeyboard.FloatingKeyboardService

class ScreenOnOffBroadcastReceiver : BroadcastReceiver() {
    @Inject lateinit var prefs: Preferences

    /**
     * Kept only in this instance, so the saved state reaches the screen-on branch only if the same
     * receiver object got the earlier screen-off.
     */
    private var keyboardWasShown = false

    init {
        ProjectApplication.appComponent.inject(this)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        intent?.let {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> {
                    if (prefs.getBoolean("setting.floating.word.card")) {
                        ClipBoardService.start(context)
                    }

                    // Restore the keyboard state remembered when the screen went off
                    if (prefs.getBoolean("setting.floating.keyboard")) {
                        FloatingKeyboardService.setFloatingVisible(keyboardWasShown)
                        FloatingKeyboardService.start(context)
                    }
                }
                Intent.ACTION_SCREEN_OFF -> {
                    keyboardWasShown = FloatingKeyboardService.isFloatingVisible()

                    ClipBoardService.stop(context)
                    FloatingKeyboardService.stop(context)
                    FloatingCardService.stop(context)
                }
            }
        }
    }
}
