package tiny.biscuit.assistant2.model.dictionary

import com.google.firebase.database.h_2

/**
 * Chinese word cache entry
 */
@h_2
class ChWordCacheEntry(
        var detail: ChWordDetail = ChWordDetail(),
        var updatedTime: Long = 0L
)
