/*
 * Holds small, medium and large logo strings read by Gson; they are private and have no accessors
 * in this class.
 */
package tiny.biscuit.assistant2.model.news.dto

import com.google.gson.annotations.SerializedName

class Logos {
    @SerializedName("small")
    private var small: String? = null

    @SerializedName("medium")
    private var medium: String? = null

    @SerializedName("large")
    private var large: String? = null
}
