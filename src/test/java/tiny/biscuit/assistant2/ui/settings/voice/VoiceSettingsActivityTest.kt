package tiny.biscuit.assistant2.ui.settings.voice

import android.content.Intent
import android.widget.Spinner
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.PreferencesImpl
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class VoiceSettingsActivityTest {

    @Test
    fun theSetupExtraOpensTheSetupPageAndTheVoiceChoiceIsStored() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, VoiceSettingsActivity::class.java).putExtra("position", "setup")
        val activity = Robolectric.buildActivity(VoiceSettingsActivity::class.java, intent).setup().get()
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)

        activity.findViewById<Spinner>(R.id.autoSpeakLanguageSpinner).setSelection(1)
        waitFor { PreferencesImpl(app).getString("auto_speak_language").takeIf { it.isNotEmpty() } }
        assertEquals("en_GB", PreferencesImpl(app).getString("auto_speak_language"))
    }
}
