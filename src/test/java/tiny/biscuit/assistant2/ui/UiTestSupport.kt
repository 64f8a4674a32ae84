package tiny.biscuit.assistant2.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import java.time.Duration
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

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

/** Overlay permission not granted, with a settings screen that can grant it. */
fun denyOverlayPermission() {
    val app = RuntimeEnvironment.getApplication()
    ShadowSettings.setCanDrawOverlays(false)
    shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${app.packageName}")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Overlay" } })
}

/** Grants the overlay permission, lets polling see it and counts the starts of [activity] since. */
fun grantOverlayPermissionAndCountStarts(activity: Class<out Activity>): Int {
    val app = RuntimeEnvironment.getApplication()
    ShadowSettings.setCanDrawOverlays(true)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    return generateSequence { shadowOf(app).nextStartedActivity }.count { it.component?.className == activity.name }
}
