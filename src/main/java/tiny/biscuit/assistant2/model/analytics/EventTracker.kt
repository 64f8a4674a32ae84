/*
 * Analytics logging contract: an event name, optionally with text or boolean value.
 */
package tiny.biscuit.assistant2.model.analytics

interface EventTracker {

    fun logEvent(name: String)

    fun logEventContent(name: String, content: String)

    fun logEventStatus(name: String, content: Boolean)

    companion object
}
