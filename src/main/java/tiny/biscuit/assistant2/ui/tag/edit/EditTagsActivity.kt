/*
 * Runs the tag management screen. onCreate asks the presenter for tags, and the presenter answers
 * through showTags, which builds the list with drag-to-reorder, per-row rename, delete and color
 * dialogs, plus an add button. Each user action goes to EditTagsPresenter, which writes the change
 * and then calls refreshTags with a fresh array. The adapter built once in showTags is kept, and
 * only its tags array is replaced. That array is shared state: drags change it in place, and its
 * order is what gets saved.
 */
package tiny.biscuit.assistant2.ui.tag.edit

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.afollestad.materialdialogs.checkbox.isCheckPromptChecked
import com.afollestad.materialdialogs.input.input
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseMvpActivity
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.ui.widget.BottomSpacingDecoration

class EditTagsActivity : BaseMvpActivity<EditTagsView, EditTagsPresenter>(), EditTagsView {
    /**
     * Set by the injection in init, before onCreate reads it to log the open event.
     */
    lateinit var trackingManager: EventTracker

    init {
        ProjectApplication.appComponent.inject(this)
    }

    override val layoutId: Int = R.layout.activity_edit_tags

    // region Activity function
    override fun createPresenter() = EditTagsPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingManager.logEvent("open_manage_tags_view")
        setupToolbar()

        // The presenter answers synchronously through showTags, which creates the adapter;
        // refreshTags later assumes that adapter already exists.
        presenter.loadTags()

        findViewById<FloatingActionButton>(R.id.addTagButton).setOnClickListener {
            MaterialDialog(this).show {
                title(R.string.add_new_tag)
                input(
                        hint = getString(R.string.new_tag_hint),
                        inputType = InputType.TYPE_CLASS_TEXT
                ) { _, input ->
                    val inputString = input.toString()
                    // Blank or whitespace-only names are dropped without feedback; any other text
                    // goes to the presenter untrimmed.
                    if (!inputString.isBlank()) {
                        presenter.createTag(inputString)
                    }
                }
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow closes the screen; the result still comes from the
            // superclass.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        val ab = this.supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        this.setTitle(R.string.manage_tags)
    }
    // endregion

    // region View interface
    override fun showTags(tags: Array<Tag>) {
        // This callback drives drags, and the new order is written once the list returns to the
        // idle state.
        val itemTouchHelperCallback = object : ItemTouchHelper.Callback() {
            // Only vertical dragging is allowed; swiping is disabled
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP or ItemTouchHelper.DOWN)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Swaps the dragged entry with the target entry in the adapter's own array, so the
                // array keeps the on-screen order. For example, dragging row 3 onto row 2
                // exchanges tags[2] and tags[3]. Returning true tells the helper the move was
                // applied.
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                val adapter = recyclerView.adapter as TagEditAdapter
                val temp = adapter.tags[to]

                adapter.tags[to] = adapter.tags[from]
                adapter.tags[from] = temp
                // notify the adapter of the move
                adapter.notifyItemMoved(from, to)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)

                // Idle follows the release of a drag, so the whole array is saved in one call. The
                // adapter is looked up again because this callback holds no reference to it.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    showLoading()

                    presenter.sortTags((findViewById<RecyclerView>(R.id.tagList).adapter as TagEditAdapter).tags)
                    hideLoading()
                }
            }
        }
        // The helper must exist before the adapter, because the listener below starts drags
        // through it.
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.tagList))

        findViewById<RecyclerView>(R.id.tagList).apply {
            layoutManager = LinearLayoutManager(this@EditTagsActivity)
            addItemDecoration(BottomSpacingDecoration(this@EditTagsActivity.resources.getDimension(R.dimen.list_bottom_margin).toInt()))
            // The adapter starts with the presenter's array; the drag callback and refreshTags
            // later read and replace its tags property.
            adapter = TagEditAdapter(tags).apply {
                onEditClickListener = { tag ->
                    MaterialDialog(this@EditTagsActivity).show {
                        title(R.string.edit_tag)

                        // Unlike the add dialog, no blank check is made here before renameTag.
                        input(
                                prefill = tag.name
                        ) { _, input ->
                            presenter.renameTag(tag, input.toString())
                        }
                        positiveButton(R.string.save)
                        negativeButton(R.string.cancel)
                    }
                }

                onDeleteClickListener = { tag ->
                    MaterialDialog(this@EditTagsActivity).show {
                        title(text = getString(R.string.delete_title, tag.name))
                        // The checkbox needs no callback; its state is read only when the user
                        // confirms.
                        checkBoxPrompt(R.string.also_delete_history) { /* pass */ }
                        positiveButton(R.string.confirm) {
                            showLoading()
                            // The loading state shown here is hidden by the presenter after its
                            // background delete completes, not by this dialog.
                            presenter.deleteTag(tag, it.isCheckPromptChecked())
                        }
                        negativeButton(R.string.cancel)
                    }
                }

                onColorClickListener = { tag ->
                    val colorPicker = ColorPickerDialog.newBuilder()
                            .setColor(Color.parseColor(tag.color))
                            .create()
                    colorPicker.setColorPickerDialogListener(object : ColorPickerDialogListener {
                        override fun onColorSelected(dialogId: Int, color: Int) {

                            // Keeps only the low 24 RGB bits and drops alpha, padded to six hex
                            // digits: a picked 0xFF3366CC becomes "#3366CC", which
                            // Color.parseColor reads back when the picker opens again.
                            presenter.changeTagColor(tag, String.format("#%06X", 0xFFFFFF and color))
                        }

                        override fun onDialogDismissed(dialogId: Int) {/*pass*/
                        }
                    })
                    colorPicker.show(supportFragmentManager, "tagColorPicker")

                }

                // Lets the adapter start a drag for a given row through the helper created above.
                onDragStartListener = {
                    viewHolder ->
                    itemTouchHelper.startDrag(viewHolder)
                }
            }
        }
    }

    override fun refreshTags(tags: Array<Tag>) {
        val rv = findViewById<RecyclerView>(R.id.tagList)
        // Posting defers the swap to the main thread's queue, so it does not run inside the
        // callback that triggered it, such as the drag-end handler. notifyDataSetChanged then
        // rebinds every row.
        findViewById<RecyclerView>(R.id.tagList).post({
            (rv.adapter as TagEditAdapter).tags = tags
            (rv.adapter as TagEditAdapter).notifyDataSetChanged()
        })
    }
    // endregion
}
