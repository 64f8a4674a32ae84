/*
 * Screen for searching dictionary words. Text changes in the keyword field are debounced and sent
 * to SearchPresenter. The presenter pushes results back through showWords into a WordAdapter.
 * Picking a word by tap or by the keyboard search key goes through presenter.selectWord, which
 * calls back openWord to start WordDetailActivity. The textChangeEvents stream drops its first
 * event, which is emitted on subscription, so no search runs at start. Results are observed on the
 * main thread because debounce delivers on another scheduler.
 */
package tiny.biscuit.assistant2.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent
import kotlinx.android.synthetic.main.activity_search.*
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import timber.log.Timber
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.ui.word.detail.WordDetailActivity
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SearchActivity : BaseMvpActivity<SearchView, SearchPresenter>(), SearchView {
    @Inject
    lateinit var adsManager: AdsManager
    @Inject
    lateinit var trackingManager: EventTracker

    override val layoutId: Int
        get() = R.layout.activity_search

    /**
     * Injection runs at construction, so adsManager and trackingManager are set before onCreate
     * uses them.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    override fun createPresenter() = SearchPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_search_word_view")
        setupToolbar()
        setupWordList()

        // Search again whenever the keyword changes
        RxTextView.textChangeEvents(keyword)
                .skip(1)
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<TextViewTextChangeEvent> { event ->
                    val keyword = event.text().toString()
                    // The raw, untrimmed text is passed. The presenter trims it before it tests for
                    // empty and queries.
                    presenter.search(keyword)
                    // The hint and clear button follow the raw text. Text made only of spaces
                    // hides the hint and shows clear, while the presenter returns an empty list
                    // for it.
                    searchHintContainer.visibility = if (keyword.isEmpty())
                        View.VISIBLE else View.GONE
                    clear.visibility = if (keyword.isEmpty())
                        View.GONE else View.VISIBLE
                }, ActivityErrorLogger)

        // Clearing emits a change event, which after the debounce sends an empty search, empties
        // the list and shows the hint again.
        clear.setOnClickListener { keyword.setText("") }
        keyword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The cast holds because setupWordList installs a WordAdapter before this listener
                // can fire.
                val wordAdapter = wordList.adapter as WordAdapter
                val words = wordAdapter.words
                // The search key opens a word only when the first result equals the typed text
                // trimmed as the search was, with case kept. Otherwise nothing opens.
                if (words.size > 0 && words[0].first == keyword.text.toString().trim()) {
                    presenter.selectWord(words[0].first)
                }
            }
            // Returning true consumes every editor action, not only the search action.
            true
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar_search_word_view)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.title = ""
    }

    private fun setupWordList() {
        wordList.layoutManager = LinearLayoutManager(this)
        val wordAdapter = WordAdapter()
        wordAdapter.onWordClick = {
            presenter.selectWord(it)
        }
        wordList.adapter = wordAdapter
    }

    /**
     * The adapter's list is replaced in place, so the words list read by the search-key handler
     * stays the same object.
     */
    override fun showWords(words: List<Pair<String, String>>) {
        (wordList.adapter as WordAdapter).updateWords(words)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home closes the screen, and the item is still passed on to super.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun openWord(word: String) {
        // Selecting all the text means that typing after returning from the detail screen replaces
        // the old keyword.
        keyword.selectAll()
        val intent = Intent(this, WordDetailActivity::class.java).apply {
            // The detail screen receives the chosen word, index 0 and the sort key
            // sort_by_look_up_time.
            putExtra("word", word)
            putExtra("index", 0)
            putExtra("sort_by", "sort_by_look_up_time")
        }
        startActivity(intent)
    }

    /**
     * Error handler for the keyword subscription; each throwable is handed to Timber.e.
     */
    private object ActivityErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) = logError(throwable)
        private fun logError(throwable: Throwable) = Timber.e(throwable)
    }
}
