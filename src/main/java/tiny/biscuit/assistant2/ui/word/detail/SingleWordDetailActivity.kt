/*
 * Shows one word's detail in a single-page pager and offers a shortcut back to search. onCreate
 * injects the repository before setupPager uses it. setupPager reads the required word extra and
 * attaches an adapter that builds a WordDetailFragment for that word. When skip_view_count is
 * true, it also calls decrementViewCount for the word.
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
import kotlinx.android.synthetic.main.activity_single_word_detail.*
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.ui.search.SearchActivity

class SingleWordDetailActivity : AppCompatActivity() {

    @Inject
    lateinit var wordManager: DictionaryRepository

    private lateinit var word: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setupPager, which uses the injected wordManager.
        ProjectApplication.appComponent.inject(this)

        setContentView(R.layout.activity_single_word_detail)
        setupToolbar()
        setupPager()
        fab.setOnClickListener {
            val intent = Intent(this, SearchActivity::class.java)
            // If a SearchActivity is already in the task, CLEAR_TOP returns to it and closes the
            // screens above it, this one included.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            startActivity(intent)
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

    private fun setupPager() {
        // Throws if the starting intent carries no word extra.
        word = intent.getStringExtra("word")!!
        viewPager.adapter = DetailPagerAdapter(supportFragmentManager)

        if (intent.getBooleanExtra("skip_view_count", false)) {
            wordManager.decrementViewCount(word)
        }
    }

    inner class DetailPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return WordDetailFragment.newInstance(word)
        }

        override fun getCount(): Int {
            // There is always exactly one page, and getItem ignores position.
            return 1
        }
    }

}
