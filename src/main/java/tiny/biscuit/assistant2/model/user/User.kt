/*
 * Holds the user record read from the database. Defaults on every field give a no-argument
 * constructor for the database mapper, and unknown stored fields are ignored.
 */
package tiny.biscuit.assistant2.model.user

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class User(
        var displayName: String? = "",
        var email: String? = "",
        var uid: String? = null,
        var updatedTime: Long? = null
)
