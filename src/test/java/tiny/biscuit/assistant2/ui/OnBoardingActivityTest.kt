package tiny.biscuit.assistant2.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.service.ClipBoardService

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun copyToShowCardIsTurnedOnWithTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.copyToShowEnable).performClick()

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("setting.floating.word.card", false))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.copyShowExplainSwitch).visibility)
        assertEquals(ClipBoardService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun aGrantRestartsOnlyAnOpenOnboardingAndOnlyOnce() {
        ShadowSettings.setCanDrawOverlays(false)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${app.packageName}")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Overlay" } })
        val open = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        open.findViewById<View>(R.id.copyToShowEnable).performClick()
        open.findViewById<View>(R.id.floatingKeyboardEnable).performClick()
        val left = Robolectric.buildActivity(OnBoardingActivity::class.java).setup()
        left.get().findViewById<View>(R.id.copyToShowEnable).performClick()
        left.pause().stop().destroy()

        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val restarts = generateSequence { shadowOf(app).nextStartedActivity }
            .count { it.component?.className == OnBoardingActivity::class.java.name }
        assertEquals(1, restarts)
    }
}
