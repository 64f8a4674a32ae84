/*
 * Reads the whole user node once and maps it to a User, emitting it followed by completion; a
 * cancelled read is passed on as an error.
 */
package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import rx.Emitter

class UserValueListener(private val emitter: Emitter<User>) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {
        emitter.onError(databaseError.toException())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // getValue gives null when the node is absent, so subscribers may receive a null User.
        emitter.onNext(dataSnapshot.getValue(User::class.java))
        emitter.onCompleted()
    }

}
