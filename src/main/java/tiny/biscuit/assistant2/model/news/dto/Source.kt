/*
 * Describes a news source mapped by Gson. id, logos and sortBysAvailable start as empty values, so
 * a missing key leaves them non-null after construction. The logos field reads the JSON key
 * urlsToLogos.
 */
package tiny.biscuit.assistant2.model.news.dto

import com.google.gson.annotations.SerializedName

class Source {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("category")
    var category: String? = null

    @SerializedName("language")
    var language: String? = null

    @SerializedName("country")
    var country: String? = null

    @SerializedName("urlsToLogos")
    var logos: Logos = Logos()

    @SerializedName("sortBysAvailable")
    var sortBysAvailable: List<String> = emptyList()
}
