/*
 * Logs any Throwable, null included, through Timber, and serves as an RxJava error callback.
 */
package tiny.biscuit.assistant2.ui

internal object ErrorLogger: rx.functions.Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        logError(throwable)
    }

    fun logError(e: Throwable?) {
        timber.log.Timber.e(e)
    }
}
