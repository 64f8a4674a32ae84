/*
 * Presenter for the tag screen. loadWord reads all tags, sorted, and the stored record for the
 * word from Realm, then takes detached copies of both. It marks the tags the word already carries
 * and sends both lists to the view. saveSelectedTags writes the selection back through
 * DictionaryRepository. It depends on loadWord having run first, because word is lateinit.
 */
package tiny.biscuit.assistant2.ui.tag.add

import android.content.Context
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.repository.DictionaryRepository

class AddTagFragment(context: Context) : BaseRealmPresenter<AddTagView>(context) {

    @Inject
    lateinit var wordManager: DictionaryRepository

    @Inject
    lateinit var tagManager: TagDao

    private lateinit var word: String
    private var currentWord: Topic? = null

    init {
        ProjectApplication.appComponent.inject(this)
    }

    fun loadWord(word: String) {
        this.word = word
        // Detached copies let the adapter change these Tag objects and lists outside a Realm
        // transaction.
        val allTags = realmForUI.copyFromRealm(tagManager.findAllSorted(realmForUI))
        val word = wordManager.findWord(realmForUI, word)
        currentWord = word
        if (word != null) {
            val historyWordTags = realmForUI.copyFromRealm(word.tags)
            val selectedTags = mutableListOf<Tag>()
            allTags.forEach { tag ->
                if (historyWordTags.find { it.name == tag.name } != null) {
                    selectedTags.add(tag)
                }
            }
            view.showTags(allTags, selectedTags)
        } else {
            view.showTags(allTags, mutableListOf())
        }
    }

    fun saveSelectedTags(selectedTags: List<Tag>) {
        // A null record means the word was never stored, so it is added to history before its tags
        // are set.
        if (currentWord == null) {
            wordManager.addToHistory(word)
        }
        wordManager.setWordTags(word, selectedTags)
        view.onSaveSuccess()
    }
}
