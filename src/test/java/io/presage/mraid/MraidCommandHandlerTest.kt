package io.presage.mraid

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebView
import io.presage.common.network.models.Ad
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MraidCommandHandlerTest {

    private class RecordingCallbacks : MraidCallbacks {
        val calls = mutableListOf<String>()
        override fun onCommandFailed(command: String, message: String) { calls += "failed:$command" }
        override fun onClose() { calls += "close" }
        override fun sendCallback(callbackId: String, result: String) { calls += "callback:$callbackId:$result" }
    }

    private val callbacks = RecordingCallbacks()
    private lateinit var activity: Activity
    private lateinit var handler: MraidCommandHandler

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        handler = MraidCommandHandler(activity, callbacks)
    }

    // The handler reads the percent-encoded command JSON from offset 19, right after this prefix.
    private fun handle(encodedJson: String) =
        handler.handleUrl("http://ogymraid/?c=$encodedJson", WebView(activity), Ad("ad-1", "unit-1"))

    private fun command(json: String) = handle(URLEncoder.encode(json, "UTF-8"))

    @Test
    fun openStartsViewIntent() {
        assertTrue(command("""{"method":"open","args":{"url":"https://example.org/page"}}"""))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.org/page"), started.data)
    }

    @Test
    fun resolveIntentAnswersThroughCallbacks() {
        val intentUri = "https://example.org/app"
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example"; name = "org.example.Main" }
        }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(intentUri)), info)
        command("""{"method":"ogyResolveIntent","callbackId":"7","args":{"intentUri":"$intentUri"}}""")
        assertEquals(listOf("callback:7:{isResolved: true}"), callbacks.calls)
    }

    @Test
    fun closeWithoutArgsCloses() {
        command("""{"method":"close"}""")
        assertEquals(listOf("close"), callbacks.calls)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun malformedCommandFails() {
        assertTrue(handle("%7Bnot-json"))
        assertEquals(listOf("failed:"), callbacks.calls)
    }
}
