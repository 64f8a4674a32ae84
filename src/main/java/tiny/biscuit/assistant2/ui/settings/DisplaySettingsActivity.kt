/*
 * Lets the user choose which word sections are displayed, in one of two modes picked from the
 * launching intent: word details or review card. onCreate injects dependencies, logs an open event
 * and inflates the layout, then resolves the mode, sets up the toolbar, loads all seven switches
 * from Preferences and wires a click handler on each row. A row tap flips its switch and writes
 * the new value under that mode's key, which carries a "card_" prefix in review-card mode.
 * currentType and titleText must be set before the toolbar, switch loading and click handlers read
 * them.
 */
package tiny.biscuit.assistant2.ui.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.analytics.EventTracker

class DisplaySettingsActivity : AppCompatActivity() {
    /**
     * Filled by the appComponent injection in onCreate; every read and write of a display setting
     * goes through this object.
     */
    @Inject
    lateinit var prefs: Preferences

    @Inject
    lateinit var trackingManager: EventTracker

    /**
     * Assigned only in resolveSettingsType and read by setupToolbar; being lateinit, reading it
     * before resolveSettingsType runs would throw.
     */
    private lateinit var titleText: String
    /**
     * Holds either "type_review_card" or "type_word_details"; loadSwitchStates and every row
     * handler compare against "type_word_details", so any other value is treated as card mode.
     */
    private lateinit var currentType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so prefs and trackingManager are ready before logEvent and the
        // setup calls below use them.
        ProjectApplication.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_word_display_settings_view")
        setContentView(R.layout.activity_display_settings)

