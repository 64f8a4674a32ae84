/*
 * Declares the loading and error callbacks that both base screens show as dialogs.
 */
package tiny.biscuit.assistant2.base

import com.hannesdorfmann.mosby3.mvp.MvpView

interface BaseView: MvpView {
    fun showLoading()

    fun hideLoading()

    fun showError()
}
