/*
 * Builds, without showing, the indeterminate progress dialog and the one-button error alert used
 * by the base screens.
 */
package tiny.biscuit.assistant2.util

import android.app.ProgressDialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import tiny.biscuit.assistant2.R

fun createProgressDialog(context: Context, message: String, cancelable: Boolean): ProgressDialog {
    val result = ProgressDialog(context)
    result.setTitle("")
    result.setMessage(message)
    result.setCancelable(cancelable)
    result.isIndeterminate = true

    return result
}

fun createErrorDialog(context: Context): AlertDialog {
    // The confirm button has no listener, so tapping it only dismisses the dialog.
    return AlertDialog.Builder(context)
        .setMessage(R.string.default_error_message)
        .setPositiveButton(R.string.confirm, null)
        .create() //create()不能忽略
}
