/*
 * Turns a failed display-name database write into an error on the Rx emitter, which ends the
 * Boolean stream.
 */
package tiny.biscuit.assistant2.model.user

import com.google.android.gms.tasks.OnFailureListener

import rx.Emitter

class DisplayNameFailureListener(private val owner: UpdateDisplayNameEmitter,
                                 private val emitter: Emitter<Boolean>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        emitter.onError(e)
    }
}
