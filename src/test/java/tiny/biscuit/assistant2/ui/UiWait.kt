package tiny.biscuit.assistant2.ui

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [ready] gives a value, letting work on the io scheduler finish. */
fun <T> waitFor(ready: () -> T?): T {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        ready()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
