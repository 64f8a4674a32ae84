/*
 * Runs word searches for SearchView. The trimmed keyword is queried against three WordSearchApi
 * lookups on the io thread. The results are merged into key/detail pairs, sorted by key length and
 * shown on the main thread. selectWord records the word in history before the view opens it.
 */
package tiny.biscuit.assistant2.ui.search

import android.content.Context
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.util.WordJsonParser
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import timber.log.Timber

class SearchPresenter(context: Context) : BaseRealmPresenter<SearchView>(context) {
    @Inject
    lateinit var wordManager: DictionaryRepository
    @Inject
    lateinit var prefs: Preferences
    @Inject
    lateinit var adsManager: AdsManager
    @Inject
    lateinit var dictionaryManager: WordSearchApi

    init {
        ProjectApplication.appComponent.inject(this)
    }

    /**
     * Read from preferences on every access, with "zh_TW" when unset. It picks the language used
     * to parse each explanation.
     */
    private val languageSetting: String
        get() {
            return prefs.getString("language_settings", "zh_TW")
        }

    fun search(keyword: String) {
        val searchKeyword = keyword.trim()
        // An empty keyword clears the list at once, with no query.
        if (searchKeyword.isEmpty()) {
            view.showWords(ArrayList())
            return
        }
        Observable.just(searchKeyword).subscribeOn(Schedulers.io()).map {
            // The trimmed keyword is queried, so surrounding spaces reach no search.
            val wordList: MutableList<Pair<String, String>> = dictionaryManager.searchByStartWith(searchKeyword).map {
                it.first to WordJsonParser.parseExplainList(languageSetting, it.second)
            }.toMutableList()
            // Results of searchByChStartWith are appended keyed by chWord with empty details. Keys
            // that repeat earlier results are not removed here.
            wordList.addAll(dictionaryManager.searchByChStartWith(searchKeyword).map { it.chWord to "" })
            // Keys that are not listed yet go to the top
            for (word in dictionaryManager.searchCustomWords(searchKeyword)) {
                // A custom word is added only if no pair so far has the same key. Each one is
                // inserted at index 0.
                if (wordList.find { it.first == word.first } == null) {
                    wordList.add(0, word)
                }
            }
            // sortedBy is stable, so equal lengths keep insertion order. For example, apple, ape
            // and apex become ape, apex, apple.
            wordList.sortedBy { it.first.length }
        }
        .observeOn(AndroidSchedulers.mainThread()).subscribe(Action1<List<Pair<String, String>>> {
            view.showWords(it)
        }, PresenterErrorLogger)
    }

    private object PresenterErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) = logError(throwable)
        private fun logError(throwable: Throwable) = Timber.e(throwable)
    }

    /**
     * The word is added to history first, then the view is asked to open it.
     */
    fun selectWord(word: String) {
        wordManager.addToHistory(word)
        view.openWord(word)
    }
}
