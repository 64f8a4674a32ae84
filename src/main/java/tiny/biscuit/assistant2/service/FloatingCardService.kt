/*
 * Shows a dictionary word as a card in a system overlay window, driven by start intents that carry
 * the word to look up. onStartCommand reads the word and case flag, showWord looks up the record
 * and updates history and view count, and showCard builds or reuses a FloatingWordDetailView,
 * fills it, and adds it to the window manager when overlays are allowed. Every dismissal path on
 * the card goes through stopTts, which removes the view and shuts the speech engines down. Speech
 * runs at once, or waits for the engine through a one-shot callback. The sorted tags loaded in
 * onCreate are shared by every card shown later.
 */
package tiny.biscuit.assistant2.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import io.realm.Realm
import io.realm.RealmResults
import java.util.Locale
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.tts.TtsController
import tiny.biscuit.assistant2.ui.widget.FloatingWordDetailView
import tiny.biscuit.assistant2.ui.word.detail.SingleWordDetailActivity
import tiny.biscuit.assistant2.util.SystemUtils

class FloatingCardService : Service() {

    @Inject
    lateinit var wordManager: DictionaryRepository

    @Inject
    lateinit var prefs: Preferences

    @Inject
    lateinit var ttsManager: TtsController

    @Inject
    lateinit var tagManager: TagDao

    /**
     * Loaded once in onCreate from the default Realm. Each showCard and each tag addition copies
     * it to a list, so it must be set before any start command is handled, which Android's call
     * order guarantees.
     */
    private lateinit var tags: RealmResults<Tag>

    // Full-screen overlay window with a dimmed background
    private val cardLayoutParams: ViewGroup.LayoutParams by lazy {
        val params = WindowManager.LayoutParams()
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows, while older
        // releases use TYPE_PHONE.
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // FLAG_NOT_TOUCH_MODAL sends touches that fall outside this window to the windows behind
        // it. FLAG_DIM_BEHIND uses the dimAmount set below.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.format = PixelFormat.RGBA_8888
        params.gravity = Gravity.TOP
        params.dimAmount = 0.5f
        params
    }

