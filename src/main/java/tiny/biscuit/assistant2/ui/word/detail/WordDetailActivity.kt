/*
 * Pages through the details of the words selected by tag ids, opening at the word named in the
 * intent. onCreate injects dependencies, logs an event, and sets up the toolbar and search button.
 * It then calls loadWords, which queries the repository on an IO thread and delivers the result on
 * the main thread. There setupPager stores the list in wordList and builds the adapter. wordList
 * and pagerAdapter stay uninitialised until that first result arrives, and onResume shows a banner
 * ad whenever adsManager allows it.
 */
package tiny.biscuit.assistant2.ui.word.detail

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_word_detail.*
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.ui.search.SearchActivity

class WordDetailActivity : AppCompatActivity() {

    @Inject
    lateinit var wordManager: DictionaryRepository
    @Inject
    lateinit var trackingManager: EventTracker
    @Inject
    lateinit var adsManager: AdsManager
    @Inject
    lateinit var prefs: Preferences

    private lateinit var wordList: List<Topic>
    private lateinit var pagerAdapter: WordPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ProjectApplication.appComponent.inject(this)
        trackingManager.logEvent("open_word_details_view")

        setContentView(R.layout.activity_word_detail)
        setupToolbar()
        fab.setOnClickListener {
            trackingManager.logEvent("search_from_word_detail")
            val intent = Intent(this, SearchActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        loadWords()
    }

    override fun onResume() {
        super.onResume()
        if (adsManager.shouldShowAds()) {
            adsManager.showBannerInView(R.id.adView, this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setTitle("")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun loadWords() {
        val tagIds = intent.getLongArrayExtra("tags")
        val wordIndex = intent.getIntExtra("index", 0)
        // An explicit sort_by extra wins; otherwise the saved history sort order is used,
        // defaulting to sort_by_look_up_time.
        val sortBy = if (intent.hasExtra("sort_by")) {
            intent.getStringExtra("sort_by")!!
        } else {
            prefs.getString("history_word_sort_by", "sort_by_look_up_time")
        }
        wordManager.searchWordsByIds(tagIds, wordIndex, sortBy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<Topic>>() {
                    override fun onCompleted() {}
                    override fun onError(throwable: Throwable) {}
                    // Each emitted list replaces wordList and builds a new pager adapter.
                    override fun onNext(words: List<Topic>) {
                        wordList = words
                        setupPager()
                    }
                })
    }

    private fun setupPager() {
        val word = intent.getStringExtra("word")
        // Gives -1 when the word is absent; for example, with the list [a, b, c], word b gives 1
        // and word a gives 0.
        val index = wordList.indexOfFirst { it.name == word }
        // Runs when the target is not the first word, including when it is absent (-1); the first
        // word's view count is then decremented.
        if (index != 0) {
            // Guards first(), which throws on an empty list.
            if (wordList.isNotEmpty()) {
                wordManager.decrementViewCount(wordList.first().name)
            }
        }
        // With auto-play on and the target not first, the first word's name is saved under
        // skip_first_auto_speak_word.
        if (prefs.getBoolean("setting.auto_play_word") && index != 0) {
            if (wordList.isNotEmpty()) {
                prefs.putString("skip_first_auto_speak_word", wordList.first().name)
            }
        }

        pagerAdapter = WordPagerAdapter(supportFragmentManager)
        wordViewPager.adapter = pagerAdapter
        // ViewPager treats an index of -1 as the first page.
        wordViewPager.currentItem = index
    }

    inner class WordPagerAdapter(fragmentManager: FragmentManager)
        : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return wordList.size
        }

        /**
         * Each page builds its fragment from the word name at that position in wordList.
         */
        override fun getItem(position: Int): Fragment {
            val word = wordList[position].name
            return WordDetailFragment.newInstance(word)
        }
    }
}
