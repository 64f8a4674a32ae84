/*
 * Speaks text in a US or a UK accent, using either two Android TextToSpeech engines or an online
 * audio stream played through ExoPlayer. initEngines builds both engines. Each init callback sets
 * its own ready flag, and the callback that finishes second fires onReady and applies the stored
 * speed, locale and saved voice. Engine choice, speed and per-accent voices live in Preferences,
 * and changing the engine clears the saved voices and restarts both engines. On each call, speak
 * picks the local engines or the online stream from a preference, connectivity and a remote config
 * flag.
 */
package tiny.biscuit.assistant2.model.tts

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.annotation.RequiresApi
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONObject
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.util.ConnectivityUtils

/**
 * Both engines must be built by initialize or initEngines before members that read them directly,
 * such as engines, speak or setSpeechRate, are called.
 */
class TtsController(private val context: Context, private val prefs: Preferences, private val remoteConfig: FirebaseRemoteConfig) {

    private lateinit var usTextToSpeech: TextToSpeech
    private lateinit var ukTextToSpeech: TextToSpeech

    fun isReady() = usReady && ukReady

    fun isUsReady() = usReady

    /**
     * Set true by the engine's init callback whatever status it reports, and reset to false by
     * shutdownEngines.
     */
    var usReady = false
    var onUsReady: (()->Unit)? = null
        private set
    var ukReady = false
    var onUkReady: (()->Unit)? = null
        private set
    /**
     * Invoked from whichever engine callback runs second, after that engine's own one-accent
     * callback.
     */
    var onReady: (()->Unit)? = null

    /**
     * Stores the callback as the US one, the same as setTtsCallback does. onUkReady can only be
     * set inside this class.
     */
    fun setOnReadyListener(callback: (()->Unit)?) { onUsReady = callback }

    fun setTtsCallback(callback: (()->Unit)?) { onUsReady = callback }

    fun configure(callback: (()->Unit)?) { onReady = callback }

    fun initialize() = initEngines()

    /**
     * When an engine name is saved, it is passed to both constructors so US and UK speak through
     * the same engine; otherwise the system default is used. All four listeners follow one
     * pattern: mark their own flag, call their own callback, then finish setup if the other engine
     * is already ready.
     */
    fun initEngines() {
        if (prefs.contains("tts_engine")) {
            val engine = prefs.getString("tts_engine")
            usTextToSpeech = TextToSpeech(context, object : TextToSpeech.OnInitListener {
                override fun onInit(status: Int) {
                    usReady = true
                    onUsReady?.invoke()
                    // Only the second engine to finish sees the other flag already set, so only
                    // that callback runs the shared setup.
                    if (ukReady) {
                        onReady?.invoke()
                        applyVoiceSettings()
                    }
                }
            }, engine)
            ukTextToSpeech = TextToSpeech(context, object : TextToSpeech.OnInitListener {
                override fun onInit(status: Int) {
                    ukReady = true
                    onUkReady?.invoke()
                    if (usReady) {
                        onReady?.invoke()
                        applyVoiceSettings()
                    }
                }
            }, engine)
        } else {
            usTextToSpeech = TextToSpeech(context, object : TextToSpeech.OnInitListener {
                override fun onInit(status: Int) {
                    usReady = true
                    onUsReady?.invoke()
                    if (ukReady) {
                        onReady?.invoke()
                        applyVoiceSettings()
                    }
                }
            })
            ukTextToSpeech = TextToSpeech(context, object : TextToSpeech.OnInitListener {
                override fun onInit(status: Int) {
                    ukReady = true
                    onUkReady?.invoke()
                    if (usReady) {
                        onReady?.invoke()
                        applyVoiceSettings()
                    }
                }
            })
        }
    }

    companion object

