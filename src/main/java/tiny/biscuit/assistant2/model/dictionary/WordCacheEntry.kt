package tiny.biscuit.assistant2.model.dictionary

import com.google.firebase.database.h_2

/**
 * Word cache entry
 */
@h_2
class WordCacheEntry (
        var detail: WordDetail = WordDetail(),
        var updatedTime: Long = 0L
)
