package tiny.biscuit.assistant2.model.dictionary

import com.google.firebase.database.h_2

/**
 * Store Chinese word detail
 */
@h_2
class ChWordDetail(
        var chWord: String = "",
        var pronunciation: String = "",
        var explain: String = ""
)
