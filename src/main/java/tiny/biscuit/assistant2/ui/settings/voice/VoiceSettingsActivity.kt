/*
 * Shows the voice settings as a two-page ViewPager, with TtsSettingsFragment on the first page for
 * testing the voice and VoiceSetupFragment on the second. An intent extra "position" equal to
 * "setup" opens the second page directly. Without that extra, or with any other value, the pager
 * starts on the first page. The toolbar's up button finishes the activity.
 */
package tiny.biscuit.assistant2.ui.settings.voice

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_voice_settings.*
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.analytics.EventTracker

class VoiceSettingsActivity : AppCompatActivity() {

    @Inject
    lateinit var trackingManager: EventTracker

    /**
     * Injection in the constructor fills trackingManager before onCreate logs the view.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    companion object {
        private const val EXTRA_POSITION = "position"
        private const val VALUE_SETUP_POSITION = "setup"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_voice_settings_view")
        setContentView(R.layout.activity_voice_settings)
        setSupportActionBar(toolbar)
        title = getString(R.string.voice_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupPager()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupPager() {
        // The adapter is set first because ViewPager ignores a change of current item while it has
        // no adapter.
        viewPager.adapter = VoicePagerAdapter(supportFragmentManager)
        // change to initial position when requested
        if (intent.hasExtra(EXTRA_POSITION) &&
            intent.getStringExtra(EXTRA_POSITION) == VALUE_SETUP_POSITION) viewPager.currentItem = 1

    }

    /**
     * getItem, getPageTitle and getCount must agree. With a count of 2, position 0 is the test
     * page, and position 1 falls to the else branches, which give the setup page and its title.
     */
    inner class VoicePagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm){
        override fun getItem(position: Int): Fragment {
            return when(position){
                0 -> TtsSettingsFragment()
                else -> VoiceSetupFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when(position){
                0 -> getString(R.string.test_voice)
                else -> getString(R.string.setup_voice)
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
