/*
 * Converts dp to pixels with the display density and truncates: 1.5dp at density 1.5 gives 2.25,
 * returned as 2.
 */
package tiny.biscuit.assistant2.util

import android.content.Context
import android.util.TypedValue

object DpUtils {
    fun dpToPx(dp: Float, context: Context): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources
            .displayMetrics).toInt()
    }
}
