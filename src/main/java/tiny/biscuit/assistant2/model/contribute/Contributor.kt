/*
 * Firebase-mapped record whose defaults give the no-arg constructor that deserialization needs.
 */
package tiny.biscuit.assistant2.model.contribute

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Contributor(var name: String? = "", var times: Int? = 0)
