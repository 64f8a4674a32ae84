package tiny.biscuit.assistant2.ui.news.source

import rx.functions.Action1
import timber.log.Timber

/**
 * A single shared instance that passes the throwable, possibly null, to Timber.e unchanged.
 */
internal object ErrorLogger : Action1<Throwable> {
    override fun call(error: Throwable?) {
        logError(error)
    }

    private fun logError(e: Throwable?) {
        Timber.e(e)
    }

}
