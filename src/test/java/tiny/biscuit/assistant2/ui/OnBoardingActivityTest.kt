/*
 * Checks the onboarding control for copy-to-show-card with and without the overlay permission.
 * With the permission, one click writes the "setting.floating.word.card" preference, reveals the
 * explanation switch and starts ClipBoardService. Without it, requests come from one live and one
 * destroyed onboarding screen before the grant, and the helper counts the onboarding restarts that
 * follow.
 */
package tiny.biscuit.assistant2.ui

import android.preference.PreferenceManager
import android.view.View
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
        // Makes the overlay settings intent resolvable, so each click can send the user off to
        // grant the permission.
        denyOverlayPermission()
        val open = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        open.findViewById<View>(R.id.copyToShowEnable).performClick()
        open.findViewById<View>(R.id.floatingKeyboardEnable).performClick()
        val left = Robolectric.buildActivity(OnBoardingActivity::class.java).setup()
        left.get().findViewById<View>(R.id.copyToShowEnable).performClick()
        left.pause().stop().destroy()

        // The open screen makes two requests and the destroyed screen one, yet the grant must lead
        // to exactly one restart.
        assertEquals(1, grantOverlayPermissionAndCountStarts(OnBoardingActivity::class.java))
    }
}
