/*
 * Dispatches coroutine blocks by forwarding each one to b, an a_2 built once from the four
 * constructor values. Whenever b throws RejectedExecutionException, it falls back to
 * DefaultExecutor, so a block that b refuses still runs.
 */
package kotlinx.coroutines.a

import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.DefaultExecutor
import kotlinx.coroutines.ExecutorCoroutineDispatcher

open class d_2(
        private val e: Int,
        private val f: Int,
        private val g: Long,
        private val h: String
) : ExecutorCoroutineDispatcher() {

    private var b = a()

    /**
     * The secondary constructor takes the third value from l.e. It defaults the others from l and
     * from the string "DefaultDispatcher".
     */
    constructor(e: Int = l.c, f: Int = l.d, h: String = "DefaultDispatcher") : this(e, f, l.e, h)

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            b.a(block)
        } catch (e: RejectedExecutionException) {
            DefaultExecutor.dispatch(context, block)
        }
    }

    override fun close() = b.close()

    override fun toString(): String = super.toString() + "[scheduler = $b]"

    fun a(block: Runnable, task: j, tailDispatch: Boolean) {
        try {
            b.a(block, task, tailDispatch)
        } catch (e: RejectedExecutionException) {
            DefaultExecutor.enqueue(b.a(block, task))
        }
    }

    private fun a(): a_2 =
        a_2(e, f, g, h)
}
