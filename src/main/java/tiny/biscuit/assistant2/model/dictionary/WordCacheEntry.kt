package tiny.biscuit.assistant2.model.dictionary

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Word cache entry
 */
@IgnoreExtraProperties
class WordCacheEntry (
        var detail: WordDetail = WordDetail(),
        var updatedTime: Long = 0L
)
