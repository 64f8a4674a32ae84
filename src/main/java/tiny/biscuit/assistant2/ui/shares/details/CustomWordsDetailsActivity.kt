/*
 * Lists the custom words shared by one user, whose uid arrives as an intent extra. onCreate sets
 * the layout and toolbar, then fetches the words on the io scheduler. It hands the list to
 * showWords on the main thread, which builds the RecyclerView adapter. Tapping a word opens a
 * dialog with its title and link.
 */
package tiny.biscuit.assistant2.ui.shares.details

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_custom_words_details.*
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.sharing.ApiRepository
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.ui.word.customList.WordListAdapter

class CustomWordsDetailsActivity : AppCompatActivity() {
    @Inject lateinit var sharesManager: ApiRepository

    /**
     * Injection happens at construction, so sharesManager is set before onCreate uses it.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_words_details)
        setupToolbar()
        // The caller must put the uid under the key "uid"; if it is missing, the !! throws and
        // onCreate fails.
        val uid = intent.getStringExtra("uid")!!
        sharesManager.fetchCustomWords(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<Notice>>() {
                    override fun onCompleted() {}

                    override fun onNext(wordList: List<Notice>) {
                        showWords(wordList)
                    }

                    override fun onError(throwable: Throwable) {}
                })
    }

    private fun showWords(list: List<Notice>) {
        // The layout manager and adapter are only attached here, once data arrives, so the list
        // shows nothing until the fetch emits.
        wordList.layoutManager = LinearLayoutManager(this)
        wordList.adapter = WordListAdapter(list).apply {
            onItemClick = { word ->
                MaterialDialog(this@CustomWordsDetailsActivity).show {
                    title(text = word.title)
                    message(text = word.link)
                    positiveButton(R.string.ok)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home (the up arrow enabled in setupToolbar) closes the screen; the call still falls
            // through to super.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.custom_word_list)
    }
}
