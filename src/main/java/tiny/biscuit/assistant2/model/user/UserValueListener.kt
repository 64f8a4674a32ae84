package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.a_2
import com.google.firebase.database.b_2
import com.google.firebase.database.p

import e.c_2

class UserValueListener(private val emitter: c_2<User>) : p {
    override fun onCancelled(databaseError: b_2) {
        emitter.a(databaseError.b())
    }

    override fun onDataChange(dataSnapshot: a_2) {
        emitter.a(dataSnapshot.a(User::class.java))
        emitter.az_()
    }

}
