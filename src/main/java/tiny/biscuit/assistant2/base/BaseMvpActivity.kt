package tiny.biscuit.assistant2.base

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.LayoutRes
import com.b.a.a.b_2
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.util.createErrorDialog
import tiny.biscuit.assistant2.util.createProgressDialog

abstract class BaseMvpActivity<V: BaseView, P: BaseRealmPresenter<V>>: b_2<V, P>(), BaseView {

    private var progressDialog: Dialog? = null

    @LayoutRes
    abstract fun getLayoutId(): Int


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutId())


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
