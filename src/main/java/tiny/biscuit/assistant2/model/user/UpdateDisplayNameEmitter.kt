/*
 * Writes a new display name under the signed-in user's database node and reports the outcome to an
 * Rx emitter. The success and failure listeners finish the stream with true or with an error.
 */
package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.FirebaseDatabase

import rx.Emitter
import rx.functions.Action1

class UpdateDisplayNameEmitter(private val manager: UserManagerImpl,
                               private val name: String) : Action1<Emitter<Boolean>> {
    override fun call(emitter: Emitter<Boolean>) {
        manager.getUid()?.let { uid ->
            FirebaseDatabase.getInstance().reference
                    .child("users").child(uid).child("displayName")
                    .setValue(name)
                    .addOnSuccessListener(DisplayNameSuccessListener(this, emitter))
                    .addOnFailureListener(DisplayNameFailureListener(this, emitter))
        } ?: run {
            // With no signed-in user nothing is written, and the stream reports false instead of
            // failing.
            emitter.onNext(false)
            emitter.onCompleted()
        }
    }
}
