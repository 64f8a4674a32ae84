package tiny.biscuit.assistant2.base

import android.content.Context
import com.b.a.a.d_2
import io.realm.Realm

open class BaseRealmPresenter<V: BaseView> (val context: Context): d_2<V>() {

    protected lateinit var realmForUI: Realm



    override fun a(view: V) {
        super.a(view)

        realmForUI = Realm.getDefaultInstance()


    }

    override fun a(viewIsBeingDestroyed: Boolean) {
        super.a(viewIsBeingDestroyed)

        realmForUI.q()
        realmForUI.close()

    }

}
