package tiny.biscuit.assistant2.model.contribute

import com.google.firebase.database.h_2

/**
 * The defaults give the no-argument constructor that getValue needs when mapping a snapshot.
 */
@h_2
data class Contributor(var name: String? = "", var times: Int? = 0)
