/*
 * Reads the user's share code once from the database and passes it to an Rx emitter as one value
 * followed by completion; a cancelled read becomes an error.
 */
package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import rx.Emitter

class ShareCodeValueListener(private val emitter: Emitter<String>) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {
        emitter.onError(databaseError.toException())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            emitter.onNext(dataSnapshot.value as String)
        } else {
            // A missing code node gives null rather than an error, which is the same result
            // fetchShareCode gives when nobody is signed in.
            emitter.onNext(null)
        }
        emitter.onCompleted()
    }

}
