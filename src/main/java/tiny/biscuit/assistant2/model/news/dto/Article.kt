/*
 * Holds one news article mapped from JSON by Gson. The nullable fields stay null when a key is
 * absent. content and url start empty, and createdAt starts as the construction time.
 */
package tiny.biscuit.assistant2.model.news.dto

import com.google.gson.annotations.SerializedName
import java.util.Date

class Article {
    @SerializedName("author")
    var author: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("urlToImage")
    var urlToImage: String? = null

    @SerializedName("content")
    var content: String = ""

    @SerializedName("url")
    var url: String = ""

    @SerializedName("createdAt")
    var createdAt: Date = Date()
}
