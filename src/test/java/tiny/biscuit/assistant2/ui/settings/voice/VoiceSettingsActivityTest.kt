/*
 * Exercises VoiceSettingsActivity across its pages and lifecycle. A "setup" extra opens the second
 * pager page, and the language spinner's choice is stored. Engine start-up callbacks and web page
 * errors that arrive after the screen is destroyed must not throw. The last two tests pass as long
 * as no exception escapes, since they assert nothing after destruction.
 */
package tiny.biscuit.assistant2.ui.settings.voice

import android.content.Intent
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Spinner
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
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
        // The "setup" extra maps to page index 1.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)

        activity.findViewById<Spinner>(R.id.autoSpeakLanguageSpinner).setSelection(1)
        // The value is polled until it is non-empty because the spinner's selection listener runs
        // later.
        waitFor { PreferencesImpl(app).getString("auto_speak_language").takeIf { it.isNotEmpty() } }
        // Spinner position 1 corresponds to the en_GB voice.
        assertEquals("en_GB", PreferencesImpl(app).getString("auto_speak_language"))
    }

    @Test
    fun engineStartupFinishingAfterTheScreenIsLeftIsIgnored() {
        val controller = Robolectric.buildActivity(VoiceSettingsActivity::class.java).setup()
        // The single TtsSettingsFragment holds the TTS manager whose engines are poked below.
        val tts = controller.get().supportFragmentManager.fragments.filterIsInstance<TtsSettingsFragment>().single().ttsManager
        // The activity is destroyed before either engine reports that it is ready.
        controller.pause().stop().destroy()

        listOf("usTextToSpeech", "ukTextToSpeech").forEach {
            // The private fields usTextToSpeech and ukTextToSpeech are read by reflection. Their
            // init listeners are then fired with SUCCESS, as a late engine would.
            shadowOf(ReflectionHelpers.getField<TextToSpeech>(tts, it)).onInitListener.onInit(TextToSpeech.SUCCESS)
        }
    }

    @Test
    fun theSetupPageGivesWayOnlyWhenThePageItselfFailsAndNotOnceItsViewIsGone() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, VoiceSettingsActivity::class.java).putExtra("position", "setup")
        val controller = Robolectric.buildActivity(VoiceSettingsActivity::class.java, intent).setup()
        val webView = controller.get().findViewById<WebView>(R.id.webView)
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }
        // Builds a load error for a stylesheet request. The mainFrame argument decides whether it
        // counts as a page failure or a sub-resource failure.
        fun fail(mainFrame: Boolean) = shadowOf(webView).webViewClient.onReceivedError(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://static.example/tts/style.css")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, error)

        // A sub-resource failure leaves the page visible.
        fail(false)
        assertEquals(View.VISIBLE, webView.visibility)
        // A main-frame failure hides the WebView and shows the reload control.
        fail(true)
        assertEquals(View.GONE, webView.visibility)
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.reload).visibility)

        controller.pause().stop().destroy()
        // After destruction the view is gone, and a main-frame failure arriving now must not
        // throw.
        fail(true)
    }
}