        // The order matters: setContentView must precede the findViewById lookups, and
        // resolveSettingsType must precede setupToolbar (needs titleText) and loadSwitchStates
        // (needs currentType).
        resolveSettingsType()
        setupToolbar()
        loadSwitchStates()
        setupRowClickListeners()
    }

    private fun resolveSettingsType() {
        val intent = getIntent()
        // Only the exact extra value "type_review_card" selects card mode; an absent extra, null
        // or any other string, such as "type_word_details" or "x", falls through to word details.
        if (intent.hasExtra("settings_type")
            && intent.getStringExtra("settings_type") == "type_review_card"
        ) {
            this.titleText = getString(R.string.review_card_display_settings)
            this.currentType = "type_review_card"
        } else {
            this.titleText = getString(R.string.display_settings)
            this.currentType = "type_word_details"
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's Up arrow arrives as android.R.id.home; finishing here returns to the
        // caller with whatever result the row taps set, and the item is still passed to super.
        if (item?.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        // Set after setSupportActionBar so the installed action bar shows the mode-specific title.
        this.title = this.titleText
    }

    private fun loadSwitchStates() {
        // Word-detail keys all default to true, while card keys default to true only for the first
        // three rows; on a fresh install card mode therefore shows English explanation, tenses,
        // synonyms and sentences switched off.
        if (currentType == "type_word_details") {
            (findViewById<View?>(R.id.displaySharedCustomWordSwitch) as SwitchCompat).setChecked(prefs.getBoolean("display_shared_custom_words", true))
            (findViewById<View?>(R.id.displayCustomWordSwitch) as SwitchCompat).setChecked(prefs.getBoolean("display_custom_words", true))
            (findViewById<View?>(R.id.displayChExplainSwitch) as SwitchCompat).setChecked(prefs.getBoolean("display_ch_explain", true))
            (findViewById<View?>(R.id.displayEnExplainSwitch) as SwitchCompat).setChecked(prefs.getBoolean("display_en_explain", true))
            (findViewById<View?>(R.id.displayTensesSwitch) as SwitchCompat).setChecked(prefs.getBoolean("display_tenses", true))
            (findViewById<View?>(R.id.displaySynonymsSwitch) as SwitchCompat).setChecked(prefs.getBoolean("display_synonyms", true))
            (findViewById<View?>(R.id.displaySentenceSwitch) as SwitchCompat).setChecked(prefs.getBoolean("display_sentences", true))
        } else {
            // Card keys
            (findViewById<View?>(R.id.displaySharedCustomWordSwitch) as SwitchCompat).setChecked(prefs.getBoolean("card_display_shared_custom_words", true))
            (findViewById<View?>(R.id.displayCustomWordSwitch) as SwitchCompat).setChecked(prefs.getBoolean("card_display_custom_words", true))
            (findViewById<View?>(R.id.displayChExplainSwitch) as SwitchCompat).setChecked(prefs.getBoolean("card_display_ch_explain", true))
            (findViewById<View?>(R.id.displayEnExplainSwitch) as SwitchCompat).setChecked(prefs.getBoolean("card_display_en_explain", false))
            (findViewById<View?>(R.id.displayTensesSwitch) as SwitchCompat).setChecked(prefs.getBoolean("card_display_tenses", false))
            (findViewById<View?>(R.id.displaySynonymsSwitch) as SwitchCompat).setChecked(prefs.getBoolean("card_display_synonyms", false))
            (findViewById<View?>(R.id.displaySentenceSwitch) as SwitchCompat).setChecked(prefs.getBoolean("card_display_sentences", false))
        }
    }

    /**
     * Listeners sit on the row layouts, so tapping anywhere in a row toggles its setting; each
     * handler reads currentType at tap time to choose the key.
     */
    private fun setupRowClickListeners() {
        (findViewById<View?>(R.id.displaySharedCustomWordLayout) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val switchCompat = findViewById<View?>(R.id.displaySharedCustomWordSwitch) as SwitchCompat
                // The switch is flipped first and then read back, so the stored value always
                // matches what is shown: a switch that was on becomes off and false is written.
                switchCompat.setChecked(!(findViewById<View?>(R.id.displaySharedCustomWordSwitch) as SwitchCompat).isChecked())
                // The same switch writes one of two keys, so word-detail and card settings are
                // stored independently and changing one mode never alters the other.
                if (currentType == "type_word_details") {
                    prefs.putBoolean("display_shared_custom_words", (findViewById<View?>(R.id.displaySharedCustomWordSwitch) as SwitchCompat).isChecked())
                } else {
                    prefs.putBoolean("card_display_shared_custom_words", (findViewById<View?>(R.id.displaySharedCustomWordSwitch) as SwitchCompat).isChecked())
                }
                // RESULT_OK is set on every tap, even when a second tap
                // restores the original value, so it only tells the caller that some setting was
                // touched. If nothing is tapped, the result stays RESULT_CANCELED.
                setResult(RESULT_OK)
            }
        })
        (findViewById<View?>(R.id.displayCustomWordLayout) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Same flip, store and set-result steps as the shared custom word row, using
                // display_custom_words or card_display_custom_words.
                val switchCompat = findViewById<View?>(R.id.displayCustomWordSwitch) as SwitchCompat
                switchCompat.setChecked(!(findViewById<View?>(R.id.displayCustomWordSwitch) as SwitchCompat).isChecked())
                if (currentType == "type_word_details") {
                    prefs.putBoolean("display_custom_words", (findViewById<View?>(R.id.displayCustomWordSwitch) as SwitchCompat).isChecked())
                } else {
                    prefs.putBoolean("card_display_custom_words", (findViewById<View?>(R.id.displayCustomWordSwitch) as SwitchCompat).isChecked())
                }
                setResult(RESULT_OK)
            }
        })
        (findViewById<View?>(R.id.displayChExplainLayout) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Stores the Chinese explanation toggle; both of its keys default to true when
                // loaded, so the first tap on a fresh install writes false.
                val switchCompat = findViewById<View?>(R.id.displayChExplainSwitch) as SwitchCompat
                switchCompat.setChecked(!(findViewById<View?>(R.id.displayChExplainSwitch) as SwitchCompat).isChecked())
                if (currentType == "type_word_details") {
                    prefs.putBoolean("display_ch_explain", (findViewById<View?>(R.id.displayChExplainSwitch) as SwitchCompat).isChecked())
                } else {
                    prefs.putBoolean("card_display_ch_explain", (findViewById<View?>(R.id.displayChExplainSwitch) as SwitchCompat).isChecked())
                }
                setResult(RESULT_OK)
            }
        })
        (findViewById<View?>(R.id.displayEnExplainLayout) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The card key here defaults to false on load, so until this row is tapped in card
                // mode the key may be absent and the default decides the shown state.
                val switchCompat = findViewById<View?>(R.id.displayEnExplainSwitch) as SwitchCompat
                switchCompat.setChecked(!(findViewById<View?>(R.id.displayEnExplainSwitch) as SwitchCompat).isChecked())
                if (currentType == "type_word_details") {
                    prefs.putBoolean("display_en_explain", (findViewById<View?>(R.id.displayEnExplainSwitch) as SwitchCompat).isChecked())
                } else {
                    prefs.putBoolean("card_display_en_explain", (findViewById<View?>(R.id.displayEnExplainSwitch) as SwitchCompat).isChecked())
                }
                setResult(RESULT_OK)
            }
        })
        (findViewById<View?>(R.id.displayTensesLayout) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Tenses row; as with every row, the value written is the switch state after the
                // flip, not before.
                val switchCompat = findViewById<View?>(R.id.displayTensesSwitch) as SwitchCompat
                switchCompat.setChecked(!(findViewById<View?>(R.id.displayTensesSwitch) as SwitchCompat).isChecked())
                if (currentType == "type_word_details") {
                    prefs.putBoolean("display_tenses", (findViewById<View?>(R.id.displayTensesSwitch) as SwitchCompat).isChecked())
                } else {
                    prefs.putBoolean("card_display_tenses", (findViewById<View?>(R.id.displayTensesSwitch) as SwitchCompat).isChecked())
                }
                setResult(RESULT_OK)
            }
        })
        (findViewById<View?>(R.id.displaySynonymsLayout) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Synonyms row; repeated taps alternate true and false in storage and the result
                // stays RESULT_OK.
                val switchCompat = findViewById<View?>(R.id.displaySynonymsSwitch) as SwitchCompat
                switchCompat.setChecked(!(findViewById<View?>(R.id.displaySynonymsSwitch) as SwitchCompat).isChecked())
                if (currentType == "type_word_details") {
                    prefs.putBoolean("display_synonyms", (findViewById<View?>(R.id.displaySynonymsSwitch) as SwitchCompat).isChecked())
                } else {
                    prefs.putBoolean("card_display_synonyms", (findViewById<View?>(R.id.displaySynonymsSwitch) as SwitchCompat).isChecked())
                }
                setResult(RESULT_OK)
            }
        })
        (findViewById<View?>(R.id.displaySentenceLayout) as LinearLayout).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Last row, sentences; like the others, it persists immediately on tap, so leaving
                // the screen needs no save step.
                val switchCompat = findViewById<View?>(R.id.displaySentenceSwitch) as SwitchCompat
                switchCompat.setChecked(!(findViewById<View?>(R.id.displaySentenceSwitch) as SwitchCompat).isChecked())
                if (currentType == "type_word_details") {
                    prefs.putBoolean("display_sentences", (findViewById<View?>(R.id.displaySentenceSwitch) as SwitchCompat).isChecked())
                } else {
                    prefs.putBoolean("card_display_sentences", (findViewById<View?>(R.id.displaySentenceSwitch) as SwitchCompat).isChecked())
                }
                setResult(RESULT_OK)
            }
        })
    }
}
