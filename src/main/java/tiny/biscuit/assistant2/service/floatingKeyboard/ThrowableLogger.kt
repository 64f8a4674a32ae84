package tiny.biscuit.assistant2.service.floatingKeyboard

import rx.functions.Action1
import timber.log.Timber

/**
 * Both entry points hand the throwable, even null, to Timber.e.
 */
object ThrowableLogger : Action1<Throwable> {
  override fun call(throwable: Throwable?) {
    logError(throwable)
  }

  fun logError(throwable: Throwable?) {
    Timber.e(throwable)
  }
}
