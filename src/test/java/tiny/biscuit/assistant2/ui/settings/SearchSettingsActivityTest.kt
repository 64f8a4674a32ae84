package tiny.biscuit.assistant2.ui.settings

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import java.time.Duration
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
import org.robolectric.shadows.ShadowSettings
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.PreferencesImpl
import tiny.biscuit.assistant2.ui.confirmLatestDialog

@RunWith(RobolectricTestRunner::class)
class SearchSettingsActivityTest {

    @Test
    fun theFlashCardSwitchSchedulesAndCancelsTheReminder() {
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val activity = Robolectric.buildActivity(SearchSettingsActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.flashCardContainer).performClick()
        assertTrue(activity.findViewById<SwitchCompat>(R.id.flashCardSwitch).isChecked)
        assertTrue(PreferencesImpl(app).getBoolean("setting.flash.card"))
        assertNotNull(alarms.nextScheduledAlarm)

        activity.findViewById<View>(R.id.flashCardContainer).performClick()
        assertNull(alarms.nextScheduledAlarm)
    }

    @Test
    fun aGrantAfterTheScreenIsLeftDoesNotReopenIt() {
        val app = RuntimeEnvironment.getApplication()
        ShadowSettings.setCanDrawOverlays(false)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${app.packageName}")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Overlay" } })
        val controller = Robolectric.buildActivity(SearchSettingsActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.floatingKeyboardContainer).performClick()
        confirmLatestDialog()
        controller.pause().stop().destroy()

        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val reopened = generateSequence { shadowOf(app).nextStartedActivity }
            .count { it.component?.className == SearchSettingsActivity::class.java.name }
        assertEquals(0, reopened)
    }
}
