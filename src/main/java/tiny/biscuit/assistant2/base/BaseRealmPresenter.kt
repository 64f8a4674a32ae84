/*
 * Ties a default Realm instance to the view lifecycle: it is opened on attach, and on detach its
 * listeners are removed before it is closed.
 */
package tiny.biscuit.assistant2.base

import android.content.Context
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import io.realm.Realm

open class BaseRealmPresenter<V: BaseView> (val context: Context): MvpBasePresenter<V>() {

    /**
     * Usable only between attachView and detachView; reading it before the first attach throws.
     */
    protected lateinit var realmForUI: Realm



    override fun attachView(view: V) {
        super.attachView(view)

        realmForUI = Realm.getDefaultInstance()


    }

    override fun detachView() {
        super.detachView()

        realmForUI.removeAllChangeListeners()
        realmForUI.close()

    }

}
