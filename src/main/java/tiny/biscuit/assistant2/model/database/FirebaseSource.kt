/*
 * News source record mapped from the Firebase Realtime Database, ignoring unknown properties. The
 * empty constructor serves the mapper, and the other one sets all four fields.
 */
package tiny.biscuit.assistant2.model.database

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
class FirebaseSource {
    var category: String = ""
    var description: String = ""
    var name: String = ""
    var url: String = ""

    constructor()
    constructor(category: String, description: String, name: String, url: String) {
        this.category = category
        this.description = description
        this.name = name
        this.url = url
    }
}
