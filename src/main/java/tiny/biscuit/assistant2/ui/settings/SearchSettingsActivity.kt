/*
 * Settings screen that loads its switches, checkboxes and spinners from the injected Preferences
 * and writes each user change back, logging most changes through EventTracker. The floating
 * keyboard and copy-word switches also start or stop their own services and the shared screen
 * service. Both need the overlay permission, which is asked for through a dialog that then polls
 * and restarts this screen once it is granted. Flash card settings schedule or cancel the reminder
 * alarm with the stored period. A preference listener keeps the two floating switches in step with
 * writes made outside this screen.
 */
package tiny.biscuit.assistant2.ui.settings

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import io.realm.Realm
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_search_settings.*
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.alarm.FlashCardReminderReceiver
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.service.ClipBoardService
import tiny.biscuit.assistant2.service.ScreenOnOffService
import tiny.biscuit.assistant2.service.floatingKeyboard.FloatingKeyboardService
import tiny.biscuit.assistant2.ui.widget.FlashCardPeriodDialog
import tiny.biscuit.assistant2.util.SystemUtils
import java.util.Locale

class SearchSettingsActivity : AppCompatActivity() , SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Main-thread handler used only by the permission polling in restartWhenReady; its pending
     * callbacks are cleared in onDestroy.
     */
    private val handler = Handler()

    @Inject
    lateinit var tagManager: TagDao
    @Inject
    lateinit var prefs: Preferences
    @Inject
    lateinit var trackingManager: EventTracker
    /**
     * Receiver used here to schedule and cancel the flash card alarm.
     */
    private val flashCardReminder = FlashCardReminderReceiver()

    init {
        // Injection runs in the constructor, so tagManager, prefs and trackingManager are already
        // set when onCreate and the click handlers use them.
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_search_settings_view")
        setContentView(R.layout.activity_search_settings)

        setupToolbar()
        setupSwitches()
        setupLanguageSpinner()
        setupFlashTagSpinner()
        setupFloatingSizeSpinner()

        // Listening starts only after every view has been set up, since the callback writes
        // straight to the two floating switches.
        prefs.registerListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        prefs.unregisterListener(this)
        // Drops any pending permission poll so it cannot restart this screen after it has been
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        when(key) {
            "setting.floating.keyboard", "setting.floating.word.card" -> {
                // The parameter named prefs shadows the injected field, so the qualified field is
                // read; only the checked states are refreshed here, not floatingSizeContainer or
                // the word detail section.
                floatingKeyboardSwitch.isChecked = this@SearchSettingsActivity.prefs.getBoolean("setting.floating.keyboard", false)
                copyWordSwitch.isChecked = this@SearchSettingsActivity.prefs.getBoolean("setting.floating.word.card", false)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow closes this screen.
        if (item?.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = getString(R.string.search_settings)
        }
    }

    private fun setupSwitches() {
        // Copying a word to show a card is not offered above Android 9
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Written before the switches are set up, so startScreenService and stopScreenService,
            // which read this key, see it as off on these versions.
            prefs.putBoolean("setting.floating.word.card", false)
        }

        setupFloatingKeyboardSwitch()
        setupCopyWordSwitch()

        // Runs after both floating switches are initialised, because it decides visibility from
        // their checked states.
        updateWordDetailVisibility()
        setupInAppSelectSwitch()
        setupFlashCardSettings()
    }

    private fun setupLanguageSpinner() {
        ArrayAdapter.createFromResource(this, R.array.language_array,
                android.R.layout.simple_spinner_item).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            languageSpinner.adapter = adapter
        }

        val language = prefs.getString("language_settings", "zh_TW")
        // Only an exact match with Locale.SIMPLIFIED_CHINESE's string form selects position 1; any
        // other stored value, including the "zh_TW" default, selects 0. Passing false skips the
        // selection animation.
        languageSpinner.setSelection(if (language == Locale.SIMPLIFIED_CHINESE.toString()) 1 else 0, false)

        languageSpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {

            }

            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions 0 and 1 write the same two codes used to pick the initial selection;
                // any other position writes nothing.
                when (position) {
                    0 -> {
                        prefs.putString("language_settings", "zh_TW")
                        trackingManager.logEventContent("change_dictionary_language","zh_TW")
                    }
                    1 -> {
                        prefs.putString("language_settings", "zh_CN")
                        trackingManager.logEventContent("change_dictionary_language", "zh_CN")
                    }
                }
            }
        }
    }

    private fun setupFlashTagSpinner() {
        // Emits once so the Realm query runs on the io scheduler and the result is delivered on
        // the main thread.
        Observable.just(null)
                .map {
                    val realm = Realm.getDefaultInstance()
                    // copyFromRealm returns detached objects, so the tag list stays usable after
                    // the Realm is closed and when read on the main thread.
                    realm.copyFromRealm(tagManager.findAllSorted(realm)).also { realm.close() }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { tags ->
                    val tagNames = tags.map { it.name }.toMutableList()
                    val title = getString(R.string.none)
                    // The "none" entry sits at position 0, so each tag's spinner position is its
                    // list index plus one.
                    tagNames.add(0, title)

                    val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, tagNames)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    flashTagSpinner.adapter = adapter

                    val selectedTagId = prefs.getLong("flash_card_tag_id", -1)
                    // Example: a stored id matching tags[2] selects position 3; an id that matches
                    // no tag gives indexOfFirst -1, so the selection falls back to 0, the "none"
                    // entry.
                    val index = if (selectedTagId != -1L) {
                        val selectedIndex = tags.indexOfFirst {
                            it.id == selectedTagId
                        }
                        selectedIndex + 1
                    }
                    else 0

                    flashTagSpinner.setSelection(index, false)
                    flashTagSpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {

                        }

                        override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // Choosing "none" removes the key so later reads get the -1 default;
                            // other positions undo the one-entry shift.
                            if (position == 0) prefs.remove("flash_card_tag_id")
                            else prefs.putLong("flash_card_tag_id", tags[position - 1].id)
                        }
                    }
                }
    }

    private fun setupFloatingSizeSpinner() {
        ArrayAdapter.createFromResource(this, R.array.floating_size_array,
                android.R.layout.simple_spinner_item).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            floatingSizeSpinner.adapter = adapter
        }
        // Position i of floating_size_array stands for sizeArray[i]; with nothing stored, the
        // first size, 32, is used.
        val sizeArray = arrayOf(32, 44, 56)
        val size = prefs.getInt("floating_size", sizeArray[0])
        // Example: a stored 44 selects position 1.
        floatingSizeSpinner.setSelection(sizeArray.indexOf(size), false)
        floatingSizeSpinner.onItemSelectedListener = FloatingSizeListener(sizeArray, this)
    }

    private fun showOverlayPermissionDialog() {
        MaterialDialog(this).show {
            title(R.string.overlay_permission_title)
            message(R.string.overlay_permission_desc)
            positiveButton(R.string.enable) {
                // The overlay settings screen is only opened on API 23 and later; on older
                // versions the positive button only closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this@SearchSettingsActivity.packageName))
                    // Launches only when some activity resolves the intent; polling starts right
                    // after, and once canDrawOverlays turns true this screen is restarted from
                    // scratch.
                    if (intent.resolveActivity(this@SearchSettingsActivity.packageManager) != null) {
                        this@SearchSettingsActivity.startActivityForResult(intent, PERMISSION_REQUEST_ID)
                        restartWhenReady({ SystemUtils.canDrawOverlays(this@SearchSettingsActivity) })
                    }
                }
            }
            negativeButton(R.string.cancel)
        }
    }

    private fun setupFloatingKeyboardSwitch() {
        val floatingKeyboardAvailable = prefs.getBoolean("setting.floating.keyboard", false)

        floatingKeyboardSwitch.isChecked = floatingKeyboardAvailable
        floatingSizeContainer.visibility = if (!floatingKeyboardAvailable) View.GONE else View.VISIBLE
        floatingKeyboardContainer.setOnClickListener {
            // Without the overlay permission a click leaves the switch and the preference
            // untouched and shows the permission dialog instead.
            if (SystemUtils.canDrawOverlays(this@SearchSettingsActivity)) {
                floatingKeyboardSwitch.isChecked = !floatingKeyboardSwitch.isChecked
                floatingSizeContainer.visibility = if (floatingKeyboardSwitch.isChecked) View.VISIBLE else View.GONE
                // The preference must be written before startScreenService or stopScreenService,
                // since both decide from stored values: turning this off while the copy-word card
                // is still on leaves the screen service running.
                prefs.putBoolean("setting.floating.keyboard", floatingKeyboardSwitch.isChecked)
                if (floatingKeyboardSwitch.isChecked) {
                    startScreenService()
                    FloatingKeyboardService.start(this@SearchSettingsActivity)
                } else {
                    stopScreenService()
                    FloatingKeyboardService.stop(this@SearchSettingsActivity)
                }

                updateWordDetailVisibility()
                trackingManager.logEventStatus("switch_quick_keyboard", floatingKeyboardSwitch.isChecked)
            } else {
                showOverlayPermissionDialog()
            }
        }
    }

    private fun setupCopyWordSwitch() {
        // After Android 9 the row is hidden and no click handler is attached, matching the key
        // forced off in setupSwitches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            copyWordContainer.visibility = View.GONE
        } else {
            copyWordContainer.visibility = View.VISIBLE
            val copyWordAvailable = prefs.getBoolean("setting.floating.word.card", false)
            copyWordSwitch.isChecked = copyWordAvailable
            copyWordContainer.setOnClickListener {
                if (SystemUtils.canDrawOverlays(this@SearchSettingsActivity)) {
                    copyWordSwitch.isChecked = !copyWordSwitch.isChecked
                    // Same order as the keyboard switch: store first so the screen service check
                    // sees the new value.
                    prefs.putBoolean("setting.floating.word.card", copyWordSwitch.isChecked)
                    if (copyWordSwitch.isChecked) {
                        startScreenService()
                        ClipBoardService.start(this@SearchSettingsActivity)
                    } else {
                        stopScreenService()
                        ClipBoardService.stop(this@SearchSettingsActivity)
                    }

                    updateWordDetailVisibility()
                    trackingManager.logEventStatus("switch_copy_to_show_card", copyWordSwitch.isChecked)
                } else {
                    showOverlayPermissionDialog()
                }
            }
        }
    }

    private fun startScreenService() {
        // Starts the screen service only if at least one of the two floating features is stored as
        // on.
        if (!(prefs.getBoolean("setting.floating.word.card", false) ||
                        prefs.getBoolean("setting.floating.keyboard", false))) return

        ScreenOnOffService.start(this)
    }

    private fun stopScreenService() {
        // Stops the screen service only when both floating features are stored as off, so one
        // feature turning off never stops it while the other still needs it.
        if (!(prefs.getBoolean("setting.floating.word.card", false) ||
                        prefs.getBoolean("setting.floating.keyboard", false))) {
            ScreenOnOffService.stop(this)
        }
    }

    private fun updateWordDetailVisibility() {
        // Reads the switches, not the preferences, so callers must update the switch state first.
        val showWordDetails = floatingKeyboardSwitch.isChecked ||
                copyWordSwitch.isChecked

        wordDetailSettingsContainer.visibility = if (showWordDetails) View.VISIBLE else View.GONE
        // When the section is hidden, the checkboxes are neither refreshed nor given listeners.
        if (!showWordDetails) return

        // Defaults: Chinese, pronunciations, auto speak and sentences start on; English, synonyms
        // and tenses start off.
        val showChinese = prefs.getBoolean("setting.floating.explanation.ch", true)
        val showEnglish = prefs.getBoolean("setting.floating.explanation.en", false)
        val showPronounces = prefs.getBoolean("setting.floating.explanation.pronounces", true)
        val autoSpeak = prefs.getBoolean("setting.floating.explanation.auto.speak", true)
        val showSentences = prefs.getBoolean("setting.floating.explanation.sentences", true)
        val showSynonyms = prefs.getBoolean("setting.floating.explanation.synonyms", false)
        val showTenses = prefs.getBoolean("setting.floating.explanation.tenses", false)

        showChCheckBox.isChecked = showChinese
        showEnCheckBox.isChecked = showEnglish
        showPronounceCheckBox.isChecked = showPronounces
        showAutoSpeakCheckBox.isChecked = autoSpeak
        showSentencesCheckBox.isChecked = showSentences
        showSynonymsCheckBox.isChecked = showSynonyms
        showTensesCheckBox.isChecked = showTenses

        // Listeners are reattached on every call, replacing earlier ones with identical behaviour;
        // each row toggles its checkbox and stores the new value, and only the Chinese and English
        // rows are logged.
        showChContainer.setOnClickListener {
            showChCheckBox.isChecked = !showChCheckBox.isChecked
            prefs.putBoolean("setting.floating.explanation.ch", showChCheckBox.isChecked)
            trackingManager.logEventStatus("check_floating_card_show_ch", showChCheckBox.isChecked)
        }
        showEnContainer.setOnClickListener {
            showEnCheckBox.isChecked = !showEnCheckBox.isChecked
            prefs.putBoolean("setting.floating.explanation.en", showEnCheckBox.isChecked)
            trackingManager.logEventStatus("check_floating_card_show_en", showEnCheckBox.isChecked)
        }
        showPronounceContainer.setOnClickListener {
            showPronounceCheckBox.isChecked = !showPronounceCheckBox.isChecked
            prefs.putBoolean("setting.floating.explanation.pronounces", showPronounceCheckBox.isChecked)
        }
        showAutoSpeakContainer.setOnClickListener {
            showAutoSpeakCheckBox.isChecked = !showAutoSpeakCheckBox.isChecked
            prefs.putBoolean("setting.floating.explanation.auto.speak", showAutoSpeakCheckBox.isChecked)
        }
        showSentencesContainer.setOnClickListener {
            showSentencesCheckBox.isChecked = !showSentencesCheckBox.isChecked
            prefs.putBoolean("setting.floating.explanation.sentences", showSentencesCheckBox.isChecked)
        }
        showSynonymsContainer.setOnClickListener {
            showSynonymsCheckBox.isChecked = !showSynonymsCheckBox.isChecked
            prefs.putBoolean("setting.floating.explanation.synonyms", showSynonymsCheckBox.isChecked)
        }
        showTensesContainer.setOnClickListener {
            showTensesCheckBox.isChecked = !showTensesCheckBox.isChecked
            prefs.putBoolean("setting.floating.explanation.tenses", showTensesCheckBox.isChecked)
        }
    }


    private fun setupInAppSelectSwitch() {
        // Treated as on when the key has never been set.
        val inAppSelectAvailable = prefs.getBoolean("in_app_select_word_to_show_detail", true)
        inAppSelectDetailSwitch.isChecked = inAppSelectAvailable
        inAppSelectContainer.setOnClickListener {
            inAppSelectDetailSwitch.isChecked = !inAppSelectDetailSwitch.isChecked
            prefs.putBoolean("in_app_select_word_to_show_detail", inAppSelectDetailSwitch.isChecked)
            trackingManager.logEventStatus("in_app_show_word_detail", inAppSelectDetailSwitch.isChecked)
        }
    }

    private fun setupFlashCardSettings() {
        // The period label is filled whether or not flash cards are on.
        updateFlashCardPeriodText()
        val flashCardAvailable = prefs.getBoolean("setting.flash.card", false)
        val flashCardDetailVisibility = prefs.getBoolean("setting.flash.card.explanation", false)
        flashCardSwitch.isChecked = flashCardAvailable
        flashCardDetailCheckBox.isChecked = flashCardDetailVisibility
        flashCardDetailsContainer.visibility = if (!flashCardAvailable) View.GONE else View.VISIBLE
        flashCardContainer.setOnClickListener {
            flashCardSwitch.isChecked = !flashCardSwitch.isChecked
            flashCardDetailsContainer.visibility = if (flashCardSwitch.isChecked) View.VISIBLE else View.GONE
            prefs.putBoolean("setting.flash.card", flashCardSwitch.isChecked)
            if (flashCardSwitch.isChecked) {
                // The period is stored in seconds, default 30 * 60 = 1800, and passed unchanged to
                // scheduleAlarm.
                flashCardReminder.scheduleAlarm(this, prefs.getInt("setting.flash.card.period", 30 * 60))
            } else {
                flashCardReminder.cancelAlarm(this)
            }
            trackingManager.logEventStatus("switch_flash_card", flashCardSwitch.isChecked)
        }
        flashCardDetailContainer.setOnClickListener {
            flashCardDetailCheckBox.isChecked = !flashCardDetailCheckBox.isChecked
            prefs.putBoolean("setting.flash.card.explanation", flashCardDetailCheckBox.isChecked)
        }
        flashCardPeriod.setOnClickListener {
            val dialog = FlashCardPeriodDialog.newInstance()
            // After the dialog is done the label is refreshed, and the alarm is rescheduled with
            // the new period only if flash cards are on; otherwise nothing is scheduled.
            dialog.onDoneListener = {
                updateFlashCardPeriodText()

                if (flashCardSwitch.isChecked) {
                    flashCardReminder.scheduleAlarm(this, prefs.getInt("setting.flash.card.period", 30 * 60))
                }
            }
            supportFragmentManager.beginTransaction()
                    .add(dialog, FlashCardPeriodDialog::class.java.name)
                    .commitAllowingStateLoss()
        }
    }

    private fun updateFlashCardPeriodText() {
        val periodInSecond = prefs.getInt("setting.flash.card.period", 30 * 60)
        // Shows whole minutes by integer division: 1800 s shows 30, and 90 s would show 1.
        flashCardPeriod.text = String.format(getString(R.string.settings_flash_card_period), periodInSecond / 60)
    }

    // Polls until the condition holds, then restarts this screen in a fresh task
    private fun restartWhenReady(condition: () -> Boolean) {
        handler.post(object : Runnable {
            override fun run() {
                if (condition()) {
                    this@SearchSettingsActivity.startActivity(Intent(this@SearchSettingsActivity, SearchSettingsActivity::class.java).apply {
                        // With NEW_TASK, CLEAR_TASK clears the current task, so this instance is
                        // replaced by a fresh one rather than stacked under it.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                } else {
                    // Reposts this same Runnable every 500 ms until the condition holds; once it
                    // does, nothing more is posted.
                    handler.postDelayed(this, 500)
                }
            }
        })
    }

    companion object {
        /**
         * Request code passed to startActivityForResult when opening the overlay settings screen.
         */
        const val PERMISSION_REQUEST_ID = 9932
    }
}
