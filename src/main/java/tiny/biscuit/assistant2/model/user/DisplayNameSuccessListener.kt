package tiny.biscuit.assistant2.model.user

import com.google.android.gms.e.f_2

import e.c_2

class DisplayNameSuccessListener(private val owner: UpdateDisplayNameEmitter,
                                 private val emitter: c_2<Boolean>)
    : f_2<Void?> {
    override fun onSuccess(result: Void?) {
        emitter.a(true)
        emitter.az_()
    }
}
