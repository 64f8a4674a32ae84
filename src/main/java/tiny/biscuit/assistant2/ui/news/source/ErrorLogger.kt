package tiny.biscuit.assistant2.ui.news.source

import e.c.b_2
import f.a.a_2

/**
 * A single shared instance that passes the throwable, possibly null, to a_2.b unchanged.
 */
internal object ErrorLogger : b_2<Throwable> {
    override fun call(error: Throwable?) {
        logError(error)
    }

    private fun logError(e: Throwable?) {
        a_2.b(e)
    }

}
