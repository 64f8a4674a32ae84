/*
 * Builds one progress row from the exams_practice_item_view layout, made of a title, a left text,
 * a right text and a progress bar. Each setter reaches its child through findCachedViewById, which
 * keeps found views in a map by id.
 */
package tiny.biscuit.assistant2.ui.practice.statistic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import tiny.biscuit.assistant2.R

class PracticeItemView(context: Context) : FrameLayout(context) {

    private var viewCache: HashMap<Int, View?>? = null

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.exams_practice_item_view, this, true)
    }

    fun setTitle(text: String) {
        (findCachedViewById(R.id.title) as TextView).text = text
    }

    fun setLeftText(text: String) {
        (findCachedViewById(R.id.leftText) as TextView).text = text
    }

    fun setRightText(text: String) {
        (findCachedViewById(R.id.rightText) as TextView).text = text
    }

    /**
     * value is a fraction of the bar's max: with max 100, a value of 0.25 gives progress 25,
     * truncated by toInt().
     */
    fun setProgressBar(value: Float) {
        // wait for layout so the bar's max is in place
        (findCachedViewById(R.id.progressBar) as ProgressBar).post {
            (findCachedViewById(R.id.progressBar) as ProgressBar).progress = ((findCachedViewById(R.id.progressBar) as ProgressBar).max * value).toInt()
        }
    }

    // Looks up a child view once and keeps it by id for later calls
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // Null results are stored as well, but they count as a miss, so a missing id is searched
        // again.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
