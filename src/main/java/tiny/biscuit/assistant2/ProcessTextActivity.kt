/*
 * Handles text chosen from the system text-selection menu. On API 23 and above it reads the
 * selected text and opens a floating card when overlays are allowed. Otherwise it looks the text
 * up and either opens the word's detail screen or shows a not-found toast, then finishes.
 */
package tiny.biscuit.assistant2

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import javax.inject.Inject
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.service.FloatingCardService
import tiny.biscuit.assistant2.ui.word.detail.SingleWordDetailActivity

class ProcessTextActivity : AppCompatActivity() {


    @Inject
    lateinit var wordManager: DictionaryRepository

    /** The found record's own word, which lookupWord sets. */
    private var foundWord = ""

    /**
     * Runs at construction, before onCreate, so wordManager is set by the time lookupWord uses it.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * `PROCESS_TEXT` intent was added in API 23
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString() ?: ""
            if (text.isNotBlank()) {
                // The overlay check comes first, so lookupWord, and with it the history entry,
                // only runs when the floating card can't be shown.
                when {
                    hasOverlayPermission() -> FloatingCardService.start(this, text)

                    lookupWord(text) -> Intent(this, SingleWordDetailActivity::class.java).run {
                        putExtra("word", foundWord)
                        startActivity(this)
                    }

                    else -> Toast.makeText(this, R.string.word_not_found, Toast.LENGTH_SHORT).show()
                }
            }
            // Finishes after every branch, including when the extra was missing and became an
            // empty, blank string above.
            finish()
        }
    }

    private fun hasOverlayPermission(): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Settings.canDrawOverlays(this)
            else true

    private fun lookupWord(text: String): Boolean {
        val wordDetailBean: WordRecord? = wordManager.getWordDetail(text)

        // A found word is passed to addToHistory before this returns true.
        wordDetailBean?.let { wordManager.addToHistory(it.word); foundWord = it.word }

        return wordDetailBean != null
    }
}
