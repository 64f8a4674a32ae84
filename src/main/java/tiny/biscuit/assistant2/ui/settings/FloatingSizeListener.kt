/*
 * Stores the floating size that matches the picked spinner position under "floating_size", and
 * shows a restart hint while the quick keyboard switch is on.
 */
package tiny.biscuit.assistant2.ui.settings

import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_search_settings.*
import tiny.biscuit.assistant2.R

class FloatingSizeListener(private val sizeArray: Array<Int>, private val activity: SearchSettingsActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position indexes sizeArray directly, so sizeArray must list sizes in the same order as
        // the spinner entries.
        activity.prefs.putInt("floating_size", sizeArray[position])
        if (activity.floatingKeyboardSwitch.isChecked) Toast.makeText(activity, R.string.restart_quick_keyboard, Toast.LENGTH_SHORT).show()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
