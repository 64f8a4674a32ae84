/*
 * Lets the user check that text-to-speech is ready, install an engine or US/UK voice data, set the
 * speech rate, pick an engine and choose the auto-speak language. Dependencies are injected at
 * construction, and the language spinner is built as soon as the view exists, since it reads only
 * preferences. The other controls depend on the TtsController's engine list, so onResume builds
 * them at once if the controller is ready. Otherwise it registers a one-shot configure callback
 * and starts engine initialization. onPause clears that callback, and settings are stored under
 * the "tts_speed", "local_tts_only" and "auto_speak_language" keys.
 */
package tiny.biscuit.assistant2.ui.settings.voice

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import java.util.Locale

import javax.inject.Inject

import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.tts.TtsController

/**
 * Screen for setting up and testing the TTS settings.
 */
class TtsSettingsFragment : Fragment() {
    /**
     * Holds the "tts_speed", "local_tts_only" and "auto_speak_language" values this screen reads
     * and writes.
     */
    @Inject
    lateinit var prefs: Preferences

    @Inject
    lateinit var ttsManager: TtsController

    @Inject
    lateinit var eventTracker: EventTracker

    /**
     * Injection runs in the constructor, so all three lateinit fields are set before any lifecycle
     * callback reads them.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_voice_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs no engine data, so it is built here instead of waiting for the TTS controller like
        // the other controls.
        setupLanguageSpinner()
    }

    override fun onResume() {
        super.onResume()

        if (ttsManager.isReady()) {
            updateTtsInstallHint()
            updateInstallButtons()
            setupControls()
        } else {
            // TTS is not ready yet, so set up the screen once the engines have been initialized.
            ttsManager.configure {
                // Clear the callback so it only runs once.
                ttsManager.configure(null)

                updateTtsInstallHint()
                updateInstallButtons()

                setupControls()
            }
            ttsManager.initEngines()
        }
    }

    override fun onPause() {
        super.onPause()
        // The callback set in onResume must not reach a view that is gone; onResume sets it again.
        ttsManager.configure(null)
    }


    /**
     * Exactly one of the two containers is visible: settings appear only when at least one engine
     * exists and US/UK voices are available, and the install hint appears otherwise.
     */
    private fun updateTtsInstallHint() {
        if (ttsManager.engines.isNotEmpty() && ttsManager.isUsUkAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.ttsInstallHintContainer).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ttsSettingsContainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ttsInstallHintContainer).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ttsSettingsContainer).visibility = View.GONE
        }
    }

    private fun updateInstallButtons() {
        // Show buttons to install TTS if no engine is installed.
        requireView().findViewById<TextView>(R.id.engineInstallHint).visibility =
            if (ttsManager.engines.isEmpty()) View.VISIBLE else View.GONE

        // Copies the hint's visibility, so this must run after the hint is updated; the button
        // then shows and hides with its text.
        requireView().findViewById<AppCompatButton>(R.id.installGoogleTTS).visibility =
            requireView().findViewById<TextView>(R.id.engineInstallHint).visibility

        requireView().findViewById<AppCompatButton>(R.id.installGoogleTTS).setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.tts")
                )
            )
        }

        // Show voice download button unless an engine with the US/UK voices is installed.
        requireView().findViewById<TextView>(R.id.voiceDataInstallHint).visibility =
            if (ttsManager.engines.isNotEmpty() && ttsManager.isUsUkAvailable()) View.GONE else View.VISIBLE

        // Mirrors the voice-data hint just set above, under the same ordering rule as the engine
        // install button.
        requireView().findViewById<AppCompatButton>(R.id.installUsUkTTSData).visibility =
            requireView().findViewById<TextView>(R.id.voiceDataInstallHint).visibility

        requireView().findViewById<AppCompatButton>(R.id.installUsUkTTSData).setOnClickListener {
            Toast.makeText(
                context, R.string.tts_setup_content, Toast.LENGTH_SHORT
            ).show()
            // The intent names no package, so the system picks which installed engine handles the
            // voice-data install.
            val installIntent = Intent()
            installIntent.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
            startActivity(installIntent)
        }
    }

    private fun setupControls() {
        // Slider progress 0..100 maps linearly to rates 0.1..1.5. For example, the default 1.0
        // gives (0.9 / 1.4 * 100) = 64.28, truncated to 64, which maps back to 0.64 * 1.4 + 0.1 =
        // 0.996.
        val savedSpeechRate = prefs.getFloat("tts_speed", 1.0f)
        requireView().findViewById<SeekBar>(R.id.speedSeekBar).progress =
            ((savedSpeechRate - 0.1F) / 1.4F * 100).toInt()
        // The saved progress is set before this listener is attached, so restoring it does not
        // call setSpeechRate.
        requireView().findViewById<SeekBar>(R.id.speedSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Runs for every progress change whatever fromUser is, and passes the rate to
                    // the controller rather than writing it to prefs here.
                    ttsManager.setSpeechRate(((progress / 100F) * 1.4F) + 0.1F)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })

        setupEngineSpinner()

        requireView().findViewById<AppCompatButton>(R.id.testUsVoiceButton).setOnClickListener {
            ttsManager.speak(java.util.Locale.US, "Hello world")
        }

        requireView().findViewById<AppCompatButton>(R.id.testUkVoiceButton).setOnClickListener {
            ttsManager.speak(java.util.Locale.UK, "Hello world")
        }

        // The engine title and spinner are shown only when local-only TTS is on.
        val useLocalTtsOnly = prefs.getBoolean("local_tts_only", false)
        requireView().findViewById<TextView>(R.id.ttsEnginesTitle).visibility =
            if (useLocalTtsOnly) View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatSpinner>(R.id.ttsEnginesSpinner).visibility =
            if (!useLocalTtsOnly) View.GONE else View.VISIBLE

        requireView().findViewById<SwitchCompat>(R.id.localTTSSwitch).isChecked = useLocalTtsOnly
        // The listener is attached after isChecked is set, so restoring the switch state does not
        // write the preference back.
        requireView().findViewById<SwitchCompat>(R.id.localTTSSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                prefs.putBoolean("local_tts_only", isChecked)
                requireView().findViewById<TextView>(R.id.ttsEnginesTitle).visibility =
                    if (isChecked) View.VISIBLE else View.GONE
                requireView().findViewById<AppCompatSpinner>(R.id.ttsEnginesSpinner).visibility =
                    if (!isChecked) View.GONE else View.VISIBLE
            }
    }

    private fun setupEngineSpinner() {
        // With no attached context nothing is built, and the spinner keeps whatever adapter it
        // had.
        val context = context
        if (context != null) {
            // Set up the engine selection spinner.
            // Populate the spinner's list items, with each item representing a TTS engine.
            val engines = ttsManager.engines
            // Labels are shown to the user, but matching against the current engine uses each
            // engine's name.
            val engineNames = engines.map { it.label }
            val engineAdapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                engineNames
            )
            engineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val engineSpinner = requireView().findViewById<AppCompatSpinner>(R.id.ttsEnginesSpinner)
            engineSpinner.adapter = engineAdapter

            val currentEngine = ttsManager.engine
            // Stays -1 when the controller's current engine is not in the list, and the first
            // entry is selected instead.
            var selection = -1
            for ((index, engine) in engines.withIndex()) {
                if (engine.name == currentEngine) {
                    selection = index
                    break
                }
            }
            if (selection != -1) {
                engineSpinner.setSelection(selection, false)
            } else {
                engineSpinner.setSelection(0, false)
            }

            // Spinner positions index straight into engines, which holds because the adapter was
            // built from the same list in the same order.
            engineSpinner.onItemSelectedListener =
                EngineSelectedListener(engineAdapter, engines, this)
        }
    }

    private fun setupLanguageSpinner() {
        val context = context
        if (context != null) {
            // Set up the language selection spinner.
            // Populate the spinner's list items, with each item representing a language.
            val languageAdapter = ArrayAdapter(
                context, android.R.layout.simple_spinner_item, arrayOf(
                    context.getString(R.string.us_voice),
                    context.getString(R.string.uk_voice)
                )
            )
            languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val languageSpinner = requireView().findViewById<AppCompatSpinner>(R.id.autoSpeakLanguageSpinner)
            languageSpinner.adapter = languageAdapter

            // The default "en_US" equals Locale.US.toString(). Any other stored value, e.g.
            // "en_GB" or "fr_FR", selects position 1, the UK entry.
            val currentLocale = prefs.getString(
                "auto_speak_language",
                "en_US"
            )
            languageSpinner.setSelection(
                if (currentLocale != java.util.Locale.US.toString()) 1 else 0,
                false
            )

            languageSpinner.onItemSelectedListener = LanguageSelectedListener(languageAdapter, this)
        }
    }

    /**
     * Turns a spinner selection into an engine switch by taking the engine at the same index as
     * the chosen label.
     */
    class EngineSelectedListener(
        private val adapter: ArrayAdapter<*>,
        private val engines: List<TextToSpeech.EngineInfo>,
        private val fragment: TtsSettingsFragment,
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            val engineInfo = engines[pos]
            fragment.ttsManager.setEngine(engineInfo)
        }

        /**
         * Leaves the current engine unchanged.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }

    /**
     * Saves the auto-speak language as a locale string that setupLanguageSpinner later compares
     * with Locale.US.
     */
    class LanguageSelectedListener(
        private val adapter: ArrayAdapter<*>,
        private val fragment: TtsSettingsFragment
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            fragment.prefs.putString(
                "auto_speak_language", if (pos == 0) {
                    java.util.Locale.US.toString()
                } else {
                    java.util.Locale.UK.toString()
                }
            )
        }

        /**
         * Leaves the stored language unchanged.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }
}
