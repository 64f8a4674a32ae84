/*
 * Shows the user's custom words and reloads them after the edit screen returns. onCreate asks the
 * presenter to load words, and the presenter calls back into showWords. The add button and each
 * row tap both open EditWordActivity under request code 2312. A RESULT_OK for that code triggers
 * another load, so the list refreshes only when the editor reports success.
 */
package tiny.biscuit.assistant2.ui.word.customList

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_custom_word_list.*
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.ui.word.edit.EditWordActivity

class CustomWordListActivity : BaseMvpActivity<WordListView, CustomWordListPresenter>(), WordListView {

    override val layoutId = R.layout.activity_custom_word_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        presenter.loadWords()
        addWordFab.setOnClickListener {
            val intent = Intent(this, EditWordActivity::class.java)
            // The add button sends type 0 and no word; a row tap sends type 1 plus the word title.
            intent.putExtra("type", 0)
            startActivityForResult(intent, 2312)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, or an edit that returns without RESULT_OK, leave the shown list
        // unchanged.
        if (requestCode == 2312 && resultCode == Activity.RESULT_OK) {
            presenter.loadWords()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.custom_word_list)
    }

    override fun createPresenter(): CustomWordListPresenter {
        return CustomWordListPresenter(this)
    }

    override fun showWords(words: List<Notice>) {
        // Each call builds a fresh layout manager and adapter, so a reload replaces the whole list
        // rather than updating rows in place.
        wordList.layoutManager = LinearLayoutManager(this)
        val adapter = WordListAdapter(words)
        adapter.onItemClick = { word ->
            val intent = Intent(this, EditWordActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("word", word.title)
            startActivityForResult(intent, 2312)
        }
        wordList.adapter = adapter
    }

}
