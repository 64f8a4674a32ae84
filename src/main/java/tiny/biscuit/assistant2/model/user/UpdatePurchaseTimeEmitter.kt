/*
 * Writes the purchase duration under the signed-in user's database node and reports the outcome to
 * an Rx emitter. The success and failure listeners finish the stream with true or with an error.
 */
package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.FirebaseDatabase

import rx.Emitter
import rx.functions.Action1

class UpdatePurchaseTimeEmitter(private val manager: UserManagerImpl,
                                private val purchaseDuration: Long)
    : Action1<Emitter<Boolean>> {
    override fun call(emitter: Emitter<Boolean>) {
        manager.getUid()?.let { uid ->
            FirebaseDatabase.getInstance().reference
                    .child("users").child(uid).child("purchaseDuration")
                    .setValue(purchaseDuration)
                    .addOnSuccessListener(PurchaseTimeSuccessListener(this, emitter))
                    .addOnFailureListener(PurchaseTimeFailureListener(this, emitter))
        } ?: run {
            // With no signed-in user nothing is written, and the stream reports false instead of
            // failing.
            emitter.onNext(false)
            emitter.onCompleted()
        }
    }
}
