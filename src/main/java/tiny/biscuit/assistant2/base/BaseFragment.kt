/*
 * Gives fragments a Mosby MVP base that inflates the subclass's layoutId and shows BaseView's
 * loading and error states as dialogs, so these calls need the fragment to be attached to a
 * context.
 */
package tiny.biscuit.assistant2.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.hannesdorfmann.mosby3.mvp.MvpFragment
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.util.createErrorDialog
import tiny.biscuit.assistant2.util.createProgressDialog

abstract class BaseFragment<V: BaseView, P: MvpPresenter<V>> : MvpFragment<V, P>(),
    BaseView {

    /**
     * Holds only the dialog from the latest showLoading call, so hideLoading dismisses just that
     * one and does nothing if none was shown.
     */
    private var progressDialog: Dialog? = null


    @get:LayoutRes
    abstract val layoutId: Int


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(layoutId, container, false)

    }

    override fun showLoading() {

        progressDialog =
            createProgressDialog(context!!, getString(R.string.waiting), false)
        progressDialog?.show()

    }

    override fun hideLoading() {

        progressDialog?.dismiss()
    }

    override fun showError() {

        val errorDialog = createErrorDialog(context!!)

        errorDialog.show()

    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

}
