/*
 * Shows a screen where the user picks tags for the word passed in the "word" extra, and finishes
 * at once if that extra is absent. The word goes to the AddTagFragment presenter, which loads the
 * tags and calls back showTags. showTags builds the list adapter, sets dataLoaded and rebuilds the
 * menu, so the Save item appears only after the data is present. The floating button opens a
 * dialog that adds a new tag to the adapter. Save hands the adapter's selection to the presenter,
 * which calls onSaveSuccess to return RESULT_OK and close.
 */
package tiny.biscuit.assistant2.ui.tag.add

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.google.android.material.floatingactionbutton.FloatingActionButton
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.ui.widget.BottomSpacingDecoration

class AddTagActivity : BaseMvpActivity<AddTagView, AddTagFragment>(), AddTagView {

    @Inject
    lateinit var trackingManager: EventTracker

    override fun createPresenter() = newPresenter()

    override val layoutId = R.layout.activity_add_tag

    init {
        // Injection runs at construction, before onCreate, so trackingManager is already set when
        // onCreate logs its first event.
        ProjectApplication.appComponent.inject(this)
    }

    /**
     * The presenter gets this activity as its Context and also uses it as its AddTagView.
     */
    fun newPresenter() = AddTagFragment(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_add_tags_view")
        setupToolbar()
        val word = intent.getStringExtra("word")
        if (word != null) {
            // loadWord calls showTags before it returns, so the tag list already has its
            // TagAdapter by the time the button below can be pressed.
            presenter.loadWord(word)
            findViewById<FloatingActionButton>(R.id.addTag).setOnClickListener {
                val tagList = findViewById<RecyclerView>(R.id.tagList)
                // The adapter is fetched at click time, so it is the one showTags installed.
                val tagAdapter = tagList.adapter as TagAdapter
                MaterialDialog(this).title(R.string.add_new_tag).input(hint = getString(R.string.new_tag_hint), inputType = InputType.TYPE_CLASS_TEXT) { _, text ->
                    if (!text.isBlank()) {
                        tagAdapter.addTag(text.toString())
                        trackingManager.logEventContent("create_tag_from_list", text.toString())
                    }
                }.show()
            }
        } else {
            finish()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setTitle(getString(R.string.add_tags))
    }

    override fun showTags(tags: MutableList<Tag>, selectedTags: MutableList<Tag>) {
        findViewById<RecyclerView>(R.id.tagList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.tagList).adapter = TagAdapter(tags, selectedTags)
        findViewById<RecyclerView>(R.id.tagList).addItemDecoration(BottomSpacingDecoration(resources.getDimension(R.dimen.list_bottom_margin).toInt()))
        // Together with invalidateOptionsMenu, this makes the system call onCreateOptionsMenu
        // again, and the Save menu is inflated this time.
        dataLoaded = true
        invalidateOptionsMenu()
        findViewById<FloatingActionButton>(R.id.addTag).visibility = View.VISIBLE
    }

    /**
     * Stays false until showTags runs, which keeps Save hidden while there is no adapter to read.
     */
    private var dataLoaded = false

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (dataLoaded) {
            menuInflater.inflate(R.menu.add_tags, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_save -> {
                // Passes the adapter's own selection list, which holds every checkbox toggle and
                // every tag added from the dialog.
                presenter.saveSelectedTags((findViewById<RecyclerView>(R.id.tagList).adapter as TagAdapter).getSelectedTags())
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveSuccess() {
        Toast.makeText(this, R.string.save_tags_success, Toast.LENGTH_SHORT).show()
        // RESULT_OK tells the caller that the word's tags were written.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
    }
}
