package tiny.biscuit.assistant2.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.b.a.a.c_2
import com.b.a.a.e_2
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.util.createErrorDialog
import tiny.biscuit.assistant2.util.createProgressDialog

abstract class BaseFragment<V: BaseView, P: e_2<V>> : c_2<V, P>(),
    BaseView {

    private var progressDialog: Dialog? = null


    @LayoutRes
    abstract fun getLayoutId(): Int


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(getLayoutId(), container, false)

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
