/*
 * Checks that each row of WordDetailSettingsActivity shows its stored boolean on open and that a
 * tap flips both the switch and the stored value.
 */
package tiny.biscuit.assistant2.ui.settings

import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class WordDetailSettingsActivityTest {

    @Test
    fun tappingARowFlipsItsSwitchAndStoresTheNewState() {
        val prefs = PreferencesImpl(RuntimeEnvironment.getApplication())
        // display_synonyms is stored as false beforehand, while display_tenses is left unwritten.
        prefs.putBoolean("display_synonyms", false)
        val activity = Robolectric.buildActivity(WordDetailSettingsActivity::class.java).setup().get()

        // Stored values show on open; a key never written shows as on.
        assertFalse(activity.findViewById<SwitchCompat>(R.id.displaySynonymsSwitch).isChecked)
        assertTrue(activity.findViewById<SwitchCompat>(R.id.displayTensesSwitch).isChecked)

        // Each row is tapped once, so display_tenses goes from its default of on to off, and
        // display_synonyms goes from off to on.
        activity.findViewById<android.view.View>(R.id.displayTensesContainer).performClick()
        activity.findViewById<android.view.View>(R.id.displaySynonymsContainer).performClick()

        assertFalse(activity.findViewById<SwitchCompat>(R.id.displayTensesSwitch).isChecked)
        // The default passed here is true, so the check passes only if false was actually stored.
        assertFalse(prefs.getBoolean("display_tenses", true))
        assertTrue(prefs.getBoolean("display_synonyms", false))
    }
}
