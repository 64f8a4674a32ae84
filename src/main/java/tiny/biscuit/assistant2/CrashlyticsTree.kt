/*
 * Timber tree that sends every log of priority INFO or higher to Crashlytics as recorded
 * exceptions.
 */
package tiny.biscuit.assistant2

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) return
        FirebaseCrashlytics.getInstance().apply {
            t?.let { recordException(it) }
            // The message is recorded as its own Exception, so a call with both a throwable and
            // text produces two records.
            if (message.isNotEmpty()) recordException(Exception(message))
        }
    }
}
