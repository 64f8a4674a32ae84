/*
 * Checks the recommended-apps reward flow. The app list arrives as a JSON string in the launch
 * intent. Tapping a row and then returning to the screen after that package is installed grants
 * the no-ad reward, shows a toast and drops the app from the list. A signed-in user is set up
 * first and signed out after each test.
 */
package tiny.biscuit.assistant2.ui.recommendedApps

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tiny.biscuit.assistant2.R

@RunWith(RobolectricTestRunner::class)
class RecommendedAppsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun openedAppIsRewardedOnceInstalledAndLeavesTheList() {
        FirebaseAuth.signInForTest("u1", "a@b.c")
        // Two apps are listed, so the test can check that only the installed one leaves the list.
        val apps = JSONArray()
                .put(JSONObject().put("name", "Notes").put("packageName", "com.example.notes").put("link", "https://example.com/notes"))
                .put(JSONObject().put("name", "Maps").put("packageName", "com.example.maps").put("link", "https://example.com/maps"))
        val intent = Intent(app, RecommendedAppsActivity::class.java).putExtra("recommended_apps_str", apps.toString())
        val controller = Robolectric.buildActivity(RecommendedAppsActivity::class.java, intent).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.appList)
        // Idling the main looper lets the adapter receive the parsed list before its count is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, list.adapter!!.itemCount)

        // The user opens the first app's link, installs it and comes back.
        list.getChildAt(0).performClick()
        // Opening the link alone does not grant the reward; the package has to be installed too.
        assertFalse(activity.adManager.isNoAdRewardActive())
        // The package is registered with Robolectric's package manager, so install checks by
        // package name now find it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes" }
        })
        // This cycle simulates leaving for the store and coming back. The reward is only expected
        // after this round trip.
        controller.pause().stop().restart().start().resume()

        assertTrue(activity.adManager.isNoAdRewardActive())
        assertEquals(app.getString(R.string.get_install_app_reward), ShadowToast.getTextOfLatestToast())
        assertEquals(1, list.adapter!!.itemCount)
        // The remaining single item is "Maps", so the reward removed the installed app and nothing
        // else.
        assertEquals("Maps", (list.adapter as RecommendedAppsAdapter).items.getJSONObject(0).getString("name"))
    }
}
