/*
 * Plain article record for the Firebase Realtime Database, where extra properties in the stored
 * data are ignored when mapping. The no-argument constructor lets the mapper create an instance
 * and then fill its mutable fields.
 */
package tiny.biscuit.assistant2.model.database

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
class FirebaseArticle {
    var content: String = ""
    var coverImageUrl: String = ""
    var description: String = ""
    var link: String = ""
    var title: String = ""
    var createdAt: Long = 0

    constructor()
    /**
     * createdAt comes before title in this parameter list, unlike in the field order.
     */
    constructor(
        content: String,
        coverImageUrl: String,
        description: String,
        link: String,
        createdAt: Long,
        title: String
    ) {
        this.content = content
        this.coverImageUrl = coverImageUrl
        this.description = description
        this.link = link
        this.createdAt = createdAt
        this.title = title
    }
}
