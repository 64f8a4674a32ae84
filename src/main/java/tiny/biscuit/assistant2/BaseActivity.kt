/*
 * Base activity holding one progress dialog that subclasses show and dismiss around long work;
 * dismissDialog only acts while the activity window is still alive.
 */
package tiny.biscuit.assistant2

import android.app.Dialog
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import tiny.biscuit.assistant2.util.createProgressDialog

abstract class BaseActivity : AppCompatActivity() {
    private var waitingDialog: Dialog? = null

    fun showWaitingDialog() {
        // Each call creates a new dialog and overwrites the stored reference.
        waitingDialog = createProgressDialog(this, getString(R.string.waiting), false)
        waitingDialog?.show()
    }

    fun dismissWaitingDialog() {
        // isDestroyed exists only from API 17, so older devices fall back to isFinishing;
        // dismissing a dialog whose window is gone can throw.
        waitingDialog?.takeIf {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) !isDestroyed
            else !isFinishing
        }?.dismiss()
    }
}
