package tiny.biscuit.assistant2.base

import com.b.a.a.f_2

interface BaseView: f_2 {
    fun showLoading()

    fun hideLoading()

    fun showError()
}
