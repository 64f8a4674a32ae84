/*
 * Lets the user add a new word with a note, or edit or delete an existing one, through a toolbar
 * screen that hands all data work to an EditWordFragment presenter. onCreate passes the launching
 * intent to the presenter, which decides the mode and fills the fields by calling back through the
 * EditWordView methods. The save and delete menu actions read the text fields and call the
 * presenter. The presenter then answers with showAddSuccess, showAlreadyAdded or finishWithResult,
 * and finishWithResult closes the screen with RESULT_OK.
 */
package tiny.biscuit.assistant2.ui.word.edit

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_edit_word.*
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.analytics.EventTracker

class EditWordActivity : BaseMvpActivity<EditWordView, EditWordFragment>(),
    EditWordView {

    @Inject
    lateinit var trackingManager: EventTracker

    /**
     * Injection runs in the constructor, so trackingManager is already set when onCreate logs the
     * open event.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    override val layoutId: Int = R.layout.activity_edit_word

    override fun createPresenter(): EditWordFragment = EditWordFragment(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_custom_word_view")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.edit_word)
        // Called after the toolbar setup because the presenter immediately calls setWord,
        // setDetail and the other view setters.
        presenter.loadIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.edit_word, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_save -> {
                val wordText = word.text.toString()
                val detailText = detail.text.toString()
                // A word of only whitespace is rejected with a hint, while an empty detail is
                // allowed and saved as it is.
                if (!wordText.isBlank()) {
                    presenter.saveWord(wordText, detailText)
                } else {
                    Toast.makeText(this, R.string.new_word_text_empty_hint, Toast.LENGTH_SHORT).show()
                }
            }
            R.id.action_delete -> {
                // The word is read when the menu item is tapped, so the confirm dialog title and
                // the deleted word are the same string.
                val wordText = word.text.toString()
                MaterialDialog(this).apply {
                    title(text = getString(R.string.delete_title, wordText))
                    // Deletion only happens on confirm, and the presenter then ends the activity
                    // through finishWithResult.
                    positiveButton(R.string.confirm) { presenter.deleteWord(wordText) }
                    negativeButton(R.string.cancel)
                    show()
                }
            }
        }
        // The superclass result is returned for every item, including those already handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun setDetailVisible(isVisible: Boolean) {
        // The title and the dictionary text are hidden or shown together, so a title never appears
        // without its content.
        detailFromDictTitle.visibility = if (isVisible) View.VISIBLE else View.GONE
        detailFromDict.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setWordEnabled(isEnable: Boolean) {
        word.isEnabled = isEnable
    }

    override fun setWord(word: String) {
        this.word.setText(word)
    }

    override fun setExplain(explain: String) {
        // The explanation arrives as HTML built by the presenter and is rendered as styled text,
        // not shown as raw markup.
        detailFromDict.text = Html.fromHtml(explain)
    }

    override fun setDetail(detail: String) {
        this.detail.setText(detail)
    }

    override fun finishWithResult() {
        // RESULT_OK tells the caller that a word was added, changed or deleted.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showAddSuccess() {
        Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show()
        // The fields are copied into locals so the button lambdas below, which run with the dialog
        // as receiver, refer plainly to the activity's text fields.
        val etWord = word
        val etDetail = detail
        MaterialDialog(this).apply {
            title(R.string.keep_adding)
            positiveButton(R.string.add) { _ ->
                etWord.text.clear()
                etDetail.text.clear()
                etWord.requestFocus()
            }
            negativeButton(R.string.finish) { finishWithResult() }
            // Not cancelable, so the user must choose between adding more and finishing.
            cancelable(false)
            show()
        }
    }

    override fun showAlreadyAdded() {
        Toast.makeText(this, R.string.already_add, Toast.LENGTH_SHORT).show()
    }

    companion object
}
