package tiny.biscuit.assistant2.ui.news

import e.c.b_2
import f.a.a_2

/**
 * This is the error callback for NewsPresenter's cached-news fetch, and it only logs.
 */
object ErrorLogger : b_2<Throwable?> {
     override fun call(error: Throwable?) {
        logError(error)
    }

    private fun logError(error: Throwable?) {
        a_2.b(error)
    }
}
