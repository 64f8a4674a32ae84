/*
 * Gives activities a Mosby MVP base whose presenter must be a BaseRealmPresenter, sets layoutId as
 * the content view in onCreate, and shows loading and error dialogs with the activity as context.
 */
package tiny.biscuit.assistant2.base

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.LayoutRes
import com.hannesdorfmann.mosby3.mvp.MvpActivity
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.util.createErrorDialog
import tiny.biscuit.assistant2.util.createProgressDialog

abstract class BaseMvpActivity<V: BaseView, P: BaseRealmPresenter<V>>: MvpActivity<V, P>(), BaseView {

    /**
     * Only the latest showLoading dialog is kept, so hideLoading dismisses just that one.
     */
    private var progressDialog: Dialog? = null

    @get:LayoutRes
    abstract val layoutId: Int


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutId)


    }


    override fun showLoading() {

        progressDialog =
            createProgressDialog(this, getString(R.string.waiting), false)
        progressDialog?.show()
    }

    override fun hideLoading() {

        progressDialog?.dismiss()
    }

    override fun showError() {

        val errorDialog = createErrorDialog(this)
        errorDialog.show()
    }
}
