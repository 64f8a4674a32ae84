/*
 * Shows a dialog where the user picks tags from every stored tag, with a keyword filter and
 * optional preselection. newInstance packs a title, a comma-joined list of tag ids and an optional
 * negative-button label into the arguments. On view creation, setupTagList reads those arguments,
 * loads the tags from Realm and hands them to a TagAdapter, which owns the set of checked tags.
 * setupListeners then connects the keyword field to the adapter's filter and connects the buttons
 * to the two callbacks. The callbacks are plain fields, not arguments, so a caller must assign
 * them on the instance it shows.
 */
package tiny.biscuit.assistant2.ui.widget

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.dao.TagDao

class TagsDialog : DialogFragment() {

    init {
        // Injection runs in the constructor, so tagManager is ready before any lifecycle method
        // calls setupTagList.
        ProjectApplication.appComponent.inject(this)
    }

    @Inject
    lateinit var tagManager: TagDao

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 去除Dialog標題
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_tags, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // 設置標題文字
        requireView().findViewById<TextView>(R.id.title).text = arguments?.getString("title") ?: ""

        // 設置negative buttonText
        if (arguments?.containsKey("negative_button_text") == true) {
            requireView().findViewById<TextView>(R.id.negativeButton).text = arguments?.getString("negative_button_text")
        }

        // 設置標籤列表
        setupTagList()

        // 設置監聽器
        setupListeners()
    }

    override fun onStart() {
        super.onStart()
        // 寬度填充, 高度自適應
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    private fun setupTagList() {
        // 從arguments獲取預選標籤ID
        val preSelectedTagIds = arguments?.let {
            // "3,7" becomes [3, 7]. A blank string means nothing is preselected and must be caught
            // first, because splitting it gives one empty piece and toLong would throw.
            if (it.containsKey("preselected_tag_ids")) {
                val idsString = it.getString("preselected_tag_ids")!!
                if (idsString.isBlank()) emptyList() else idsString.split(",").map { it.toLong() }
            } else {
                emptyList()
            }
        } ?: emptyList()

        val realm = Realm.getDefaultInstance()
        // tags 可能為空list
        val tags = realm.copyFromRealm(tagManager.findAllSorted(realm))

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.tagList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = TagAdapter(tags, preSelectedTagIds)

        requireView().findViewById<EditText>(R.id.keywordText).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.buttonsContainer).visibility = View.VISIBLE
    }

    private fun setupListeners() {
        // 更新關鍵字搜尋
        requireView().findViewById<EditText>(R.id.keywordText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit stores the new filter and rebinds the whole list. The checked state
            // survives filtering because it lives in selectedTags, not in the rows.
            override fun afterTextChanged(s: Editable?) {
                (requireView().findViewById<RecyclerView>(R.id.tagList).adapter as TagAdapter).apply {
                    filter = s.toString()
                    notifyDataSetChanged()
                }
            }
        })

        // 正面按鈕
        requireView().findViewById<TextView>(R.id.positiveButton).setOnClickListener {
            // The set is copied into a list before the dialog closes. mutableSetOf keeps insertion
            // order, so preselected tags come first, then tags in the order they were clicked.
            onTagsSelected?.invoke(
                (requireView().findViewById<RecyclerView>(R.id.tagList)
                    .adapter as TagAdapter).selectedTags.toList(),
            )
            dismiss()
        }

        // 負面按鈕
        requireView().findViewById<TextView>(R.id.negativeButton).setOnClickListener {
            // The negative callback runs first and the dialog then closes, even if no callback is
            // set.
            onNegativeClick?.invoke()
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class TagAdapter(
        private val tags: List<Tag>,
        preSelectedTagIds: List<Long>,
    ) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

        /**
         * Membership uses Tag equality. The stored objects come from the same tags list that rows
         * are bound from.
         */
        val selectedTags = mutableSetOf<Tag>()

        var filter = ""

        private val filteredTags: List<Tag>
            get() = if (filter.isEmpty()) tags else tags.filter { it.name.contains(filter) }

        init {
            // 初始化時設置預選標籤
            preSelectedTagIds.forEach { tagId ->
                tags.find { it.id == tagId }?.let { selectedTags.add(it) }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): TagViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_tag, parent, false)
            return TagViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: TagViewHolder,
            position: Int,
        ) {
            // The position indexes the filtered list, so filter must change together with a
            // data-set refresh, as afterTextChanged does.
            val tag = filteredTags[position]
            holder.itemView.findViewById<TextView>(R.id.tagName).text = tag.name
            val checkBox = holder.itemView.findViewById<AppCompatCheckBox>(R.id.tagCheckbox)
            checkBox.isChecked = selectedTags.contains(tag)

            holder.itemView.findViewById<View>(R.id.container).run {
                // The listener is set again on every bind, so a recycled row toggles the tag it
                // currently shows. It updates both the set and the checkbox.
                setOnClickListener {
                    if (selectedTags.contains(tag)) {
                        selectedTags.remove(tag)
                        checkBox.isChecked = false
                    } else {
                        selectedTags.add(tag)
                        checkBox.isChecked = true
                    }
                }
            }
        }

        override fun getItemCount() = filteredTags.size

        inner class TagViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    companion object {
        fun newInstance(
            title: String,
            selectedTags: List<Tag>,
            negativeButtonText: String? = null,
        ): TagsDialog {
            return TagsDialog().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString(
                        "preselected_tag_ids",
                        selectedTags.joinToString(",") { it.id.toString() },
                    )
                    negativeButtonText?.let { putString("negative_button_text", it) }
                }
            }
        }
    }

    /**
     * Receives the checked tags when the positive button is pressed. If it is null, the selection
     * is simply dropped on dismiss.
     */
    var onTagsSelected: ((List<Tag>) -> Unit)? = null

    var onNegativeClick: (() -> Unit)? = null
}
