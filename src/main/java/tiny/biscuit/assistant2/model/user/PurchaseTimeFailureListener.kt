package tiny.biscuit.assistant2.model.user

import com.google.android.gms.e.e_2

import e.c_2

class PurchaseTimeFailureListener(private val owner: UpdatePurchaseTimeEmitter,
                                  private val emitter: c_2<Boolean>): e_2 {
    override fun onFailure(e: Exception) {
        emitter.a(e)
    }
}
