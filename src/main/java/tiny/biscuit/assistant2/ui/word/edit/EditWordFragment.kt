/*
 * Presents the add or edit word screen, reading the mode from the launching intent and storing,
 * updating or deleting custom words through DictionaryRepository. loadIntent must run first, since
 * it sets the mode that saveWord later relies on. In edit mode it looks up the stored record and
 * fills the view with the note and an HTML explanation built by WordJsonParser.
 */
package tiny.biscuit.assistant2.ui.word.edit

import android.content.Context
import android.content.Intent
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.util.WordJsonParser

class EditWordFragment(context: Context) :
    BaseRealmPresenter<EditWordView>(context) {

    /**
     * Holds MODE_ADD or MODE_EDIT as set by loadIntent. Any other value makes both saveWord and
     * loadIntent do nothing.
     */
    private var mode: Int = 0

    @Inject
    lateinit var wordManager: DictionaryRepository

    @Inject
    lateinit var sharedPreferences: Preferences

    init {
        ProjectApplication.appComponent.inject(this)
    }

    /**
     * In add mode an existing custom word is refused, while in edit mode the note is updated if
     * the word exists and saved as new if it does not.
     */
    fun saveWord(word: String, detail: String) {
        when (mode) {
            MODE_ADD -> {
                if (!wordManager.isCustomWord(word)) {
                    wordManager.saveWordTranslation(word, detail)
                    view.showAddSuccess()
                } else
                    view.showAlreadyAdded()
            }
            MODE_EDIT -> {
                if (wordManager.isCustomWord(word)) {
                    wordManager.updateWordNote(word, detail)
                } else {
                    wordManager.saveWordTranslation(word, detail)
                }
                view.finishWithResult()
            }
        }
    }

    fun loadIntent(intent: Intent) {
        // If the intent has no "type" extra, the screen opens in add mode.
        mode = intent.getIntExtra("type", MODE_ADD)
        when (mode) {
            MODE_ADD -> {
                view.setDetailVisible(false)
            }
            MODE_EDIT -> {
                // Edit mode requires a "word" extra, and the !! throws if it is missing.
                val wordStr = intent.getStringExtra("word")!!
                var word: WordRecord?
                word = wordManager.searchWord(wordStr)
                view.apply {
                    setWord(wordStr)
                    word?.also {
                        // Falls back to Locale("zh", "TW"), whose string form is "zh_TW", when no
                        // language has been stored.
                        val curLang = sharedPreferences.getString(
                            "language_settings",
                            java.util.Locale("zh", "TW").toString()
                        )

                        setDetail(it.details)
                        // If isCh is set, the explanation is built from the English sentences.
                        // Otherwise it is built from the Chinese explanation for the chosen
                        // language.
                        setExplain(
                            if (it.isCh)
                                WordJsonParser.buildSentencesHtml(it.enExplain)
                            else
                                WordJsonParser.buildExplainHtml(curLang, it.chExplain, it.word)
                        )
                        // With both explanations blank, the dictionary section is hidden instead
                        // of showing an empty block.
                        if (it.chExplain.isBlank() && it.enExplain.isBlank())
                            setDetailVisible(false)
                    }
                    // The word field is locked in edit mode, and this also happens when searchWord
                    // returned null and only the word text was filled.
                    setWordEnabled(false)
                }
            }
        }
    }

    fun deleteWord(word: String) {
        wordManager.deleteCustomWord(word)
        view.finishWithResult()
    }

    companion object {
        private const val MODE_ADD = 0
        private const val MODE_EDIT = 1
    }

}
