package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.f_2

import e.c.b_2
import e.c_2

class UpdateDisplayNameEmitter(private val manager: UserManagerImpl,
                               private val name: String) : b_2<c_2<Boolean>> {
    override fun call(emitter: c_2<Boolean>) {
        manager.getUid()?.let { uid ->
            f_2.a().b()
                    .a("users").a(uid).a("displayName")
                    .a(name)
                    .a(DisplayNameSuccessListener(this, emitter))
                    .a(DisplayNameFailureListener(this, emitter))
        } ?: run {
            emitter.a(false)
            emitter.az_()
        }
    }
}
