package tiny.biscuit.assistant2.model.database

import io.realm.RealmObject

open class Progress : RealmObject() {
    var name: String
    var timestamp: Long = 0
    var correctCount: Int = 0
    /**
     * Both counts may be 0, so a ratio needs a zero check.
     */
    var totalCount: Int = 0

    init {
        name = ""
    }

    companion object
}
