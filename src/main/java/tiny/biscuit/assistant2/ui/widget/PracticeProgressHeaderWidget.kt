/*
 * Draws a two-tab header, exam and tag, and reports tab switches through callback. Both tabs
 * follow one pattern: the clicked tab gets the accent color, bold type, full opacity and a visible
 * indicator. The other tab gets the theme's plain text color, normal type, 0.54 alpha and a hidden
 * indicator. The restyle runs on every click, but callback fires only when currentState changes,
 * and init injects prefs before installing the listeners because each click reads the day/night
 * setting from it.
 */
package tiny.biscuit.assistant2.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences

class PracticeProgressHeaderWidget(context: Context, attr: AttributeSet): FrameLayout(context, attr) {

    enum class ProgressTab {
        EXAM, TAG
    }

    @Inject
    lateinit var prefs: Preferences

    /**
     * Starts as EXAM, so a first click on the exam tab restyles it without invoking callback.
     */
    var currentState : ProgressTab = ProgressTab.EXAM
    var callback : ((ProgressTab)->Unit)? = null

    private fun setupClickListeners() {

        // attachToRoot is true, so the tab views become children of this frame and the
        // findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.widget_practice_progress, this, true)

        findViewById<RelativeLayout>(R.id.examTab).setOnClickListener {

            // Read on each click, so a changed day_night_mode shows on the next tab switch; unset
            // defaults to MODE_NIGHT_NO, and only MODE_NIGHT_YES selects white text.
            val theme = prefs.getInt("day_night_mode", AppCompatDelegate.MODE_NIGHT_NO)

            findViewById<TextView>(R.id.examTitle).setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            findViewById<TextView>(R.id.examTitle).setTypeface(null, Typeface.BOLD)
            findViewById<TextView>(R.id.examTitle).alpha = 1.0f
            findViewById<View>(R.id.examIndicator).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tagTitle).setTextColor(ContextCompat.getColor(context, if (theme == AppCompatDelegate.MODE_NIGHT_YES) R.color.white_100 else R.color.darkPrimaryText))
            findViewById<TextView>(R.id.tagTitle).setTypeface(null, Typeface.NORMAL)
            findViewById<TextView>(R.id.tagTitle).alpha = .54f
            findViewById<View>(R.id.tagIndicator).visibility = View.INVISIBLE

            if (currentState != ProgressTab.EXAM) {
                currentState = ProgressTab.EXAM
                callback?.invoke(ProgressTab.EXAM)
            }
        }

        findViewById<RelativeLayout>(R.id.tagTab).setOnClickListener {

            val theme = prefs.getInt("day_night_mode", AppCompatDelegate.MODE_NIGHT_NO)

            findViewById<TextView>(R.id.tagTitle).setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            findViewById<TextView>(R.id.tagTitle).setTypeface(null, Typeface.BOLD)
            findViewById<TextView>(R.id.tagTitle).alpha = 1.0f
            findViewById<View>(R.id.tagIndicator).visibility = View.VISIBLE

            findViewById<TextView>(R.id.examTitle).setTextColor(ContextCompat.getColor(context, if (theme == AppCompatDelegate.MODE_NIGHT_YES) R.color.white_100 else R.color.darkPrimaryText))
            findViewById<TextView>(R.id.examTitle).setTypeface(null, Typeface.NORMAL)
            findViewById<TextView>(R.id.examTitle).alpha = .54f
            findViewById<View>(R.id.examIndicator).visibility = View.INVISIBLE

            // Example: starting from EXAM, tapping the tag tab sets TAG and calls back once with
            // TAG; tapping it again only repeats the styling.
            if (currentState != ProgressTab.TAG) {
                currentState = ProgressTab.TAG
                callback?.invoke(ProgressTab.TAG)
            }
        }
    }

    init {
        // Injection fills prefs, which the click handlers read; because prefs is lateinit, any
        // read before this call would throw.
        ProjectApplication.appComponent.inject(this)

        setupClickListeners()
    }
}
