package tiny.biscuit.assistant2.model.dictionary

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Store Chinese word detail
 */
@IgnoreExtraProperties
class ChWordDetail(
        var chWord: String = "",
        var pronunciation: String = "",
        var explain: String = ""
)
