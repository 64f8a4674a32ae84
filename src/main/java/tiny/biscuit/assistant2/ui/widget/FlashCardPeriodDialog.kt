/*
 * Shows a dialog for choosing the flash card period in minutes and saves the choice in
 * `Preferences` in seconds. `onCreate` injects the preferences before `onViewCreated` reads the
 * current value and selects the matching spinner entry. Pressing OK writes the selected minutes
 * back as seconds, calls `onDoneListener`, then closes the dialog. Cancel only closes it.
 */
package tiny.biscuit.assistant2.ui.widget

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter

import androidx.fragment.app.DialogFragment

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_flash_card_period_dialog.*

import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.settings.Preferences

class FlashCardPeriodDialog : DialogFragment() {

    @Inject
    lateinit var sharedPreference: Preferences

    var onDoneListener:(() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The injection must run here, before `onViewCreated` reads `sharedPreference`, or that
        // lateinit access would throw.
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before content is added to the window, so it is set
        // here rather than in `onCreateView`.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_flash_card_period_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The period is stored in seconds, the spinner shows minutes
        val period = sharedPreference.getInt("setting.flash.card.period", 30 * 60) / 60

        val items = resources.getStringArray(R.array.flash_card_period_minutes_array)
        // The match is against the array's strings, so a stored 1800 gives "30". If no entry
        // equals that text, `indexOf` returns -1.
        val selectedIndex = items.indexOf(period.toString())
        val arrayAdapter = ArrayAdapter.createFromResource(context!!, R.array.flash_card_period_minutes_array, R.layout.item_spinner_text)
        minutes.adapter = arrayAdapter
        minutes.setSelection(selectedIndex)

        txtCancel.setOnClickListener {
            dismiss()
        }

        txtOk.setOnClickListener{
            // The spinner text is parsed back to a number. For example, "15" is stored as 900
            // seconds.
            val selectedMinutes = minutes.selectedItem.toString().toInt()
            sharedPreference.putInt("setting.flash.card.period", selectedMinutes * 60)
            onDoneListener?.invoke()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()

        // The dialog window exists by `onStart`, so the layout is set here: full width, with
        // height following the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance() = FlashCardPeriodDialog()
    }
}
