/*
 * Screen for managing what the user has shared: on creation it asks the presenter to load the tag
 * list and custom-word info, then draws whatever the presenter sends back through the
 * ShareDataView callbacks. Upload and delete actions, for all custom words and for single tags,
 * first show a confirmation dialog and only call the presenter if the user confirms. After a
 * successful change the presenter calls setResultOk and reloads, so the screen redraws from fresh
 * data.
 */
package tiny.biscuit.assistant2.ui.shares.manager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.activity_share_data.*
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.ui.word.customList.CustomWordListActivity
import java.text.SimpleDateFormat
import java.util.Locale

class ShareDataActivity : BaseMvpActivity<ShareDataView, ShareDataPresenter>(), ShareDataView {

    override fun createPresenter(): ShareDataPresenter = ShareDataPresenter(this)

    /**
     * Formats upload times, given as epoch milliseconds, as year/month/day hour:minute in the
     * device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())

    override val layoutId: Int get() = R.layout.activity_share_data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()

        // Both loads are asynchronous; their results arrive later on the main thread through
        // showTags and showCount or showCountAndTime.
        presenter.loadAll()

        customWordsUpload.setOnClickListener {
            MaterialDialog(this).show {
                title(text = getString(R.string.upload_custom_words_title))
                // The upload runs only from the positive button; cancel or dismissal does nothing.
                positiveButton(R.string.upload) { presenter.uploadWords() }
                negativeButton(R.string.cancel)
            }
        }
        customWordsDelete.setOnClickListener {
            MaterialDialog(this).show {
                title(text = getString(R.string.delete_custom_words_title))
                positiveButton(R.string.delete) { presenter.deleteShares() }
                negativeButton(R.string.cancel)
            }
        }
        customWordsDetails.setOnClickListener { startActivity(Intent(this, CustomWordListActivity::class.java)) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen, and the call still falls through to super for
            // default handling.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showTags(tags: List<Tag>) {
        // A new layout manager and adapter are created on every call, so each reload after an
        // upload or delete replaces the whole list and re-attaches both listeners.
        tagList.layoutManager = LinearLayoutManager(this)
        tagList.adapter = ShareTagAdapter(tags).apply {
            uploadListener = { tag ->
                MaterialDialog(this@ShareDataActivity).show {
                    title(text = getString(R.string.upload_tag, tag.name))
                    positiveButton(R.string.upload) { presenter.uploadTag(tag) }
                    negativeButton(R.string.cancel)
                }
            }
            deleteListener = { tag ->
                MaterialDialog(this@ShareDataActivity).show {
                    title(text = getString(R.string.delete_title, tag.name))
                    // The tag's remark is passed as the cloud id, and !! throws
                    // NullPointerException if it is null.
                    positiveButton(R.string.delete) { presenter.deleteSharedTag(tag.remark!!) }
                    negativeButton(R.string.cancel)
                }
            }
        }

    }

    /**
     * Sets RESULT_OK with no data, so the launching screen gets it when this one finishes after
     * any successful upload or delete.
     */
    override fun setResultOk() {
        setResult(Activity.RESULT_OK)
    }


    /**
     * Used when a previous upload exists: it shows the upload time and makes all four controls
     * visible.
     */
    override fun showCountAndTime(count: Long, time: Long) {
        customWordsCount.text = count.toString()
        customWordShareTime.text = getString(R.string.last_upload_at, dateFormat.format(time))
        customWordShareTime.visibility = View.VISIBLE
        customWordsDetails.visibility = View.VISIBLE
        customWordsDelete.visibility = View.VISIBLE
        customWordsUpload.visibility = View.VISIBLE
    }

    /**
     * Used when nothing has been uploaded yet: the time and the delete button are hidden because
     * there is nothing on the server to remove.
     */
    override fun showCount(count: Long) {
        customWordsCount.text = count.toString()
        customWordShareTime.visibility = View.GONE
        customWordsDetails.visibility = View.VISIBLE
        customWordsDelete.visibility = View.GONE
        customWordsUpload.visibility = View.VISIBLE
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is set after setSupportActionBar so that the toolbar shows it.
        title = getString(R.string.my_share_data)
    }
}
