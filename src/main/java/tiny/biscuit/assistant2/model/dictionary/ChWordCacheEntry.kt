package tiny.biscuit.assistant2.model.dictionary

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Chinese word cache entry
 */
@IgnoreExtraProperties
class ChWordCacheEntry(
        var detail: ChWordDetail = ChWordDetail(),
        var updatedTime: Long = 0L
)
