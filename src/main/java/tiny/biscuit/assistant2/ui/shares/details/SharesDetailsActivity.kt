/*
 * Shows one shared account's custom-word count and shared tags, and lets the user download, view
 * or remove the custom words and preview or import tags. onCreate sets up the toolbar, reads the
 * "uid" extra and hands it to the presenter. The presenter then calls back the SharesDetailsView
 * methods here to fill the screen. Buttons and dialogs send the user's choices back to the
 * presenter. setResultOk marks the result as RESULT_OK, so whatever started this screen can tell
 * that something changed.
 */
package tiny.biscuit.assistant2.ui.shares.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt

import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.database.Tag

class SharesDetailsActivity : BaseMvpActivity<SharesDetailsView, SharesDetailsPresenter>(), SharesDetailsView {

    override val layoutId = R.layout.activity_shares_details

    /**
     * Set only in onCreate and also passed on to CustomWordsDetailsActivity; being lateinit,
     * reading it before onCreate throws.
     */
    private lateinit var uid: String

    override fun createPresenter(): SharesDetailsPresenter {
        return SharesDetailsPresenter(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        // The !! throws if the intent carries no "uid". The value must be read before loadShare,
        // which stores it for later downloads and removals.
        uid = intent.getStringExtra("uid")!!
        presenter.loadShare(uid)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home is the up arrow enabled in setupToolbar; the event still goes on to super
            // afterward.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called once the count arrives, and again after each fresh load; each call re-binds all three
     * click listeners.
     */
    override fun showCustomWordsCount(count: Long) {

        findViewById<TextView>(R.id.customWordsCount).text = count.toString()

        findViewById<AppCompatButton>(R.id.downloadCustomWords).setOnClickListener {
            MaterialDialog(this).show {
                title(text = getString(R.string.download_custom_words_title))
                positiveButton(R.string.download) { presenter.downloadShare() }
                negativeButton(R.string.cancel)
            }
        }

        findViewById<AppCompatButton>(R.id.viewCustomWords).setOnClickListener {
            Intent(this, CustomWordsDetailsActivity::class.java).also {
                it.putExtra("uid", uid)
                startActivity(it)
            }
        }

        findViewById<ImageView>(R.id.customWordsDelete).setOnClickListener {
            MaterialDialog(this).show {
                title(R.string.remove_custom_words)
                positiveButton(R.string.delete) { presenter.removeCustomWords() }
                negativeButton(R.string.cancel)
            }
        }

        // The container and the hint are opposites: a count of 0 hides the container and shows the
        // hint, while a count of 5 does the reverse.
        findViewById<LinearLayout>(R.id.customWordsContainer).visibility =
                if (count > 0) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.noSharedCustomWordsHint).visibility=
                if (count > 0) View.GONE else View.VISIBLE

    }

    override fun showTags(tags: List<Tag>) {

        findViewById<TextView>(R.id.noSharedTagsHint).visibility =
                if (tags.isNotEmpty()) View.GONE else View.VISIBLE

        // A new adapter and layout manager replace the old ones on every call, so the list always
        // mirrors the latest tags passed in.
        findViewById<RecyclerView>(R.id.tagList).apply {
            layoutManager = LinearLayoutManager(this@SharesDetailsActivity)
            adapter = TagAdapter(tags).apply {
                onPrimaryClick = { presenter.previewTag(it) }
                // merge starts false and is changed only by the checkbox. The positive button
                // reads it when pressed, so an untouched checkbox imports without merging.
                onSecondaryClick = { tag ->
                    var merge = false
                    MaterialDialog(this@SharesDetailsActivity).show {
                        title(text = getString(R.string.import_confirm, tag.name))
                        checkBoxPrompt(R.string.merge_tag) {
                            merge = it
                        }
                        positiveButton(R.string.import_text) { presenter.importTag(tag, merge) }
                        negativeButton(R.string.cancel)
                    }
                }
            }
        }
    }

    override fun showDownloadSuccess() {
        Toast.makeText(
                this,
                R.string.download_success,
                Toast.LENGTH_LONG
        ).show()

    }

    override fun showImportSuccess() {
        Toast.makeText(
                this,
                R.string.import_success,
                Toast.LENGTH_LONG
        ).show()
    }

    override fun setResultOk() {
        setResult(Activity.RESULT_OK)
    }

    override fun showWordsDialog(name: String, words: List<String>) {
        MaterialDialog(this).show {
            title(text = name)
            message(text = words.joinToString(", "))
            positiveButton(R.string.ok)
        }
    }

    /**
     * The downloaded icon and the delete button always share one visibility, because there is
     * nothing to delete until a download is recorded.
     */
    override fun showDownloadState(downloaded: Boolean) {
        findViewById<ImageView>(R.id.customWordsDownloadIcon).visibility =
                if (downloaded) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.customWordsDelete).visibility =
                if (downloaded) View.VISIBLE else View.GONE
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The "display_name" extra is used only in the title; the "uid" extra drives the data.
        title = getString(R.string.shares_details, intent.getStringExtra("display_name"))
    }
}
