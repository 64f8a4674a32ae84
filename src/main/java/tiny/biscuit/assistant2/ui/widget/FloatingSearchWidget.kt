/*
 * Shows a floating search bar with a text field, a clear button, a close button and a suggestion
 * list. The host sets the callbacks and gets each edit through `onTextChangedListener`. It returns
 * suggestions through `setWords`, which fills the adapter's own list. A word is reported through
 * `onItemClickListener` when a row is tapped, or when the search action matches the first
 * suggestion exactly. Both the close button and the back key report to `onBackClickListener`.
 */
package tiny.biscuit.assistant2.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.floating_search_view.view.*
import kotlinx.android.synthetic.main.item_floating_word.view.*

import tiny.biscuit.assistant2.R

class FloatingSearchWidget: FrameLayout {

    var onItemClickListener:((String) -> Unit)? = null
    var onBackClickListener:(() -> Unit)? = null
    var onContainerClickListener:(() -> Unit)? = null
    var onTextChangedListener:((String) -> Unit)? = null

    constructor(context: Context): super(context) {
        // The layout has to be inflated into this view before `setupViews` can reach the synthetic
        // child views.
        setupViews()
    }

    private fun setupViews() {
        LayoutInflater.from(context).inflate(R.layout.floating_search_view, this, true)
        btnDeleteKeyword.setOnClickListener {
            // Clearing through `setText` also fires the text watcher, so listeners get an empty
            // string.
            text.setText("")
        }
        btnClose.setOnClickListener {
            onBackClickListener?.invoke()
        }
        container.setOnClickListener {
            onContainerClickListener?.invoke()
        }

        // A hardware Enter key hides the keyboard and consumes the event. The IME search action
        // may pick a word but returns false, so default handling still runs.
        text.setOnEditorActionListener { _, actionId, event ->
            if(event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                // Posting defers the hide until after the current editor action has been handled.
                post {
                    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
                }
                true
            } else if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Searching picks the first suggestion only when it matches the typed text exactly
                val adapter = wordList.adapter as WordAdapter
                if(adapter.words.count() > 0) {
                    // If "cat" is typed and the first suggestion is ("cat", …), "cat" is reported.
                    // Typing "ca" reports nothing.
                    if(adapter.words[0].first == text.text.toString()) {
                        onItemClickListener?.invoke(adapter.words[0].first)
                    }
                }
                false
            } else {
                false
            }
        }

        text.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onTextChangedListener?.invoke(s.toString())
            }
        })

        setupWordList()
    }

    fun setWords(words:List<Pair<String, String>>) {
        // An empty list hides the suggestion area completely.
        wordList.visibility = if(words.isNotEmpty()) View.VISIBLE else View.GONE

        val adapter = wordList.adapter as WordAdapter
        // The adapter's list is replaced in place, not swapped for a new one, and every row is
        // then redrawn.
        adapter.words.clear()
        adapter.words.addAll(words)
        adapter.notifyDataSetChanged()
    }

    fun selectSearchText() {
        text.selectAll()
    }

    private fun setupWordList() {
        wordList.layoutManager = LinearLayoutManager(context)
        // `setWords` and the search action cast the adapter to `WordAdapter`, so it has to be
        // installed here during construction.
        wordList.adapter = WordAdapter(mutableListOf())
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the key release triggers the callback, so each press reports once. The event is
        // still passed on to super.
        if(event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onBackClickListener?.invoke()
        }
        return super.dispatchKeyEvent(event)
    }

    fun showKeyboard(inputMethodManager: InputMethodManager) {
        // Posting on the field defers the request until the field has processed its pending work.
        text.post {
            inputMethodManager.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideKeyboard(inputMethodManager: InputMethodManager) {
        text.post {
            inputMethodManager.hideSoftInputFromWindow(text.windowToken, 0)
        }
    }

    /**
     * The adapter is inner so that rows can call the widget's `onItemClickListener`.
     */
    inner class WordAdapter(val words: MutableList<Pair<String, String>>): RecyclerView.Adapter<WordAdapter.WordViewHolder>() {

        private var inflater: LayoutInflater? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
            // The inflater is created once, from the first parent, and reused for later rows.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.context)
            }
            val view = inflater!!.inflate(R.layout.item_floating_word, parent, false)
            return WordViewHolder(view)
        }

        override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
            val word = words[position]
            holder.itemView.word.text = word.first
            holder.itemView.details.text = word.second
            // The listener is set again on every bind, so a recycled row reports the word now at
            // its position.
            holder.itemView.setOnClickListener {
                onItemClickListener?.invoke(word.first)
            }
        }

        override fun getItemCount(): Int {
            return words.size
        }

        inner class WordViewHolder(v: View): RecyclerView.ViewHolder(v) {

        }
    }
}
