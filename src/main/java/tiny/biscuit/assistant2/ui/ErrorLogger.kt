package tiny.biscuit.assistant2.ui

/**
 * Stateless error callback shared across screens. A null Throwable is passed on as is.
 */
internal object ErrorLogger: e.c.b_2<Throwable> {
    override fun call(o: Throwable?) {
        logError(o)
    }

    fun logError(e: Throwable?) {
        f.a.a_2.b(e)
    }
}
