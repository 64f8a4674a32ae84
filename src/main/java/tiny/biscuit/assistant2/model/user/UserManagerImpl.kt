package tiny.biscuit.assistant2.model.user

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.f_2

import e.c.b_2
import e.c_2
import e.e_2

class UserManagerImpl : UserManager {

    internal fun getUid(): String? {
        val auth = FirebaseAuth.getInstance()
        val user = auth.b()
        return user?.e()
    }

    override fun fetchUser(): e_2<User> {
        return e_2.a(b_2<c_2<User>> { emitter ->
            getUid()?.let { uid ->
                f_2.a().b().a("users").a(uid)
                        .b(UserValueListener(emitter))
            } ?: run {
                // Not signed in: emit null and complete
                emitter.a(null)
                emitter.az_()
            }
        }, c_2.a_2.BUFFER)
    }

    override fun fetchShareCode(): e_2<String> {
        return e_2.a(b_2<c_2<String>> { emitter ->
            getUid()?.let { uid ->
                f_2.a().b().a("users").a(uid).a("code")
                        .b(ShareCodeValueListener(emitter))
            } ?: run {
                emitter.a(null)
                emitter.az_()
            }
        }, c_2.a_2.BUFFER)
    }

    override fun updateDisplayName(name: String): e_2<Boolean> {
        return e_2.a(UpdateDisplayNameEmitter(this, name),
                c_2.a_2.BUFFER)
    }

    override fun isLogin(): Boolean {
        val auth = FirebaseAuth.getInstance()
        return auth.b() != null
    }

    override fun updatePurchaseTime(purchaseDuration: Long): e_2<Boolean> {
        return e_2.a(UpdatePurchaseTimeEmitter(this, purchaseDuration),
                                        c_2.a_2.BUFFER)
    }
}
