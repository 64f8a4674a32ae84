package tiny.biscuit.assistant2.service.floatingKeyboard

import e.c.b_2
import f.a.a_2

/**
 * Both entry points hand the throwable, even null, to a_2.b.
 */
object ThrowableLogger : b_2<Throwable> {
  override fun call(throwable: Throwable?) {
    logError(throwable)
  }

  fun logError(throwable: Throwable?) {
    a_2.b(throwable)
  }
}
