package tiny.biscuit.assistant2.ui

import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper for [ms] of real time, so work sent to background schedulers comes back. */
fun idleFor(ms: Long = 800) {
    val end = System.currentTimeMillis() + ms
    do {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    } while (System.currentTimeMillis() < end)
}

/** Presses the positive button of the dialog shown last. */
fun confirmLatestDialog() {
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
