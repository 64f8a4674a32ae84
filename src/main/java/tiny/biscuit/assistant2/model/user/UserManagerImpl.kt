/*
 * Implements the user operations on Firebase Auth and the Realtime Database, keyed by the
 * signed-in user's uid. Each stream is built with Observable.create, so its database call runs
 * once per subscription. Reads attach a single-value listener, and writes hand the work to emitter
 * classes. Every stream checks getUid first; when nobody is signed in, reads emit null, writes
 * emit false, and both then complete.
 */
package tiny.biscuit.assistant2.model.user

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

import rx.Emitter
import rx.Observable
import rx.functions.Action1

class UserManagerImpl : UserManager {

    /**
     * Internal so the update emitters can look up the current uid; returns null when no one is
     * signed in.
     */
    internal fun getUid(): String? {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        return user?.uid
    }

    override fun fetchUser(): Observable<User> {
        // BUFFER holds values that the listener emits until the subscriber requests them.
        return Observable.create(Action1<Emitter<User>> { emitter ->
            getUid()?.let { uid ->
                FirebaseDatabase.getInstance().reference.child("users").child(uid)
                        .addListenerForSingleValueEvent(UserValueListener(emitter))
            } ?: run {
                // Not signed in: emit null and complete
                emitter.onNext(null)
                emitter.onCompleted()
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun fetchShareCode(): Observable<String> {
        return Observable.create(Action1<Emitter<String>> { emitter ->
            getUid()?.let { uid ->
                FirebaseDatabase.getInstance().reference.child("users").child(uid).child("code")
                        .addListenerForSingleValueEvent(ShareCodeValueListener(emitter))
            } ?: run {
                // Signed out: emits null and completes, the same result as a missing code node.
                emitter.onNext(null)
                emitter.onCompleted()
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun updateDisplayName(name: String): Observable<Boolean> {
        // The emitter object does the write; this method only wraps it in a buffered Observable.
        return Observable.create(UpdateDisplayNameEmitter(this, name),
                Emitter.BackpressureMode.BUFFER)
    }

    override fun isLogin(): Boolean {
        val auth = FirebaseAuth.getInstance()
        return auth.currentUser != null
    }

    override fun updatePurchaseTime(purchaseDuration: Long): Observable<Boolean> {
        return Observable.create(UpdatePurchaseTimeEmitter(this, purchaseDuration),
                                        Emitter.BackpressureMode.BUFFER)
    }
}
