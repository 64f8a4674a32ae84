package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.h_2

@h_2
data class User(
        var displayName: String? = "",
        var email: String? = "",
        var uid: String? = null,
        var updatedTime: Long? = null
)
