/*
 * Shared RxJava error callback that sends each throwable it receives, possibly null, to Timber's
 * error log.
 */
package tiny.biscuit.assistant2.ui.news

import rx.functions.Action1
import timber.log.Timber

object ErrorLogger : Action1<Throwable?> {
     override fun call(error: Throwable?) {
        logError(error)
    }

    private fun logError(error: Throwable?) {
        Timber.e(error)
    }
}
