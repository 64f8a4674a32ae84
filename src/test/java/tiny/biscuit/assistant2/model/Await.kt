package tiny.biscuit.assistant2.model

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import rx.Observable

/** What the Observable emits once the main looper has run the Task callbacks; its error is thrown. */
fun <T> Observable<T>.await(): List<T?> {
    val values = mutableListOf<T?>()
    var error: Throwable? = null
    var completed = false
    subscribe({ values += it }, { error = it }, { completed = true })
    shadowOf(Looper.getMainLooper()).idle()
    error?.let { throw it }
    assertTrue("completed", completed)
    return values
}
