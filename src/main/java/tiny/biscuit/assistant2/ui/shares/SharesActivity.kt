/*
 * Turns user input into presenter calls and shows what the presenter reports back through the
 * SharesView callbacks. Every list row action first asks for confirmation in a dialog, except
 * opening the row. Both child screens are started with one request code. A RESULT_OK from either
 * one triggers a full refresh. A deletion reloads only the shares list.
 */
package tiny.biscuit.assistant2.ui.shares

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.activity_shares.*
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.user.User
import tiny.biscuit.assistant2.ui.shares.details.SharesDetailsActivity
import tiny.biscuit.assistant2.ui.shares.manager.ShareDataActivity

/**
 * The shares screen: the user's share code and counts, the users whose shares were added by code,
 * and the way to a share's details and to the user's own shared data. Signed out, only the zero
 * counts show.
 */
class SharesActivity : BaseMvpActivity<SharesView, SharesPresenter>(), SharesView {

    override val layoutId = R.layout.activity_shares

    override fun createPresenter() = SharesPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.shares)
        userList.layoutManager = LinearLayoutManager(this)

        // The code is trimmed first, so input that is blank or only spaces never reaches the
        // presenter.
        addShare.setOnClickListener {
            val code = shareCodeInput.text.toString().trim()
            if (code.isNotEmpty()) presenter.addShare(code)
        }
        myShareData.setOnClickListener {
            // Started for a result, so a RESULT_OK from this screen refreshes the counts and list.
            startActivityForResult(Intent(this, ShareDataActivity::class.java), REQUEST_SHARES_CHANGED)
        }
        // Loads everything once on creation; later reloads come from results or deletions.
        presenter.refresh()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the activity, but super still runs and its return value is passed on.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The details and share data screens answer RESULT_OK when they changed what this one shows.
        if (requestCode == REQUEST_SHARES_CHANGED && resultCode == Activity.RESULT_OK) presenter.refresh()
    }

    override fun resetView() {
        // Signed out, both the share data button and the add-share row are hidden. Only the
        // cleared fields below stay visible.
        val signedIn = if (presenter.isLoggedIn) View.VISIBLE else View.GONE
        myShareData.visibility = signedIn
        addShareContainer.visibility = signedIn
        shareCode.text = ""
        // Clears the list until showShares supplies a new adapter.
        userList.adapter = null
        noSharesHint.visibility = View.GONE
    }

    override fun showShareCode(shareCode: String) {
        this.shareCode.text = shareCode
    }

    override fun showEmptyShareCode() {
        shareCode.setText(R.string.no_share_code)
    }

    override fun showPoints(points: Long) {
        this.points.text = points.toString()
    }

    override fun showShareCount(shareCount: Int) {
        this.shareCount.text = shareCount.toString()
    }

    /**
     * A code that matched a user opens that user's share.
     */
    override fun showUser(userId: String, username: String) {
        // Clears the input so the matched code is not left behind after the user returns.
        shareCodeInput.text.clear()
        openShare(userId, username)
    }

    override fun showUserNotFound() {
        Toast.makeText(this, R.string.share_code_not_found, Toast.LENGTH_SHORT).show()
    }

    override fun showDeleted() {
        Toast.makeText(this, R.string.downloaded_words_removed, Toast.LENGTH_SHORT).show()
        // Reloads only the list, because a deletion does not touch the share code or counts.
        presenter.loadShares()
    }

    override fun showShares(users: List<User>, prefs: Preferences) {
        // The hint appears only for an empty list. An empty list still gets an adapter.
        noSharesHint.visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
        userList.adapter = SharesAdapter(users, prefs).apply {
            // A missing display name is passed as an empty string.
            onOpen = { openShare(it.uid!!, it.displayName ?: "") }
            onRemoveDownloaded = { user ->
                MaterialDialog(this@SharesActivity).show {
                    title(R.string.remove_custom_words)
                    // Removal runs only if the user confirms; cancel does nothing.
                    positiveButton(R.string.confirm) { presenter.removeDownloadedWords(user.uid!!) }
                    negativeButton(R.string.cancel)
                }
            }
            onDelete = { user ->
                MaterialDialog(this@SharesActivity).show {
                    // The title is formatted with the user's display name.
                    title(text = getString(R.string.delete_title, user.displayName))
                    positiveButton(R.string.delete) { presenter.deleteShare(user.uid!!) }
                    negativeButton(R.string.cancel)
                }
            }
        }
    }

    private fun openShare(uid: String, name: String) {
        // Passes uid and display_name as extras. It uses the same request code, so a RESULT_OK
        // from details also triggers a refresh.
        startActivityForResult(Intent(this, SharesDetailsActivity::class.java).apply {
            putExtra("uid", uid)
            putExtra("display_name", name)
        }, REQUEST_SHARES_CHANGED)
    }

    companion object {
        /**
         * Shared by both child screens. onActivityResult does not tell them apart.
         */
        private const val REQUEST_SHARES_CHANGED = 4410
    }
}
