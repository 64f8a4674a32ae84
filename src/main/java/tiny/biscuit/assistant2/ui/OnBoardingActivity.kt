/*
 * Runs the first-launch introduction: a ViewPager shows one page on API 29 and above or two pages
 * on older systems, and updatePageControls keeps the indicator dots and the skip, next and done
 * controls in step with the selected page. Two buttons turn on the clipboard word card and the
 * floating keyboard, and both need overlay permission. When the permission is missing, the system
 * overlay settings screen opens and a Handler checks every 500 ms until the permission is granted,
 * then relaunches onboarding in a cleared task. Enabling a feature saves a boolean preference,
 * logs a tracking event and starts the matching service, and a switch then replaces the button.
 * The handler's pending callbacks are dropped in onDestroy.
 */
package tiny.biscuit.assistant2.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import javax.inject.Inject

import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.service.ClipBoardService
import tiny.biscuit.assistant2.service.floatingKeyboard.FloatingKeyboardService

class OnBoardingActivity : AppCompatActivity() {

    /**
     * Used by the enable buttons and their switch listeners to save each feature's on/off state.
     */
    @Inject
    lateinit var prefs: Preferences

    /**
     * Receives one status event per enable or toggle, with the new on/off value.
     */
    @Inject
    lateinit var trackingManager: EventTracker

