package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.a_2
import com.google.firebase.database.b_2
import com.google.firebase.database.p

import e.c_2

class ShareCodeValueListener(private val emitter: c_2<String>) : p {
    override fun onCancelled(databaseError: b_2) {
        emitter.a(databaseError.b())
    }

    override fun onDataChange(dataSnapshot: a_2) {
        if (dataSnapshot.a()) {
            emitter.a(dataSnapshot.b() as String)
        } else {
            emitter.a(null)
        }
        emitter.az_()
    }

}
