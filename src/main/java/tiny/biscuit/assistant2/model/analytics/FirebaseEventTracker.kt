/*
 * Sends app events to Firebase Analytics. Every public logging method builds an optional Bundle,
 * holding one value under the key "content" or "status" or nothing at all, and hands it to
 * logEventBundle, which forwards it.
 */
package tiny.biscuit.assistant2.model.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseEventTracker internal constructor(context: Context) : tiny.biscuit.assistant2.model.analytics.EventTracker {
    private var analytics: FirebaseAnalytics? = FirebaseAnalytics.getInstance(context)

    override fun logEvent(name: String) {
        // A null bundle logs the event with no parameters.
        logEventBundle(name,null)
    }

    fun logEventBundle(name: String, bundle: Bundle?) {
        // Logging is skipped while analytics is null.
        if (analytics != null) {
            analytics!!.logEvent(name, bundle)
        }
    }

    override fun logEventContent(name: String, content: String) {
        val bundle = Bundle()
        bundle.putString("content", content)
        logEventBundle(name, bundle)
    }

    override fun logEventStatus(name: String, status: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("status", status)
        logEventBundle(name, bundle)
    }
}