    private val windowManager: WindowManager by lazy {
        getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Nulled only when removeCard detaches an attached view. A view that was never added, because
     * overlay permission was missing, stays here and is reused by the next showCard.
     */
    private var cardView: FloatingWordDetailView? = null

    override fun onCreate() {
        super.onCreate()
        // Injection must run before tagManager is used on the following lines.
        ProjectApplication.appComponent.inject(this)
        val realm = Realm.getDefaultInstance()
        tags = tagManager.findAllSorted(realm)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // A null intent, or one without a "word" extra, shows nothing. case_sensitive is
            // treated as false when it is absent.
            it.getStringExtra("word")?.let { word ->
                val withMatchCase = when {
                    it.hasExtra("case_sensitive") -> it.getBooleanExtra("case_sensitive", false)
                    else -> false
                }
                showWord(word, withMatchCase)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Returns US only when the stored value equals Locale.US.toString(), which is "en_US" and also
     * the default. Any other value, for example "en_GB", gives UK.
     */
    private fun readLocale(): Locale {
        return if (prefs.getString("auto_speak_language", 
                "en_US") == Locale.US.toString()) {
            Locale.US
        } else {
            Locale.UK
        }
    }

    private fun showWord(word: String, withMatchCase: Boolean) {
        // A case-sensitive lookup goes through searchWord with true, and any other lookup goes
        // through getWordDetail. A null result shows nothing and records no history.
        val query = if (withMatchCase) {
            wordManager.searchWord(word, true)
        } else {
            wordManager.getWordDetail(word)
        }
        query?.also { it ->
            wordManager.addToHistory(it.word)
            showCard(it)
            wordManager.incrementViewCount(it.word)
            if (prefs.getBoolean("setting.auto_play_word")) {
                // Speaks it.word, the spelling stored in the found record, rather than the
                // requested text. The 300 ms delay is posted on the card view.
                cardView?.postDelayed({
                    speak(readLocale(), it.word)
                }, 300L)
            }
        }
    }

    private fun showCard(record: WordRecord) {
        // If the current card is attached, this nulls cardView, so the card is rebuilt with fresh
        // listeners instead of reused.
        removeCard()
        if (null == cardView) {
            val view = FloatingWordDetailView(this)
            // A Service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK. The card is then dismissed through stopTts.
            view.onWordClicked = {
                val intent = Intent(this@FloatingCardService,
                        SingleWordDetailActivity::class.java)
                with(intent) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("word", it)
                    putExtra("skip_view_count", true)
                    startActivity(this)
                }
                stopTts()
            }
            view.onCloseClickListener = {
                stopTts()
            }
            view.onContainerClickListener = {
                stopTts()
            }
            view.onBackClickListener = {
                stopTts()
            }
            view.onSpeakClickListener = { language: Locale, word: String ->
                speak(language, word)
            }
            view.onAutoPlayCheckChanged = {
                prefs.putBoolean("setting.auto_play_word", it)
            }
            // After tagging, the view is redrawn from tags, the sorted results loaded in onCreate.
            view.onAddTagListener = { word, tag ->
                wordManager.addTagsToWords(listOf(word.name), listOf(tag))
                view.showTags(tags.toList(), word)
            }
            cardView = view
        }

        val realm = Realm.getDefaultInstance()
        // findWord reads from the default Realm. Its result goes to the view together with the
        // dictionary record and the current tag list.
        val word = wordManager.findWord(realm, record.word)
        cardView?.showWord(prefs, record, tags.toList(), word)

        // Without overlay permission the view is filled but never added, and only a toast is
        // shown. The parent check stops the same view from being added twice.
        if (SystemUtils.canDrawOverlays(this)) {
            if (cardView?.parent == null) {
                windowManager.addView(cardView, cardLayoutParams)
            }
        } else {
            Toast.makeText(this, R.string.overlay_permission_desc, Toast.LENGTH_SHORT).show()
        }

        // The engines are started each time a card is shown, and stopTts shuts them down when the
        // card is dismissed.
        ttsManager.initEngines()
    }

    private fun stopTts() {
        // Removes the card first, then releases the engines. Word, close, container and back
        // clicks all end here.
        removeCard()
        ttsManager.shutdownEngines()
    }

    /**
     * Does nothing when there is no card or it was never attached. removeViewImmediate detaches
     * synchronously, so the parent is null before any new view is added.
     */
    private fun removeCard() {
        cardView?.also {
            if (null != it.parent) {
                windowManager.removeViewImmediate(it)
                cardView = null
            }
        }
    }

    private fun speak(locale: Locale, word: String) {
        if (ttsManager.isReady()) {
            stopOnTtsError(ttsManager.speak(locale, word))
        } else {
            // Speak once the engine has finished initializing
            ttsManager.configure { 
                // Clearing the callback before speaking makes it one-shot, so a later engine
                // initialization does not speak this word again.
                ttsManager.configure(null)
                stopOnTtsError(ttsManager.speak(locale, word))
            }
            ttsManager.initEngines()
        }
    }

    private fun stopOnTtsError(status: Int) {
        // Only TextToSpeech.ERROR triggers a restart. Every other status is ignored.
        if (status == TextToSpeech.ERROR) {
            ttsManager.restart()
        }
    }

    companion object {
        fun start(context: Context, word: String, withMatchCase: Boolean = false) {
            val intent = Intent(context, FloatingCardService::class.java)
            // case_sensitive is always written here, so the false-when-absent default in
            // onStartCommand matters only for intents built elsewhere.
            intent.putExtra("word", word)
            intent.putExtra("case_sensitive", withMatchCase)
            context.startService(intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, FloatingCardService::class.java))
        }
    }
}