    /**
     * Speed defaults to 1.0 when none was ever saved. A saved voice is set after the locale, so it
     * is the last setting applied.
     */
    private fun applyVoiceSettings() {
        val speed = prefs.getFloat("tts_speed", 1.0f)
        if (::usTextToSpeech.isInitialized) {
            usTextToSpeech.language = Locale.US
            usTextToSpeech.setSpeechRate(speed)
        }
        if (::ukTextToSpeech.isInitialized) {
            ukTextToSpeech.language = Locale.UK
            ukTextToSpeech.setSpeechRate(speed)
        }
        // Voice objects exist only from API 21; below that, only the locale and rate are applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val usVoice = loadVoice(Locale.US)
            if (usVoice != null) usTextToSpeech.voice = usVoice
            val ukVoice = loadVoice(Locale.UK)
            if (ukVoice != null) ukTextToSpeech.voice = ukVoice
        }
    }

    /**
     * Rebuilds a Voice from the JSON string saved under the accent's key. It returns null when the
     * locale is neither US nor UK or no voice is saved, and the caller then keeps the engine's
     * default voice.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun loadVoice(locale: Locale): Voice? {
        // Get values from saved preferences
        val voiceValues = when {
            ((locale == Locale.US) && prefs.contains("tts_us_voice")) -> JSONObject(prefs.getString("tts_us_voice"))
            ((locale == Locale.UK) && prefs.contains("tts_uk_voice")) -> JSONObject(prefs.getString("tts_uk_voice"))
            else -> null
        }
        // Create and return voice from saved values
        return voiceValues?.let {
            Voice(
                it.getString("voice_key_name"), // voice name
                when (locale) {
                    Locale.US -> Locale.US
                    else -> Locale.UK
                },  // locale
                it.getInt("voice_key_quality"),                                  // quality
                it.getInt("voice_key_latency"),                                  // latency
                it.getBoolean("voice_key_connection"),                           // requires connection
                it.getJSONArray("voice_key_features").let { features ->          // features list
                    LinkedHashSet<String>().apply {
                        // Copies the JSON array into an insertion-ordered set, so its order is
                        // kept.
                        for (i in 0 until features.length()) add(features.getString(i))
                    }
                }
            )
        } // If null, saved values were not found so return null to create default voice
    }

    /**
     * Only engines that were built are shut down, so this can be called before initEngines.
     * Clearing the flags keeps isReady false until the new callbacks arrive.
     */
    fun shutdownEngines() {
        if (::usTextToSpeech.isInitialized) usTextToSpeech.shutdown()
        if (::ukTextToSpeech.isInitialized) ukTextToSpeech.shutdown()
        usReady = false
        ukReady = false
    }

    /**
     * initEngines replaces both engine objects, and onReady fires again once both new engines
     * report init.
     */
    fun restart() {
        shutdownEngines()
        initEngines()
    }

    val engines: List<TextToSpeech.EngineInfo>
        get() = usTextToSpeech.engines

    /**
     * True unless isLanguageAvailable returns -1 for US or for UK. Both locales are queried on the
     * US engine, which must already be built.
     */
    fun isUsUkAvailable(): Boolean {
        return !((usTextToSpeech.isLanguageAvailable(Locale.US) == -1) || (usTextToSpeech.isLanguageAvailable(Locale.UK) == -1))
    }

    /**
     * Persists the rate so applyVoiceSettings and the online URL use it later, and applies it to
     * both live engines now.
     */
    fun setSpeechRate(speed: Float) {
        prefs.putFloat("tts_speed", speed)
        usTextToSpeech.setSpeechRate(speed)
        ukTextToSpeech.setSpeechRate(speed)
    }

    fun setEngine(engine: TextToSpeech.EngineInfo) {
        // Compares against the engine getter, which falls back to the default engine name. An
        // equal name does nothing. A new name removes both saved voices, so loadVoice returns null
        // and the new engine's defaults are used after the restart.
        if (this.engine != engine.name) {
            prefs.putString("tts_engine", engine.name)
            prefs.remove("tts_us_voice")
            prefs.remove("tts_uk_voice")
            restart()
        }
    }

    fun speak(locale: Locale, text: String): Int {
        // Removes every character other than letters, digits, space and , ' " . ( ). For example,
        // "Hi! you?" becomes "Hi you".
        val str = text.replace("[^A-Za-z0-9,'\".() ]".toRegex(), "")
        return when {
            // The local engines are used if the user asked for local only, the device is offline,
            // or the remote flag online_tts is false. The online stream plays only when all three
            // allow it.
            prefs.getBoolean("local_tts_only", false) || !ConnectivityUtils.isConnected(context) || !remoteConfig.getBoolean("online_tts") -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The utterance id is this controller's hash code as text. QUEUE_FLUSH drops
                    // anything still queued on that engine.
                    val utId = hashCode().toString()
                    val params = Bundle()
                    params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "")
                    if (locale == Locale.US) usTextToSpeech.speak(
                        str, TextToSpeech.QUEUE_FLUSH, params,
                        utId
                    ) else ukTextToSpeech.speak(
                        str, TextToSpeech.QUEUE_FLUSH, params,
                        utId
                    )
                } else {
                    // Below API 21, the HashMap overload of speak is used instead.
                    if (locale == Locale.US) usTextToSpeech.speak(
                        str, TextToSpeech.QUEUE_FLUSH,
                        hashMapOf("utteranceId" to "MessageId")
                    ) else ukTextToSpeech.speak(
                        str, TextToSpeech.QUEUE_FLUSH,
                        hashMapOf("utteranceId" to "MessageId")
                    )
                }
            }
            else -> {
                val player = SimpleExoPlayer.Builder(context).build()
                player.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        // Each online utterance builds its own player, and that player is released
                        // once playback ends or an error stops it, which leaves it idle.
                        if (state == Player.STATE_ENDED || state == Player.STATE_IDLE) player.release()
                    }
                })
                // The text is URL-encoded and the saved speed goes in as ttsspeed. tl takes
                // Locale.toString(), so Locale.US gives en_US.
                val encodedText = URLEncoder.encode(str, "utf-8")
                val speed = prefs.getFloat("tts_speed", 1.0f)
                // Create a data source factory.
                val dataSourceFactory = DefaultDataSourceFactory(context, "exo")
// Create a progressive media source pointing to a stream uri.
                val mediaSource: MediaSource = ProgressiveMediaSource.Factory(
                    dataSourceFactory, DefaultExtractorsFactory()
                )
                    .createMediaSource(
                        Uri.parse("${prefs.getString("tts_base_url", "https://translate.google.com")}/translate_tts?ie=UTF-8&client=tw-ob&ttsspeed=$speed&tl=$locale&q=$encodedText")
                    )
// Set the media source to be played.
                player.setMediaSource(mediaSource)
// Prepare the player.
                player.prepare()
// Start the playback.
                player.play()
                // The online path returns 0 at once while the player streams. The local path
                // returns the engine's speak result.
                0
            }
        }
    }

    /**
     * Returns the saved engine name first, or else the US engine's default, with an empty string
     * when that default is null. The US engine needs to be built only when no name is saved.
     */
    val engine: String
        get() = if (prefs.contains("tts_engine")) prefs.getString("tts_engine")
        else if (usTextToSpeech.defaultEngine == null) ""
        else usTextToSpeech.defaultEngine
}
