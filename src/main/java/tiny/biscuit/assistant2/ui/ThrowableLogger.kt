/*
 * Forwards every Throwable it receives as an RxJava callback to Timber's error log.
 */
package tiny.biscuit.assistant2.ui

import rx.functions.Action1
import timber.log.Timber

object ThrowableLogger : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Timber.e(throwable)
    }
}