    /**
     * Runs the overlay permission polling loop on the main thread; all its callbacks are removed
     * on destroy.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        ProjectApplication.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = OnBoardingPageAdapter()
        // Keeps the controls in sync with swipes as well as with the next button.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float,
                    positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                updatePageControls(position)
            }

        })
        // Jumps to index 1, the second page; the button is only visible on page 0 of the two-page
        // layout.
        findViewById<ImageView>(R.id.next).setOnClickListener { findViewById<ViewPager>(R.id.viewPager)
                .setCurrentItem(1, true) }
        // Done and skip both just close onboarding and save nothing.
        findViewById<TextView>(R.id.doneText).setOnClickListener{ finish() }
        findViewById<TextView>(R.id.skipText).setOnClickListener { finish() }
        findViewById<AppCompatButton>(R.id.copyToShowEnable).setOnClickListener {
            enableCopyShow()
        }
        findViewById<AppCompatButton>(R.id.floatingKeyboardEnable).setOnClickListener { enableFloatingKeyboard() }
        // Sets the controls for page 0 directly at start instead of waiting for a page change.
        updatePageControls(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running permission poll, so it no longer restarts onboarding or holds this
        // activity.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Back on the second page returns to the first; on page 0, and on the single-page layout, it
     * closes normally.
     */
    override fun onBackPressed() {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        if (viewPager.currentItem == 1) {
            findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, true)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Shows one of three control sets. On API 29 and above with position 0, all dots, skip and
     * next are hidden and only done shows. On older systems, position 0 shows page1Active,
     * page2Disable, skip and next; position 1 swaps the dots and hides next so that done takes its
     * place.
     */
    private fun updatePageControls(position: Int) {
        // API 29 and above has a count of 1, so only position 0 reaches this branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // android 10 and above
            if (position == 0) {
                findViewById<View>(R.id.page1Active).visibility = View.GONE
                findViewById<View>(R.id.page1Disable).visibility = View.GONE
                findViewById<View>(R.id.page2Active).visibility = View.GONE
                findViewById<View>(R.id.page2Disable).visibility = View.GONE
                findViewById<TextView>(R.id.skipText).visibility = View.GONE
                findViewById<TextView>(R.id.skipText).isEnabled = false
                findViewById<ImageView>(R.id.next).visibility = View.GONE
                findViewById<TextView>(R.id.doneText).visibility = View.VISIBLE
            }
        } else {
            if (position == 0) {
                findViewById<View>(R.id.page1Active).visibility = View.VISIBLE
                findViewById<View>(R.id.page1Disable).visibility = View.GONE
                findViewById<View>(R.id.page2Active).visibility = View.GONE
                findViewById<View>(R.id.page2Disable).visibility = View.VISIBLE
                findViewById<TextView>(R.id.skipText).visibility = View.VISIBLE
                findViewById<TextView>(R.id.skipText).isEnabled = true
                findViewById<ImageView>(R.id.next).visibility = View.VISIBLE
                findViewById<TextView>(R.id.doneText).visibility = View.GONE
            } else {
                findViewById<View>(R.id.page1Active).visibility = View.GONE
                findViewById<View>(R.id.page1Disable).visibility = View.VISIBLE
                findViewById<View>(R.id.page2Active).visibility = View.VISIBLE
                findViewById<View>(R.id.page2Disable).visibility = View.GONE
                // INVISIBLE keeps the skip text's space in the layout, and disabling it ignores
                // taps on the empty spot.
                findViewById<TextView>(R.id.skipText).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.skipText).isEnabled = false
                findViewById<ImageView>(R.id.next).visibility = View.GONE
                findViewById<TextView>(R.id.doneText).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Serves pages that already exist in the activity layout rather than inflating them. Because
     * instantiateItem returns the view itself, isViewFromObject can compare by identity.
     */
    inner class OnBoardingPageAdapter : PagerAdapter() {
        override fun getCount(): Int {
            // One page on API 29 and above, two on older versions, which matches the branches in
            // updatePageControls.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) 1 else 2
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Position 0 maps to page1 and position 1 maps to page2.
         */
        override fun instantiateItem(collection: View,
                position: Int): Any {
            // the pages are already part of the layout, only look them up
            val resId = when (position) {
                0 -> R.id.page1
                1 -> R.id.page2
                else -> 0
            }
            return findViewById<View>(resId)
        }

    }

    /**
     * Before API 23 the overlay permission is granted at install, so the check returns true there.
     */
    private fun checkOverlayPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(this)
        } else {
            true
        }
    }

    /**
     * Opens the system overlay settings for this package only, through a package: URI, and starts
     * polling so the grant is noticed while that screen is open. Below API 23 nothing happens.
     */
    private fun requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val myIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName"))
            // If no activity can handle the intent, neither the settings screen nor the polling
            // starts.
            if (myIntent.resolveActivity(packageManager) != null) {
                startActivityForResult(myIntent, REQUEST_CODE_OVERLAY_PERMISSION)
                pollUntilGranted { checkOverlayPermission() }
            }
        }
    }

    /**
     * Simply check [isGranted] function every half second, if granted,
     * start the [OnBoardingActivity]
     */
    private fun pollUntilGranted(isGranted: (() -> Boolean)) {
        // The first check runs as soon as it is posted, then every 500 ms. The loop ends when
        // isGranted returns true or onboarding is destroyed; a new request replaces an older loop.
        handler.removeCallbacksAndMessages(null)
        handler.post(object : Runnable {
            override fun run() {
                if (isGranted.invoke()) {
                    // permission granted, restart this activity in a new task
                    startActivity(Intent(this@OnBoardingActivity,
                        OnBoardingActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                } else {
                    handler.postDelayed(this, 500)
                }
            }
        })
    }

    /**
     * With permission, the code first sets the switch to checked, then saves the preference, logs
     * the event, swaps the button for the switch and starts ClipBoardService. The listener is
     * attached only afterwards, so the checked state set in code does not trigger it and cause a
     * second start, save and log. Without permission, the feature is not turned on on this path.
     */
    private fun enableCopyShow() {
        if (checkOverlayPermission()) {
            val switchCopyShowExplain = findViewById<SwitchCompat>(R.id.copyShowExplainSwitch)
            switchCopyShowExplain.isChecked = true
            trackingManager.logEventStatus("switch_copy_to_show_card_from_onboarding", true)
            prefs.putBoolean("setting.floating.word.card", true)
            switchCopyShowExplain.visibility = View.VISIBLE
            val buttonCopyShowExplain = findViewById<AppCompatButton>(R.id.copyToShowEnable)
            buttonCopyShowExplain.visibility = View.GONE
            startService(Intent(this, ClipBoardService::class.java))
            // Each later toggle starts or stops the service, saves the new value and logs it.
            findViewById<SwitchCompat>(R.id.copyShowExplainSwitch).setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                if (isChecked) {
                    ClipBoardService.start(this)
                } else {
                    ClipBoardService.stop(this)
                }
                prefs.putBoolean("setting.floating.word.card", isChecked)
                trackingManager.logEventStatus("switch_copy_to_show_card_from_onboarding", isChecked)
            }
        } else {
            // Opens the overlay settings and polls for the grant; the toast explains why the
            // permission is needed.
            requestOverlayPermission()
            Toast.makeText(this, R.string.overlay_permission_desc, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Follows the same steps as enableCopyShow, but for FloatingKeyboardService and the
     * setting.floating.keyboard key. The listener again comes after the checked state is set in
     * code.
     */
    private fun enableFloatingKeyboard() {
        if (checkOverlayPermission()) {
            val switchFloatingKeyboard = findViewById<SwitchCompat>(R.id.floatingKeyboardSwitch)
            switchFloatingKeyboard.isChecked = true
            trackingManager.logEventStatus("switch_quick_keyboard_from_onboarding", true)
            prefs.putBoolean("setting.floating.keyboard", true)
            switchFloatingKeyboard.visibility = View.VISIBLE
            val buttonFloatingKeyboard = findViewById<AppCompatButton>(R.id.floatingKeyboardEnable)
            buttonFloatingKeyboard.visibility = View.GONE
            FloatingKeyboardService.start(this)
            findViewById<SwitchCompat>(R.id.floatingKeyboardSwitch).setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                if (isChecked) {
                    FloatingKeyboardService.start(this)
                } else {
                    FloatingKeyboardService.stop(this)
                }
                prefs.putBoolean("setting.floating.keyboard", isChecked)
                trackingManager.logEventStatus("switch_quick_keyboard_from_onboarding", isChecked)
            }
        } else {
            requestOverlayPermission()
            Toast.makeText(this, R.string.overlay_permission_desc, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Request code sent with the overlay settings launch.
         */
        private const val REQUEST_CODE_OVERLAY_PERMISSION = 8832
    }

}
