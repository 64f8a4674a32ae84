/*
 * Reports a finished display-name write by emitting true and then completing, so each subscriber
 * receives exactly one result per write.
 */
package tiny.biscuit.assistant2.model.user

import com.google.android.gms.tasks.OnSuccessListener

import rx.Emitter

class DisplayNameSuccessListener(private val owner: UpdateDisplayNameEmitter,
                                 private val emitter: Emitter<Boolean>)
    : OnSuccessListener<Void?> {
    override fun onSuccess(result: Void?) {
        emitter.onNext(true)
        emitter.onCompleted()
    }
}
