/*
 * Tests TtsController, which drives one US and one UK TextToSpeech engine, using Robolectric
 * shadows of those engines and reflection to reach the private engine fields. Before speaking,
 * each test calls initEngines, which also fires each engine's onInit with SUCCESS by hand. Online
 * speech is checked against a local HTTP server whose address is stored in prefs. ExoPlayer
 * playback threads are counted to see that a failed online playback releases its player.
 */
package tiny.biscuit.assistant2.model.tts

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

@RunWith(RobolectricTestRunner::class)
class TtsControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesImpl(app)
    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    private lateinit var tts: TtsController

    @Before
    fun setUp() {
        FirebaseApp.initializeApp(app)
        remoteConfig.setDefaultsAsync(R.xml.remote_configs)
        tts = TtsController(app, prefs, remoteConfig)
    }

    /**
     * These are getters, not stored values, because setEngine replaces both engines and each read
     * must return the current ones.
     */
    private val us get() = ReflectionHelpers.getField<TextToSpeech>(tts, "usTextToSpeech")
    private val uk get() = ReflectionHelpers.getField<TextToSpeech>(tts, "ukTextToSpeech")
    /**
     * TextToSpeech keeps the speech rate in its params bundle multiplied by 100, so a rate of 1.0
     * reads as 100 and 1.5 as 150.
     */
    private fun rate(engine: TextToSpeech) = ReflectionHelpers.getField<Bundle>(engine, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE)

    /**
     * Counts live threads carrying ExoPlayer's playback thread name, so a count that returns to
     * its earlier value shows the players were released.
     */
    private fun players() = Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" }

    private fun initEngines() {
        tts.initEngines()
        listOf(us, uk).forEach { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
    }

    @Test
    fun speaksLocallyInTheLocaleAtTheSavedRate() {
        // The counter shows the configure callback runs exactly once for one initialisation.
        var ready = 0
        tts.configure { ready++ }
        initEngines()
        assertTrue(tts.isReady())
        assertEquals(1, ready)
        assertEquals(listOf(Locale.US, Locale.UK), listOf(shadowOf(us).currentLanguage, shadowOf(uk).currentLanguage))
        assertEquals(listOf(100, 100), listOf(rate(us), rate(uk)))

        // speak returns 0 on success; the hyphen and exclamation mark are stripped while the
        // apostrophe is kept, and only the UK engine receives the text.
        assertEquals(0, tts.speak(Locale.UK, "Don't-stop!"))
        assertEquals("Don'tstop", shadowOf(uk).lastSpokenText)
        assertNull(shadowOf(us).lastSpokenText)
        tts.speak(Locale.US, "hi")
        assertEquals("hi", shadowOf(us).lastSpokenText)
    }

    @Test
    fun onlineSpeechOnlyWhenAllowedAndConnected() {
        val players = players()
        val requests = ArrayBlockingQueue<String>(4)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every request is answered with 404 and its URI is queued, so any online playback fails
        // and the test can see what was fetched.
        server.createContext("/") { it.sendResponseHeaders(404, -1); requests += it.requestURI.toString(); it.close() }
        server.start()
        try {
            prefs.putString("tts_base_url", "http://127.0.0.1:${server.address.port}")
            // Remote Config's in-memory values are overwritten to switch online speech on, and the
            // finally block restores the defaults.
            ReflectionHelpers.getField<MutableMap<String, String>>(remoteConfig, "values")["online_tts"] = "true"
            initEngines()
            // With local-only speech set, or with no active network, the local engine speaks and
            // the server must receive nothing.
            prefs.putBoolean("local_tts_only", true)
            tts.speak(Locale.US, "one")
            assertEquals("one", shadowOf(us).lastSpokenText)
            prefs.putBoolean("local_tts_only", false)
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            tts.speak(Locale.US, "two")
            assertEquals("two", shadowOf(us).lastSpokenText)
            assertNull(requests.poll())

            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            // Online speech is now allowed and the network is connected, so UK speech goes online:
            // speak still returns 0, but the local UK engine stays silent.
            assertEquals(0, tts.speak(Locale.UK, "three"))
            assertNull(shadowOf(uk).lastSpokenText)
            var request: String? = null
            // The request arrives asynchronously, so the loop alternates between draining the main
            // looper and waiting up to 100 ms for it, for at most 100 rounds.
            for (i in 1..100) {
                shadowOf(Looper.getMainLooper()).idle()
                request = requests.poll(100, TimeUnit.MILLISECONDS) ?: continue
                break
            }
            // The query carries the UK locale as en_GB, a speed of 1.0 and the spoken text.
            assertEquals("/translate_tts?ie=UTF-8&client=tw-ob&ttsspeed=1.0&tl=en_GB&q=three", request)
            // The failed playback releases its player, which ends the player's playback thread.
            for (i in 1..100) {
                // Advancing the main looper's clock and sleeping lets the 404 failure take effect
                // until the thread count returns to its starting value.
                if (players() == players) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                Thread.sleep(50)
            }
            assertEquals(players, players())
        } finally {
            server.stop(0)
            remoteConfig.setDefaultsAsync(R.xml.remote_configs)
        }
    }

    @Test
    fun speedAndEngineChangesApply() {
        var ready = 0
        tts.configure { ready++ }
        initEngines()
        tts.setSpeechRate(1.5f)
        assertEquals(listOf(150, 150), listOf(rate(us), rate(uk)))
        // A saved US voice is stored first, so the test can check that switching engines clears
        // it.
        prefs.putString("tts_us_voice", "{}")
        val old = listOf(us, uk)
        tts.setEngine(TextToSpeech.EngineInfo().apply { name = "com.example.tts" })
        // setEngine shuts down both old engines and reports not ready until the new ones
        // initialise.
        assertEquals(listOf(true, true), old.map { shadowOf(it).isShutdown })
        assertFalse(tts.isReady())
        assertEquals("com.example.tts", tts.engine)
        assertEquals("com.example.tts", ReflectionHelpers.getField<String>(us, "mRequestedEngine"))
        assertTrue(!prefs.contains("tts_us_voice"))
        listOf(us, uk).forEach { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
        // Once the new engines report success, the saved rate of 150 is applied again and the
        // configure callback fires a second time.
        assertEquals(listOf(150, 150), listOf(rate(us), rate(uk)))
        assertEquals(2, ready)
    }
}
