package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.f_2

import e.c.b_2
import e.c_2

class UpdatePurchaseTimeEmitter(private val manager: UserManagerImpl,
                                private val purchaseDuration: Long)
    : b_2<c_2<Boolean>> {
    override fun call(emitter: c_2<Boolean>) {
        manager.getUid()?.let { uid ->
            f_2.a().b()
                    .a("users").a(uid).a("purchaseDuration")
                    .a(purchaseDuration)
                    .a(PurchaseTimeSuccessListener(this, emitter))
                    .a(PurchaseTimeFailureListener(this, emitter))
        } ?: run {
            emitter.a(false)
            emitter.az_()
        }
    }
}
