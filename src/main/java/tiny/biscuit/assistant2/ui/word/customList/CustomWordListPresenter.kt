/*
 * Supplies custom words to its view: init injects the repository and preferences, then loadWords
 * reads getCustomWords on the calling thread and hands the result straight to showWords.
 */
package tiny.biscuit.assistant2.ui.word.customList

import android.content.Context
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences

class CustomWordListPresenter(context: Context) :
        BaseRealmPresenter<WordListView>(context) {

    @Inject lateinit var wordManager: DictionaryRepository
    @Inject lateinit var prefs: Preferences

    init {
        // This must run before loadWords touches the lateinit fields.
        ProjectApplication.appComponent.inject(this)
    }

    fun loadWords() {
        val wordList = wordManager.getCustomWords()
        view.showWords(wordList)

    }
}
