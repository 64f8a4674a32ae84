package tiny.biscuit.assistant2.ui

import logging.core.Logger
import rx.functions.Action1

/**
 * Shared Rx error handler that only logs the throwable.
 */
object ThrowableLogger : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Logger.error(throwable)
    }
}
